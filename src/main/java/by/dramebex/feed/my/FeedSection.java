/*
 * Pairs a list of TaggedValue entries with a DiffUtil result, which may be null, so the two can be
 * handed on together.
 */
package by.dramebex.feed.my;

import androidx.recyclerview.widget.DiffUtil;

import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class FeedSection {
    private final List<TaggedValue> items;
    private final DiffUtil.DiffResult header;

    public FeedSection(@NotNull List<? extends TaggedValue> items,
                       DiffUtil.DiffResult header){
        // The cast only changes the declared element type; the same list object is stored.
        this.items = (List<TaggedValue>) items;
        this.header = header;
    }

    public final DiffUtil.DiffResult getHeader() {
        return header;
    }

    public final List<TaggedValue> getItems() {
        return items;
    }

    public FeedSection(List items, DiffUtil.DiffResult header, int mask,
                       DefaultConstructorMarker marker) {
        // Only bit 2 of mask is checked: it replaces header with null. The marker is ignored.
        this(items, (mask & 2) != 0 ? null : header);
    }
}
