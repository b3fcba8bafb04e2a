/*
 * Creates the holders for the chat list by view type. 1 gives a chat row and 2 a group header,
 * both wired to the adapter's click listener, and 3 gives a progress row without one. Any other
 * type throws IllegalStateException.
 */
package by.dramebex.notifications.messages;

import android.view.ViewGroup;

import by.dramebex.ui.GroupViewHolder;
import by.dramebex.ui.progress.ProgressViewHolder;

import bz.cyleria.libs.ui.recycler.ListAdapter;

public final class ChatsAdapter extends ListAdapter {

    static {
        // This only creates a Companion instance, which is then dropped.
        new Companion();
    }

    public ChatsAdapter(OnItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public ListAdapter.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder<?> viewHolder;

        switch (viewType) {
            case 1: viewHolder = new ChatHolder(parent, getClickListener()); break;
            case 2: viewHolder = new GroupViewHolder(parent, getClickListener()); break;
            case 3: viewHolder = new ProgressViewHolder(parent); break;
            default: throw new IllegalStateException("Unknown viewType: " + viewType);
        }

        return viewHolder;
    }

    public static final class Companion {
        private Companion(){}
    }

}
