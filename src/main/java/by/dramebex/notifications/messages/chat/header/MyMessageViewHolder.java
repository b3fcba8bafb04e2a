/*
 * Shows one of the user's own messages: its text, send time and a read marker, bound straight from
 * a ChatMessage. Its views are looked up through a per-id cache.
 */
package by.dramebex.notifications.messages.chat.header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.DateFormatter;
import by.dramebex.app.R;
import by.dramebex.models.ChatMessage;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

public final class MyMessageViewHolder extends ListAdapter.ViewHolder<ChatMessage> {
    public MyMessageViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_list_chat_my_message, null);
    }

    @Override
    public void bind(TaggedValue unit) {
        TextView textView = (TextView)this.findItemView(ViewIds.text);
        textView.setText(this.getData().getData());
        textView = (TextView)this.findItemView(ViewIds.time);
        // The time uses the same 1000 scaling in long arithmetic as other users' messages. The
        // marker then shows the checked icon for a read message and checked_one otherwise.
        textView.setText(DateFormatter.INSTANCE.formatTime(this.getData().getCreatedAt() * 1000L));
        ((ImageView) this.findItemView(ViewIds.read)).setImageResource(this.getData().getRead() ? R.drawable.checked : R.drawable.checked_one);
    }


    private HashMap viewCache;

    /**
     * Returns null when the container view is missing; otherwise it caches each lookup by id.
     */
    public View findItemView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View v = (View)this.viewCache.get(id);
        if (v == null) {
            View root = this.getContainerView();
            if (root == null) {
                return null;
            }

            v = root.findViewById(id);
            this.viewCache.put(id, v);
        }

        return v;
    }
}
