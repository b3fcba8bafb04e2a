/*
 * A profile section that lists lots from the given live data and opens the review creation screen
 * for a lot when its item is tapped. Views inside the section's container are looked up by id and
 * cached.
 */
package by.dramebex.reviews.select;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.profile.BaseSection;
import by.dramebex.reviews.create.ReviewCreateFragment;

import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;
import java.util.List;

final class LotsSection extends BaseSection {
    private HashMap<Integer, View> viewCache;

    public LotsSection(LifecycleOwner lifecycleOwner, String titleBtn, LiveData<List<TaggedValue>> liveData,
            ViewStub viewStub, RecyclerView.RecycledViewPool recyclerPool) {
        super(lifecycleOwner, titleBtn, liveData, viewStub, recyclerPool, null, null);
    }

    @Override
    public void onItemClick(TaggedValue item, View view) {
        ReviewCreateFragment.Launcher launcher = ReviewCreateFragment.launcher;
        Context context = view.getContext();
        // startForLot receives the tapped lot's id along with this fixed label string.
        launcher.startForLot(context, item.getId(), "select_lot_for_review");
    }

    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that found nothing stores null, which the next call treats as a miss and
        // searches for again.
        if (view == null) {
            View container = getContainerView();
            // Before the container exists there is nothing to search, so null is returned and
            // nothing is cached.
            if (container == null) {
                return null;
            }
            view = container.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
