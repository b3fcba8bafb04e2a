/*
 * Builds the view holder for each chat row from its integer view type, which the base adapter
 * supplies. Only the header and other-user message rows receive the adapter's click listener.
 */
package by.dramebex.notifications.messages.chat.header;

import android.view.ViewGroup;

import bz.cyleria.libs.ui.recycler.ListAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChatAdapter extends ListAdapter {

    static {
        new Companion(null);
    }

    public ChatAdapter(ListAdapter.OnItemClickListener onListItemClickListener) {
        super(onListItemClickListener);
    }

    @Override
    public ListAdapter.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types run from 1 to 5: header, day label, another user's message, own message and info.
        // Any other value throws, so a new kind of row needs its own case here.
        if (viewType == 1) {
            return new HeaderViewHolder(parent, getClickListener());
        } else if (viewType == 2) {
            return new DayViewHolder(parent);
        } else if (viewType == 3) {
            return new MessageViewHolder(parent, getClickListener());
        } else if (viewType == 4) {
            return new MyMessageViewHolder(parent);
        } else if (viewType == 5) {
            return new InfoViewHolder(parent);
        } else {
            throw new IllegalStateException("Unknown viewType: " + viewType);
        }
    }

    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
