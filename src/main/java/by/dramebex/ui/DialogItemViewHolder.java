/*
 * View holder for one row of a single-choice list dialog. The checked position lives outside the
 * holder in a mutable property that bind reads each time. A row is activated and shows its
 * indicator only while its adapter position equals that value, so rows reflect a new value only
 * after they are rebound. Title and description come from the bound data, and child views are
 * looked up once per id and then served from a local cache.
 */
package by.dramebex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import by.dramebex.ViewIds;
import by.dramebex.app.R;

import java.util.HashMap;

final class DialogItemViewHolder extends ListAdapter.ViewHolder<BottomSheetItem> {

    /**
     * Shared with the owner of the list; holds the adapter position of the checked row.
     */
    private final kotlin.reflect.KMutableProperty0<Integer> checkedProperty;

    public DialogItemViewHolder(ViewGroup parent, View.OnClickListener listener, kotlin.reflect.KMutableProperty0<Integer> checkedProperty) {
        super(parent, R.layout.item_list_dialog_item, listener);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(checkedProperty, "checkedProperty");
        this.checkedProperty = checkedProperty;
        // The indicator is disabled once here, and bind never re-enables it; bind only toggles its
        // visibility.
        AppCompatImageView dialogItemIndicator = (AppCompatImageView) findCachedView(ViewIds.dialogItemIndicator);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(dialogItemIndicator, "dialogItemIndicator");
        dialogItemIndicator.setEnabled(false);
    }

    @Override
    public void bind(TaggedValue listItem) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listItem, "listItem");
        View itemView = this.itemView;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        // With a checked value of 2, only the row at adapter position 2 is activated. A value that
        // matches no position leaves every row unactivated.
        itemView.setActivated(getAdapterPosition() == checkedProperty.get().intValue());
        AppCompatImageView dialogItemIndicator = (AppCompatImageView) findCachedView(ViewIds.dialogItemIndicator);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(dialogItemIndicator, "dialogItemIndicator");
        View itemView1 = this.itemView;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(itemView1, "itemView");
        // Uses the activated flag set just above, so the indicator and the activated look agree.
        bz.cyleria.libs.AppUtilsKt.setVisibleBy(dialogItemIndicator, itemView1.isActivated());
        TextView dialogItemTitle = (TextView) findCachedView(ViewIds.dialogItemTitle);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(dialogItemTitle, "dialogItemTitle");
        // The text comes from getData() rather than from the listItem argument.
        AppUtilsKt.setVisibleText(dialogItemTitle, getData().getFirstText());
        TextView dialogItemDesc = (TextView) findCachedView(ViewIds.dialogItemDesc);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(dialogItemDesc, "dialogItemDesc");
        AppUtilsKt.setVisibleText(dialogItemDesc, getData().getSecondText());
    }

    /**
     * Created lazily on the first lookup; maps a view id to the view that was found.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view when there is one; otherwise it searches the container and stores
     * the result. With no container it returns null and caches nothing. A null search result is
     * stored too, but a null entry reads as a miss, so that id is searched again on the next call.
     */
    public View findCachedView(int viewId) {
        if (viewCache == null)
            viewCache = new HashMap();
        View cached = (View) viewCache.get(viewId);
        if (cached == null) {
            View container = getContainerView();
            if (container == null) return null;
            View view = container.findViewById(viewId);
            viewCache.put(viewId, view);
            return view;
        } else return cached;
    }

}
