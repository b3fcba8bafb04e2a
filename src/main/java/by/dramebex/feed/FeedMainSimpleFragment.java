/*
 * Shows a single feed page fragment under a title, search and messages buttons, and throttles its
 * refresh on resume. The last refresh time lives in a field that survives recreation through the
 * saved state and gates refreshFeed. Resume and pause flip two visibility flags. Views come from a
 * cache that is filled on lookup and cleared in onDestroyView.
 */
package by.dramebex.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import utils.BundleTime;
import utils.LotsListAdapter;

import by.dramebex.app.R;
import by.dramebex.feed.search.FeedSearchFragment;
import by.dramebex.notifications.messages.MessagesActionButton;

import params.FeedParams;

import common.FeedVisibilityTracker;
import common.MainFeedState;

import java.util.LinkedHashMap;
import java.util.Map;

import analytics.Analytics;

import core.AppLinks;
import core.UserSession;
import core.ViewIds;

public final class FeedMainSimpleFragment extends Fragment {

    public FeedMainSimpleFragment() {
        super(R.layout.fragment_feed_main_simple);
    }

    private long lastRefreshTime = 0;

    /**
     * Finds the page fragment by the tag it was added under and calls refresh only when a time is
     * already recorded.
     */
    private void refreshFeed() {
        // refresh at most once per ten minutes
        if (System.currentTimeMillis() - lastRefreshTime < 1000 * 60 * 10) {
            lastRefreshTime = System.currentTimeMillis();
            return;
        }

        FragmentManager m = getChildFragmentManager();
        Fragment f = m.findFragmentByTag("simple_feed");
        FeedPageFragment fragment = f instanceof FeedPageFragment
                ? (FeedPageFragment) f : null;
        // With no page fragment found, the timestamp is left unchanged.
        if (fragment == null)
            return;
        // Zero means no time has been recorded, so the first pass only records the time and does
        // not refresh.
        if (lastRefreshTime != 0) {
            fragment.refresh();
        }

        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        FeedVisibilityTracker.INSTANCE.setVisible(false);
        MainFeedState.Companion.getFeedVisible().setValue(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        FeedVisibilityTracker.INSTANCE.setVisible(true);
        refreshFeed();
        MainFeedState.Companion.getFeedVisible().setValue(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the time lets a recreated fragment keep the same window instead of starting again
        // from zero.
        BundleTime.put(outState, lastRefreshTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The session flag limits this event to the first time the feed is shown in the session.
        if (!UserSession.getInstance().isMainFeedShown()) {
            Analytics.logEvent$default(Analytics.INSTANCE, "Main Feed shown", null, 2, null);
            UserSession.getInstance().setMainFeedShown(true);
        }

        if (AppLinks.Links.shouldShowAppName()) {
            TextView title = (TextView) findCachedView(ViewIds.title);
            title.setText(R.string.app_name);
        }

        // Without saved state the time starts at 0, which makes the first refreshFeed record the
        // time without refreshing.
        lastRefreshTime = savedInstanceState != null
                ? BundleTime.get(savedInstanceState)
                : 0;

        findCachedView(ViewIds.search).setOnClickListener(it -> {
            // arguments flagged in the mask keep their default values
            startActivity(FeedSearchFragment.Companion.newIntent$default(
                    FeedSearchFragment.Companion,
                    view.getContext(),
                    null,
                    "feed",
                    false,
                    false,
                    26,
                    null
            ));
        });
        // Added only on first creation, since after recreation the fragment manager brings back
        // the tagged fragment, which refreshFeed finds by the same tag.
        if (savedInstanceState == null) {
            FragmentManager m = getChildFragmentManager();
            FragmentTransaction tr = m.beginTransaction();
            // The tag string is built from the same category id that is passed as the second
            // argument.
            Fragment fragment = FeedPageFragment.Companion.newInstance(
                    "FEED_CATEGORY_" + 22L,
                    22L,
                    new FeedParams(),
                    LotsListAdapter.class,
                    "Simple feed",
                    "lots_list"
            );
            tr.t(R.id.fragmentContainer, fragment, "simple_feed");
            tr.j();
        }
        refreshFeed();

        MessagesActionButton messagesButton = (MessagesActionButton) findCachedView(ViewIds.messages);
        messagesButton.observe(getViewLifecycleOwner());
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void clearFindViewByIdCache() {
        viewCache.clear();
    }

    public View findCachedView(int id) {
        // Stores only non-null results, so lookups before the view exists are retried on later
        // calls.
        View it = viewCache.get(id);
        if (it == null) {
            View root = getView();
            it = root != null ? root.findViewById(id) : null;
            if (it != null)
                viewCache.put(id, it);
        }
        return it;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so that a recreated view is never served views from the old tree.
        clearFindViewByIdCache();
    }
}
