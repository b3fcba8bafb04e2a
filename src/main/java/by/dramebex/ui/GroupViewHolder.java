/*
 * Binds a collapsible group header inflated from item_list_group, showing a GroupItem's title,
 * count, open indicator and level colors. Child views are found by id once and kept in a
 * per-holder map, so later binds skip findViewById. GroupItem keeps count and expanded mutable, so
 * an existing item can be changed and rebound. Its level ColorPair supplies the text color for the
 * indicator icon and the count, and a background color applied to the groupIndicator layout.
 */
package by.dramebex.ui;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.app.R;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

public final class GroupViewHolder extends ListAdapter.ViewHolder<GroupViewHolder.GroupItem> {
    /**
     * Created on first lookup in findCachedView; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    public static final class GroupItem {
        private int count;
        private boolean expanded;
        private final ColorPair level;
        private final CharSequence title;

        public GroupItem(CharSequence title, ColorPair level, int count, boolean expanded) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(level, "level");
            this.title = title;
            this.level = level;
            this.count = count;
            this.expanded = expanded;
        }

        /**
         * Each set bit in mask swaps an argument for its default. Bit 2 turns level into a new
         * DefaultColorPair, bit 4 turns count into 0, and bit 8 turns expanded into false; title
         * has no default. Example: mask 12 keeps the given level but forces count 0 and a
         * collapsed group.
         */
        public GroupItem(CharSequence title, ColorPair level, int count, boolean expanded, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(title,
                    (mask & 2) != 0 ? new DefaultColorPair() : level,
                    (mask & 4) != 0 ? 0 : count,
                    (mask & 8) != 0 ? false : expanded);
        }

        public final int getCount() {
            return this.count;
        }

        public final ColorPair getLevel() {
            return this.level;
        }

        public final boolean isExpanded() {
            return this.expanded;
        }

        public final CharSequence getTitle() {
            return this.title;
        }

        public final void setCount(int count) {
            this.count = count;
        }

        public final void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /**
     * Returns null when there is no container view. An id with no matching view is stored as null,
     * and since a null entry counts as a miss, it is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public GroupViewHolder(ViewGroup parent, View.OnClickListener listener) {
        super(parent, R.layout.item_list_group, listener);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
    }

    @Override
    public void bind(TaggedValue listItem) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listItem, "listItem");
        // The GroupItem comes from getData(), not from listItem's value, so the two must refer to
        // the same item.
        GroupItem group = (GroupItem) getData();
        TextView groupCount = (TextView) findCachedView(ViewIds.groupCount);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) groupCount, "groupCount");
        groupCount.setText(String.valueOf(group.getCount()));
        TextView groupTitle = (TextView) findCachedView(ViewIds.groupTitle);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) groupTitle, "groupTitle");
        groupTitle.setText(group.getTitle());
        ImageView groupOpenIndicator = (ImageView) findCachedView(ViewIds.groupOpenIndicator);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) groupOpenIndicator, "groupOpenIndicator");
        // 180 degrees flips the indicator while the group is open; a closed group shows it
        // unrotated.
        groupOpenIndicator.setRotation(group.isExpanded() ? 180.0f : 0.0f);
        ((ImageView) findCachedView(ViewIds.groupOpenIndicator)).setColorFilter(group.getLevel().getTextColor());
        ((TextView) findCachedView(ViewIds.groupCount)).setTextColor(group.getLevel().getTextColor());
        LinearLayout groupIndicator = (LinearLayout) findCachedView(ViewIds.groupIndicator);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) groupIndicator, "groupIndicator");
        // SRC_ATOP paints the level color only where the background drawable already has pixels,
        // so its shape and rounding stay as they are.
        groupIndicator.getBackground().setColorFilter(group.getLevel().getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
    }
}
