/*
 * Supplies the three business-variant info pages, each pairing a drawable with a title and a
 * description string resource. SubsInfoPages wraps the shared INSTANCE in a lazy value, so the
 * array is first built when that value is read.
 */
package by.dramebex.karma.subscriptions;

import by.dramebex.app.R;

import re.Function0;

import se.Lambda;

final class BusinessPagesSupplier extends Lambda<SubsInfoPages.PageItem[]> implements Function0<SubsInfoPages.PageItem[]> {
    public static final BusinessPagesSupplier INSTANCE = new BusinessPagesSupplier();

    @Override
    public final SubsInfoPages.PageItem[] invoke() {
        // Pages are returned as resource ids, so PageItem resolves the text only when a getter is
        // called.
        return new SubsInfoPages.PageItem[]{new SubsInfoPages.PageItem(R.drawable.subs_info_1, R.string.subscribe_info_title_1_business, R.string.subscribe_info_desc_1_business), new SubsInfoPages.PageItem(R.drawable.subs_info_2, R.string.subscribe_info_title_2_business, R.string.subscribe_info_desc_2_business), new SubsInfoPages.PageItem(R.drawable.subs_info_3, R.string.subscribe_info_title_3_business, R.string.subscribe_info_desc_3_business)};
    }

    BusinessPagesSupplier() {
        super(0);
    }
}
