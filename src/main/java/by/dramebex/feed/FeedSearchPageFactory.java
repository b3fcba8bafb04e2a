/*
 * Singleton zero-argument function that creates a new FeedSearchFragment with an empty arguments
 * bundle on each call; the pager uses it for its second page.
 */
package by.dramebex.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.dramebex.feed.search.FeedSearchFragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class FeedSearchPageFactory extends Lambda<Fragment> implements Function0<Fragment> {

    public static final FeedSearchPageFactory INSTANCE = new FeedSearchPageFactory();

    FeedSearchPageFactory() {
        super(0);
    }

    @Override
    public final Fragment invoke() {
        Fragment it =  new FeedSearchFragment();
        // Given an empty bundle rather than none, so the fragment always has arguments.
        it.setArguments(new Bundle());
        return it;
    }
}
