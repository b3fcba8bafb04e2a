/*
 * Binds a FeedCategory's title into the item_list_category layout, with the click listener
 * attached to the title view instead of being handed to the base holder. Views are reached through
 * a per-holder id cache.
 */
package by.dramebex.feed.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.models.FeedCategory;

import java.util.HashMap;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

public final class CategoryViewHolder extends ListAdapter.ViewHolder<FeedCategory> {
    private HashMap viewCache;

    public CategoryViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.item_list_category, null);
        ((TextView) findCachedViewById(ViewIds.title)).setOnClickListener(clickListener);
    }

    @Override
    public void bind(TaggedValue listItem) {
        TextView title = (TextView) findCachedViewById(ViewIds.title);
        // Storing the list item as the title view's tag lets the handler of a title click reach
        // the item through the clicked view.
        title.setTag(listItem);
        TextView titleView = (TextView) findCachedViewById(ViewIds.title);
        titleView.setText(getData().getTitle());
    }

    // Looks a view up once by id and caches it.
    public View findCachedViewById(int id) {
        // The map is created on first lookup; a null entry counts as a miss, so an id not found is
        // searched again on every call, and nothing is cached while there is no container view.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
