/*
 * Shows feed categories as toggle chips and records which category ids the user has switched off.
 * A click removes the item's id from the excluded list if it is there and adds it otherwise, then
 * redraws every row. bind marks a chip activated exactly when its id is absent from that list. The
 * list passed in is kept and changed in place, so the caller holding it sees each toggle.
 */
package by.dramebex.feed.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.models.FeedCategory;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategoryChipAdapter extends ListAdapter {

    private final ArrayList<Long> excludedIds;

    public CategoryChipAdapter(final ArrayList<Long> excludeIds) {
        super(null);
        this.excludedIds = excludeIds;
    }

    @Override protected void onItemClick(TaggedValue item, View view) {
        // With excluded [4], clicking id 4 leaves [] and clicking id 9 gives [4, 9]. Boxing to
        // Long makes remove match by value rather than treat the id as an index.
        if(!excludedIds.remove(Long.valueOf(item.getId())))
            excludedIds.add(Long.valueOf(item.getId()));

        // Rebinds every row, so each chip re-reads the excluded list.
        notifyDataSetChanged();
    }

    public final ArrayList<Long> getExcludedIds() {
        return excludedIds;
    }

    @Override public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipViewHolder(parent, getClickListener());
    }


    private final class ChipViewHolder extends ViewHolder<FeedCategory> {
        private HashMap<Integer, View> viewCache;

        public ChipViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
            super(parent, R.layout.item_list_category_chip, clickListener);
        }

        @Override public void bind(final TaggedValue listItem) {
            final boolean activated = !CategoryChipAdapter.this.getExcludedIds().contains(listItem.getId());
            Button chip = (MaterialButton) findCachedViewById(ViewIds.chip);
            chip.setActivated(activated);
            chip.setText(getData().getTitle());
        }

        // caches view lookups in the item's container view
        public View findCachedViewById(int id) {
            // The map is created on the first lookup. A null found by findViewById is stored too,
            // but get then returns null again, so that id is searched on every call.
            if (viewCache == null) {
                viewCache = new HashMap<>();
            }
            View view = viewCache.get(id);
            if (view == null) {
                View containerView = getContainerView();
                // Returns null without caching when the holder has no container view.
                if (containerView == null) {
                    return null;
                }
                view = containerView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }
    }

}
