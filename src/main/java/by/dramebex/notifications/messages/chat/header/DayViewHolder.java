/*
 * Shows one day label row: bind writes the holder's String data into the text view, which is found
 * through a per-holder id cache that avoids repeated view lookups.
 */
package by.dramebex.notifications.messages.chat.header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.app.R;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

public final class DayViewHolder extends ListAdapter.ViewHolder<String> {
    public DayViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_list_chat_day, null);
    }

    @Override
    public void bind(TaggedValue listItem) {
        TextView text = (TextView)this.findItemView(ViewIds.text);
        text.setText(this.getData());
    }




    private HashMap viewCache;

    /**
     * Looks up a child by id once and caches it. It returns null when the container view is
     * absent, and a null lookup result is searched again on the next call because get yields null
     * for it.
     */
    public View findItemView(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();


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
