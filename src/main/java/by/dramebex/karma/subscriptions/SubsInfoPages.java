/*
 * Builds the subscription info pager: getPages produces the page list, createAdapter turns each
 * index into a lazily created PageInfoFragment, and each fragment looks its page up again by that
 * index. Because getPages rebuilds the array on every call, the adapter and every fragment see
 * fresh text, for example the latest free-bid count from the config. Pages carry either string
 * resource ids or ready-made text, and PageItem resolves the text only when it is read. A tap on a
 * page's message opens the full info screen through SubsInfoOpener.
 */
package by.dramebex.karma.subscriptions;

import clicks.ClickDebounce;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import bundles.BundleArgs;

import by.dramebex.app.R;
import by.dramebex.models.AppConfig;
import by.dramebex.ui.ExpandTextView;
import by.dramebex.ui.PagerItemsAdapter;

import config.ConfigStore;

import he.Lazy;
import he.LazyKt;
import he.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

import extensions.ViewExtensions;

import re.Function0;
import re.Function1;

import se.DefaultConstructorMarker;
import se.Intrinsics;

import ids.ViewIds;

public final class SubsInfoPages {
    public static final SubsInfoPages INSTANCE = new SubsInfoPages();
    /**
     * Four-page set built once in the static block.
     */
    private static final PageItem[] defaultPages;
    private static final Lazy businessPages;


    /**
     * Creates one adapter item per page; the fragment for an item is built only when the adapter
     * invokes its factory, and it receives its index through the arguments Bundle.
     */
    public final androidx.viewpager.widget.PagerAdapter createAdapter(FragmentManager fm) {
        Intrinsics.e(fm, "fm");
        PageItem[] pages = getPages();
        int length = pages.length;
        final PagerItemsAdapter.Item[] items = new PagerItemsAdapter.Item[length];

        for(int i = 0; i < length; ++i) {
            // A per-iteration final copy is needed because the anonymous factory captures the
            // index; a shared loop variable could not be captured.
            final int pageIndex = i;
            items[i] = new PagerItemsAdapter.Item((CharSequence)null, (Function0)(new Function0() {
               @Override
               public final Fragment invoke() {
                  androidx.fragment.app.Fragment fragment = (Fragment)(new PageInfoFragment());
                  fragment.setArguments(ViewExtensions.bundleOf(new Function1<Bundle, Unit>() {
                      @Override
                      public Unit invoke(Bundle $this$bundleOf) {
                          Intrinsics.e($this$bundleOf, "$this$bundleOf");
                          // PageInfoFragment later reads this position to index into getPages, so
                          // the adapter and the fragment must agree on the page order.
                          BundleArgs.setPosition($this$bundleOf, pageIndex);
                          return Unit.INSTANCE;
                      }
                  }));
                  return (Fragment)fragment;
               }
            }), 1, (DefaultConstructorMarker)null);
        }

        return (androidx.viewpager.widget.PagerAdapter) (new PagerItemsAdapter(fm, items));
    }

    /**
     * Two pages; the second formats the free-bid count into both its title and its message, so it
     * holds already formatted text rather than resource ids.
     */
    private final PageItem[] simplePages() {
        return new PageItem[]{new PageItem(R.drawable.subs_info_1, R.string.subscribe_info_title_1_simple, R.string.subscribe_info_desc_1_simple), new PageItem(R.drawable.subs_info_2, (Object)ViewExtensions.formatString(R.string.subscribe_info_title_2_simple_format, getFreeBidPerDay()), (Object)ViewExtensions.formatString(R.string.subscribe_info_desc_2_simple_format, getFreeBidPerDay()))};
    }

    static {
        defaultPages = new PageItem[]{new PageItem(R.drawable.subs_info_1, R.string.subscribe_info_title_1, R.string.subscribe_info_desc_1), new PageItem(R.drawable.subs_info_2, R.string.subscribe_info_title_2, R.string.subscribe_info_desc_2), new PageItem(R.drawable.subs_info_3, R.string.subscribe_info_title_3, R.string.subscribe_info_desc_3), new PageItem(R.drawable.subs_info_4, R.string.subscribe_info_title_4, R.string.subscribe_info_desc_4)};
        businessPages = LazyKt.lazy((Function0)BusinessPagesSupplier.INSTANCE);
    }

    private SubsInfoPages() {
    }

    /**
     * Walks config, then free auction, then free bids per day, and falls back to 50 when any of
     * them is null, e.g. before the config has loaded.
     */
    private final int getFreeBidPerDay() {
        AppConfig config = (AppConfig)ConfigStore.INSTANCE.getConfig().getValue();
        if (config != null) {
            AppConfig.FreeAuction freeAuction = config.getFreeAuction();
            if (freeAuction != null) {
                Integer freeBidPerDay = freeAuction.getFreeBidPerDay();
                if (freeBidPerDay != null) {
                    return freeBidPerDay;
                }
            }
        }

        return 50;
    }

    /**
     * A new array is built on every call, so repeated calls return equal but distinct arrays.
     */
    public final PageItem[] getPages() {
        return simplePages();
    }

    /**
     * One pager page; its title, message and image come from getPages at the index stored in its
     * arguments.
     */
    public static final class PageInfoFragment extends Fragment {
        /**
         * Maps view ids to views found in the current view hierarchy; it is cleared in
         * onDestroyView.
         */
        public Map<Integer, View> viewCache;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Intrinsics.e(view, "view");
            super.onViewCreated(view, savedInstanceState);
            PageItem[] items = SubsInfoPages.INSTANCE.getPages();
            // requireArguments throws if no arguments were set, so this fragment must be created
            // through createAdapter.
            Bundle arguments = this.requireArguments();
            Intrinsics.d(arguments, "requireArguments()");
            // An index outside the current page array throws ArrayIndexOutOfBoundsException.
            PageItem item = items[BundleArgs.getPosition(arguments)];
            ((TextView)this.findCachedView(ViewIds.title)).setText(item.getTitle());
            ((ExpandTextView)this.findCachedView(ViewIds.message)).setText(item.getMessage());
            ((ImageView)this.findCachedView(ViewIds.image)).setImageResource(item.getIconRes());

            ExpandTextView message = (ExpandTextView)this.findCachedView(ViewIds.message);
            Intrinsics.d(message, "message");
            // Tapping the message opens the full subscription info through the debounced click
            // helper.
            ClickDebounce.debounceClick$default(message, 0L, (Function1)SubsInfoOpener.INSTANCE, 1, (Object)null);
        }

        public PageInfoFragment() {
            // The layout id given to the Fragment constructor is the view that gets inflated, so
            // no onCreateView is needed.
            super(R.layout.page_subs_info);
            this.viewCache = (Map)(new LinkedHashMap());
        }

        public void clearViews() {
            this.viewCache.clear();
        }

        /**
         * Returns the cached view or finds it under the root and caches it; returns null when
         * there is no view yet or the id is not found, and a miss is not cached.
         */
        public View findCachedView(int id) {
            View v = (View)this.viewCache.get(id);
            if (v == null) {
                View root = this.getView();
                if (root == null) {
                    return null;
                }

                v = root.findViewById(id);
                if (v == null) {
                    return null;
                }

                this.viewCache.put(id, v);
            }

            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clearing is needed because otherwise, after the view is re-created, the cache would
            // return views from the destroyed hierarchy.
            this.clearViews();
        }
    }

    /**
     * Title and message hold either an Integer string resource id or any other object, which is
     * shown through toString.
     */
    public static final class PageItem {
        private final int iconRes;
        private final Object title;
        private final Object message;

        public final int getIconRes() {
            return this.iconRes;
        }

        public final String getTitle() {
            Object value = this.title;
            // For example, an Integer id is resolved to its localized string, while a formatted
            // String is returned as it is.
            return value instanceof Integer ? ViewExtensions.getString((Integer) value) : value.toString();
        }

        public final String getMessage() {
            Object value = this.message;
            return value instanceof Integer ? ViewExtensions.getString((Integer)value) : value.toString();
        }

        public PageItem(int iconRes, Object _title, Object _message) {
            Intrinsics.e(_title, "_title");
            Intrinsics.e(_message, "_message");
            this.iconRes = iconRes;
            this.title = _title;
            this.message = _message;
        }
    }
}
