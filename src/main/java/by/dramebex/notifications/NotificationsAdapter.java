/*
 * Creates the holders for the notifications list by view type: 1 gives a day header and 2 a
 * notification row wired to the adapter's click listener. Any other type throws
 * IllegalStateException.
 */
package by.dramebex.notifications;

import android.view.ViewGroup;

import bz.cyleria.libs.ui.recycler.ListAdapter;

public final class NotificationsAdapter extends ListAdapter {

    static {
        // This only creates a Companion instance, which is then dropped.
        new Companion();
    }

    public NotificationsAdapter(OnItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public ListAdapter.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder<?> viewHolder;

        switch (viewType) {
            case 1: viewHolder = new DayNotificationHolder(parent); break;
            case 2: viewHolder = new NotificationHolder(parent, getClickListener()); break;
            default: throw new IllegalStateException("Unknown viewType: " + viewType);
        }

        return viewHolder;
    }

    public static final class Companion {
        private Companion(){}
    }

}
