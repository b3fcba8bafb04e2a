/*
 * Pages a fragment pager from an array of TabItem entries, each holding an optional title and a
 * factory that builds the page's fragment. FragmentPagerAdapter calls getItem only when no
 * fragment is found for a position's id, so the factory runs only then. Ids derived from titles
 * keep a rebuilt tab list matched to the right pages.
 */
package by.dramebex.ui;

import androidx.fragment.app.Fragment;

public final class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private TabItem[] pagerItems;

    public static final class TabItem {
        private final kotlin.jvm.functions.Function0<Fragment> fragmentFactory;
        private final CharSequence title;

        public TabItem(CharSequence title, kotlin.jvm.functions.Function0<? extends Fragment> getFragment) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(getFragment, "getFragment");
            this.title = title;
            this.fragmentFactory = (kotlin.jvm.functions.Function0<Fragment>) getFragment;
        }

        /**
         * Bit 1 of mask replaces the title with null, leaving the tab untitled.
         */
        public TabItem(CharSequence title, kotlin.jvm.functions.Function0 getFragment, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : title, getFragment);
        }

        public final Fragment createFragment() {
            return (Fragment) this.fragmentFactory.invoke();
        }

        public final CharSequence getTitle() {
            return this.title;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.pagerItems[position].getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment through the tab's factory; the pager reuses an existing
        // one whenever it finds it by id.
        return this.pagerItems[position].createFragment();
    }

    public TabsPagerAdapter(androidx.fragment.app.FragmentManager fm, TabItem[] pagerItems) {
        super(fm);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(fm, "fm");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(pagerItems, "pagerItems");
        this.pagerItems = pagerItems;
    }

    @Override
    public long getItemId(int position) {
        // Pages are found again by this id: a tab list rebuilt without one tab must not hand that
        // tab's page to the tab that takes its position. A tab without a title keeps its position.
        CharSequence title = this.pagerItems[position].getTitle();
        return title == null ? position : title.toString().hashCode();
    }

    @Override
    public int getCount() {
        return this.pagerItems.length;
    }
}
