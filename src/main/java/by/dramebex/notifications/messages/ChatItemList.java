/*
 * Pairs the list items to show with an optional DiffUtil.DiffResult; the one-argument constructor
 * leaves the result null. The given list is stored as passed, cast to List<TaggedValue> without a
 * check.
 */
package by.dramebex.notifications.messages;

import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.List;

public final class ChatItemList {

    private final List<TaggedValue> items;
    private final androidx.recyclerview.widget.DiffUtil.DiffResult callback;

    public ChatItemList(List<? extends TaggedValue> items,
                        androidx.recyclerview.widget.DiffUtil.DiffResult callback) {
        this.items = (List<TaggedValue>) items;
        this.callback = callback;
    }

    public final androidx.recyclerview.widget.DiffUtil.DiffResult getCallback() {
        return callback;
    }

    public final List<TaggedValue> getItems() {
        return items;
    }

    public ChatItemList(List<? extends TaggedValue> items) {
        this(items, null);
    }

}
