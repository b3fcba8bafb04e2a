/*
 * Shows FeedSearchFragment full-screen, built on first creation with the arguments carried by the
 * launching intent. When a new intent reaches the running instance, its query, if present, is put
 * into the search view and submitted, instead of adding another fragment. Views are found through
 * a cache that keeps only non-null results.
 */
package by.dramebex.feed.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import by.dramebex.activity.SubsLauncher;

import common.BundleArgs;

import extras.SearchExtras;

import java.util.LinkedHashMap;
import java.util.Map;

import core.ViewIds;

public final class FeedSearchActivity extends SubsLauncher {

    public FeedSearchActivity() {
        super(0, 1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the fragment manager restores the existing fragment
        // itself.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .u(android.R.id.content,
                            FeedSearchFragment.class,
                            BundleArgs.getArgs(getIntent()))
                    .j();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing intent, arguments, query or search view each end the update without changes.
        if (intent == null)
            return;

        Bundle args = BundleArgs.getArgs(intent);
        if (args == null)
            return;
        String text = SearchExtras.getQuery(args);
        if (text == null)
            return;
        SearchView searchView = (SearchView) findCachedView(ViewIds.search_view);
        if (searchView != null)
            searchView.setQuery(text, true);
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Looks the view up in the activity once and reuses it afterwards; misses are not stored.
     */
    public View findCachedView(int id) {
        View it = viewCache.get(id);
        if (it == null) {
            it = findViewById(id);
            if (it != null)
                viewCache.put(id, it);
        }
        return it;
    }
}
