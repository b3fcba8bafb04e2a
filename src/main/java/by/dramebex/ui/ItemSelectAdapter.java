/*
 * Single-choice list adapter over BottomSheetItem values. The constructor wraps each item with its
 * index in a TaggedValue, and the adapter tracks which index is selected. A click stores the
 * clicked item's position, rebinds every row and hands the new index to the callback. Each
 * DialogItemViewHolder reads and writes that selection through a CheckedProperty bound to this
 * adapter.
 */
package by.dramebex.ui;

import android.view.View;
import android.view.ViewGroup;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ItemSelectAdapter extends ListAdapter {
    private final kotlin.jvm.functions.Function1<Integer, kotlin.Unit> clickCallback;
    private int selectedIndex;

    public ItemSelectAdapter(List<BottomSheetItem> data, int selectedIndex, kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> click) {
        super(null);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(data, "data");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(click, "click");
        this.selectedIndex = selectedIndex;
        this.clickCallback = (kotlin.jvm.functions.Function1<Integer, kotlin.Unit>) click;
        ListAdapter listAdapter = this;
        Iterable source = data;
        // The list is presized to the source's size, or to 10 when the source is not a Collection.
        Collection destination = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(source, 10));
        int i = 0;
        for (Object element : source) {
            int next = i + 1;
            // i turns negative only after the count wraps past Integer.MAX_VALUE items, which is
            // reported as an index overflow.
            if (i < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            destination.add(new TaggedValue(0, (BottomSheetItem) element, i));
            i = next;
        }
        listAdapter.setItems((List) destination);
    }

    public final void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    protected void onItemClick(TaggedValue item, View view) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(item, "item");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        List items = getItems();
        if (items == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
        // indexOf depends on TaggedValue equality; an item not found in the list sets the
        // selection to -1, and the callback receives that -1.
        this.selectedIndex = items.indexOf(item);
        // A full rebind refreshes both the previously selected row and the new one.
        notifyDataSetChanged();
        this.clickCallback.invoke(Integer.valueOf(this.selectedIndex));
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        return new DialogItemViewHolder(parent, getClickListener(), new CheckedProperty(this));
    }
}
