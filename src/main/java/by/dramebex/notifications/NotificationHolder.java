/*
 * Renders one notification row: bind reads the holder's Notification and fills in the message
 * text, the round image and the creation time. Views come from findCachedViewById, which keeps a
 * per-holder map so a recycled holder looks each id up only once. The click listener given by
 * NotificationsAdapter goes straight to the base holder.
 */
package by.dramebex.notifications;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.DateFormatter;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.models.Notification;

import bz.cyleria.libs.AppUtilsKt;
import cyleria.libs.ui.CircleImageView;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

final class NotificationHolder extends ListAdapter.ViewHolder<Notification> {
    private HashMap<Integer, View> viewCache;

    public NotificationHolder(ViewGroup parent,
                              View.OnClickListener itemViewClickListener) {
        super(parent, R.layout.item_list_notif, itemViewClickListener);
    }

    @Override
    public void bind(TaggedValue listItem) {
        TextView message = (TextView) findCachedViewById(ViewIds.message);
        message.setText(getData().getMessage());

        CircleImageView image = (CircleImageView) findCachedViewById(ViewIds.image);
        // The size argument is 42 run through toDp, with R.color.image_placeholder as the
        // placeholder colour; the remaining options are left null.
        ViewExtensionsKt.loadImage(image, getData().getImage(),
                Integer.valueOf(AppUtilsKt.toDp(Integer.valueOf(42))),
                null, R.color.image_placeholder, null, null, null);

        TextView time = (TextView) findCachedViewById(ViewIds.time);
        // createdAt is multiplied by 1000, treating it as seconds for a millisecond formatter;
        // e.g. 90 becomes 90000. The long literal makes the product a long, so large values do not
        // overflow int.
        time.setText(DateFormatter.INSTANCE.formatTime(getData().getCreatedAt() * 1000L));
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
                // A missing container returns null without caching anything, so the lookup runs
                // again on the next call.
                return null;
            }
            view = containerView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
