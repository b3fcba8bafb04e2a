/*
 * Builds the view holders for SubsInfoFragment's adapter. It picks the page-item holder or the
 * end-of-subscription holder by comparing the requested view type with the type that each holder
 * class maps to.
 */
package by.dramebex.karma.subscriptions.info;

import android.view.ViewGroup;

import se.o_2;
import se.p_2;

import t4.BaseListAdapter;
import t4.ListItemBinder;

final class SubsInfoFragment$ItemFactory extends p_2 implements re.p_2 {
    public static final SubsInfoFragment$ItemFactory INSTANCE = new SubsInfoFragment$ItemFactory();

    SubsInfoFragment$ItemFactory() {
        super(2);
    }

    // Returns the holder for the given view type, or null for an unknown type.
    public final BaseListAdapter.BaseViewHolder<?> createViewHolder(int i, ViewGroup parent) {
        o_2.e(parent, "parent");
        if (i == ListItemBinder.viewTypeOf(SubsInfoItemHolder.class)) {
            return new SubsInfoItemHolder(parent);
        }
        if (i == ListItemBinder.viewTypeOf(SubsEndHolder.class)) {
            return new SubsEndHolder(parent);
        }
        return null;
    }

    @Override
    public Object m(Object o, Object o1) {
        // Unboxes the generic two-argument call into a view type and a parent, then delegates to
        // createViewHolder.
        return createViewHolder(((Number) o).intValue(), (ViewGroup) o1);
    }
}
