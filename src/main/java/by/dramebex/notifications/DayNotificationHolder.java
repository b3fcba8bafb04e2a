/*
 * Renders a day header row in the notifications list, writing the holder's plain string data into
 * its text view. Views come through findCachedViewById, which fills a per-holder map on first use,
 * so a recycled holder pays for each lookup once.
 */
package by.dramebex.notifications;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.app.R;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

final class DayNotificationHolder extends ListAdapter.ViewHolder<String> {
    private HashMap<Integer, View> viewCache;

    public DayNotificationHolder(ViewGroup parent) {
        // No click listener is passed here, unlike the notification rows.
        super(parent, R.layout.item_list_notif_day, null);
    }

    @Override
    public void bind(TaggedValue listItem) {
        TextView text = (TextView) findCachedViewById(ViewIds.text);
        text.setText(getData());
    }

    // Looks a view up in the container once and keeps it for later binds.
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(id);
            // A null from findViewById is stored too, but it reads back as a miss, so that id is
            // searched again on the next call.
            viewCache.put(id, view);
        }
        return view;
    }

}
