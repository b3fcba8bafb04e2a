/*
 * Singleton zero-argument function that creates a new FeedMainFragment on each call; the pager
 * uses it for its first page.
 */
package by.dramebex.feed;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class FeedMainPageFactory extends Lambda<Fragment> implements Function0<Fragment> {

    public static final FeedMainPageFactory INSTANCE = new FeedMainPageFactory();

    FeedMainPageFactory() {
        super(0);
    }

    @Override
    public final Fragment invoke() {
        return new FeedMainFragment();
    }
}
