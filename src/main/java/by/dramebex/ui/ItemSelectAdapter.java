package by.dramebex.ui;

import android.view.View;
import android.view.ViewGroup;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ItemSelectAdapter extends ListAdapter {
    private final kotlin.x.c.b<Integer, kotlin.r> clickCallback;
    private int selectedIndex;

    /**
     * selectedIndex is stored unchecked and may lie outside the list.
     */
    public ItemSelectAdapter(List<BottomSheetItem> data, int selectedIndex, kotlin.x.c.b<? super Integer, kotlin.r> click) {
        super(null, 1, null);
        kotlin.x.d.j_2.b(data, "data");
        kotlin.x.d.j_2.b(click, "click");
        this.selectedIndex = selectedIndex;
        this.clickCallback = (kotlin.x.c.b<Integer, kotlin.r>) click;
        ListAdapter listAdapter = this;
        Iterable source = data;
        Collection destination = new ArrayList(kotlin.t.j_2.a(source, 10));
        int i = 0;
        for (Object element : source) {
            int next = i + 1;
            // The index turns negative only on int overflow past Integer.MAX_VALUE items; that
            // case always ends in an exception.
            if (i < 0) {
                kotlin.t.j_2.c();
                throw null;
            }
            // Each item is wrapped with its list position, so rows keep the order of data.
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
        kotlin.x.d.j_2.b(item, "item");
        kotlin.x.d.j_2.b(view, "view");
        List items = getItems();
        if (items == null) {
            kotlin.x.d.j_2.a();
            throw null;
        }
        // indexOf picks the first equal item, or -1 if none matches. The full refresh rebinds both
        // the old and new checked rows before the callback gets the new index.
        this.selectedIndex = items.indexOf(item);
        notifyDataSetChanged();
        this.clickCallback.a(Integer.valueOf(this.selectedIndex));
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.x.d.j_2.b(parent, "parent");
        return new DialogItemViewHolder(parent, getClickListener(), new CheckedProperty(this));
    }
}
