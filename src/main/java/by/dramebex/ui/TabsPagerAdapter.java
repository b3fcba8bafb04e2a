package by.dramebex.ui;

import androidx.fragment.app.Fragment;

/**
 * Position maps directly to the array index, so array order is tab order; an index outside the
 * array throws.
 */
public final class TabsPagerAdapter extends androidx.fragment.app.s {
    private TabItem[] pagerItems;

    public static final class TabItem {
        private final kotlin.x.c.a<Fragment> fragmentFactory;
        private final CharSequence title;

        public TabItem(CharSequence title, kotlin.x.c.a<? extends Fragment> getFragment) {
            kotlin.x.d.j_2.b(getFragment, "getFragment");
            this.title = title;
            this.fragmentFactory = (kotlin.x.c.a<Fragment>) getFragment;
        }

        /**
         * Mask bit 1 drops the given title and uses null.
         */
        public TabItem(CharSequence title, kotlin.x.c.a getFragment, int mask, kotlin.x.d.g_2 marker) {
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
    public CharSequence a(int position) {
        // May be null when the tab was built without a title.
        return this.pagerItems[position].getTitle();
    }

    @Override
    public Fragment c(int position) {
        // Builds a new fragment from the tab's factory on every call; nothing is cached here.
        return this.pagerItems[position].createFragment();
    }

    public TabsPagerAdapter(androidx.fragment.app.l_2 fm, TabItem[] pagerItems) {
        super(fm);
        kotlin.x.d.j_2.b(fm, "fm");
        kotlin.x.d.j_2.b(pagerItems, "pagerItems");
        this.pagerItems = pagerItems;
    }

    @Override
    public int a() {
        return this.pagerItems.length;
    }
}
