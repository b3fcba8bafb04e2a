/*
 * Hosts a ViewPager with two pages, the main feed and search, each created by a singleton factory
 * and served through a PagerItemsAdapter. Views are looked up through a per-fragment cache that
 * fills on first lookup and empties when the view is destroyed, so lookups after recreation reach
 * the new view tree.
 */
package by.dramebex.feed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.app.R;
import by.dramebex.ui.PagerItemsAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import core.ViewIds;

public final class FeedHostFragment extends Fragment {

    public FeedHostFragment() {
        super(R.layout.fragment_feed_host);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager pager = (ViewPager) findCachedView(ViewIds.pager);
        // the first constructor argument is left to its default value
        PagerItemsAdapter.StepDescriptor[] items = new PagerItemsAdapter.StepDescriptor[]{
                new PagerItemsAdapter.StepDescriptor(null, FeedMainPageFactory.INSTANCE, 1, null),
                new PagerItemsAdapter.StepDescriptor(null, FeedSearchPageFactory.INSTANCE, 1, null)
        };
        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pager.setAdapter(new PagerItemsAdapter(fm, items));
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void clearFindViewByIdCache() {
        viewCache.clear();
    }

    public View findCachedView(int id) {
        View it = viewCache.get(id);
        // A miss, or a call before the view exists, falls back to findViewById; null results are
        // not stored, so a later call tries again.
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
        // Drops references to the old view tree so a recreated view never gets stale children.
        clearFindViewByIdCache();
    }
}
