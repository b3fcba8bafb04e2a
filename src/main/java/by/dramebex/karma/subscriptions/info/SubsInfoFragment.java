/*
 * Shows the subscription info screen: one row per info page and, for an active subscription, a
 * final row saying when it ends. The subscription, the promo flag and the rows are fixed when the
 * fragment object is constructed, so they reflect the state at that moment rather than when the
 * view is created. The constructor fills each page's extra text with a bonus count or the time to
 * the next bonus, and onViewCreated hands the rows to the adapter. Views are found through a cache
 * that onDestroyView empties.
 */
package by.dramebex.karma.subscriptions.info;

import a3.ClickDebounce;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.karma.subscriptions.SubsInfoPages;
import by.dramebex.models.SubscriptionInfo;
import by.dramebex.ui.DurationFormat;

import he.g_2;
import he.h_2;
import he.u_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import k3.ServerClock;

import m4.ImageLoader;

import q2.AppExtensions;

import r4.ViewExtensions;

import se.o_2;
import se.p_2;

import t4.BaseListAdapter;
import t4.ListItemBinder;

import y1.UserSession;
import y1.ViewIds;

import z3.AppState;

public final class SubsInfoFragment extends Fragment {

    public static final Companion Companion = new Companion(null);

    /**
     * Maps view ids to views already found in the current view. It must be emptied whenever the
     * view is destroyed, or it would keep returning views from an old layout.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Read once from AppState when the fragment object is created. It is null when no subscription
     * is known, and every use below checks for that.
     */
    private final SubscriptionInfo subscription = (SubscriptionInfo) AppState.INSTANCE.getSubscription().getValue();

    /**
     * Initialized with the other fields before the constructor body runs, which matters because
     * the constructor reads the before-bonus text through this delegate.
     */
    private final g_2 beforeBonusText$delegate = h_2.b(new BeforeBonusTextProvider());

    private final boolean promoEnabled = UserSession.getInstance().isPromoEnabled();

    private final List<SubsInfoItem> items;

    /**
     * Produces the countdown to the next bonus. It gives null when there is no subscription, or
     * when a canceled subscription's next accrual equals its expiry.
     */
    private final class BeforeBonusTextProvider extends p_2<String> implements re.a_2<String> {
        BeforeBonusTextProvider() {
            super(0);
        }

        @Override
        public final String d() {
            if (SubsInfoFragment.this.subscription == null) {
                return null;
            }
            long now = ServerClock.INSTANCE.now();
            // Server times are multiplied by 1000 to get milliseconds, the unit that Calendar and
            // the subtraction from now work in.
            long endAt = SubsInfoFragment.this.subscription.getExpiredAt() * 1000L;
            long nextAccrualAt = SubsInfoFragment.this.subscription.getNextAccrualAt() * 1000L;
            if (nextAccrualAt == 0) {
                // No accrual date known: step back monthly from the expiry date to the first one after now.
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(endAt);
                // Field 2 is Calendar.MONTH. Example: with expiry 75 days ahead, the loop steps
                // back to about 45, 15 and then -15 days, stopping once at or before now, and the
                // next line moves forward to about 15 days ahead. If expiry has already passed,
                // the loop never runs and the result is one month after expiry.
                while (instance.getTimeInMillis() > now) {
                    instance.add(2, -1);
                }
                instance.add(2, 1);
                nextAccrualAt = instance.getTimeInMillis();
            }
            // For a canceled subscription whose computed accrual lands exactly on its expiry, no
            // countdown is shown.
            if (AppExtensions.isCanceled(SubsInfoFragment.this.subscription) && endAt == nextAccrualAt) {
                return null;
            }
            return ViewExtensions.getString(R.string.before_bonus_format, DurationFormat.formatter.format(nextAccrualAt - now, true));
        }
    }

    /**
     * Static accessor that exposes the private subscription to code outside the class body.
     */
    public static final SubscriptionInfo access$getSubscription$p(SubsInfoFragment subsInfoFragment) {
        return subsInfoFragment.subscription;
    }

    public SubsInfoFragment() {
        super(R.layout.fragment_subs_info);
        SubsInfoPages.PageItem[] pages = SubsInfoPages.INSTANCE.getPages();
        ArrayList arrayList = new ArrayList(pages.length);
        int length = pages.length;
        int i = 0;
        int i2 = 0;
        // Bonus details go to the pages describing them; their positions depend on whether promotion is enabled.
        while (i2 < length) {
            SubsInfoPages.PageItem pageItem = pages[i2];
            i2++;
            int i3 = i + 1;
            SubsInfoItem item = new SubsInfoItem(pageItem, null, 2, null);
            // Without promo, page 0 shows the countdown for an active subscription. A missing or
            // inactive subscription leaves its extra text null.
            if (i == 0 && !this.promoEnabled) {
                SubscriptionInfo subscription = this.subscription;
                item.setExtraText((subscription == null || !AppExtensions.isActive(subscription)) ? null : getBeforeBonusText());
            } else if ((i == 1 && !this.promoEnabled) || (i == 2 && this.promoEnabled)) {
                SubscriptionInfo subscription2 = this.subscription;
                String str = null;
                if (subscription2 != null && AppExtensions.isActive(subscription2)) {
                    str = this.subscription.getFreePromote() > 0 ? ViewExtensions.getString(R.string.bonus_count_format, this.subscription.getFreePromote(), 5) : getBeforeBonusText();
                }
                item.setExtraText(str);
            } else if (i == 2 && !this.promoEnabled) {
                SubscriptionInfo subscription3 = this.subscription;
                item.setExtraText((subscription3 == null || !AppExtensions.isActive(subscription3)) ? null : this.subscription.getFreeBetCancel() > 0 ? ViewExtensions.getString(R.string.bonus_count_format, this.subscription.getFreeBetCancel(), 5) : getBeforeBonusText());
            }
            arrayList.add(item);
            i = i3;
        }
        this.items = arrayList;
    }

    private final String getBeforeBonusText() {
        return (String) this.beforeBonusText$delegate.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        o_2.e(view, "view");
        super.onViewCreated(view, bundle);
        ((ImageButton) findViewCached(ViewIds.close)).setImageResource(R.drawable.ic_back);
        ImageButton imageButton = (ImageButton) findViewCached(ViewIds.close);
        o_2.d(imageButton, "close");
        final class CloseClickListener extends p_2 implements re.l_2 {
            CloseClickListener() {
                super(1);
            }

            public final void onClick(View it) {
                o_2.e(it, "it");
                Activity activity = SubsInfoFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }

            @Override
            public Object o(Object o) {
                onClick((View) o);
                return u_2.a;
            }
        }
        ClickDebounce.setOnClickListener$default(imageButton, 0L, new CloseClickListener(), 1, null);
        ((TextView) findViewCached(ViewIds.title)).setText(R.string.subscribe_info);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        o_2.d(recyclerView, "recyclerView");
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.toolbar);
        o_2.d(linearLayout, "toolbar");
        ImageLoader.attachToolbar(recyclerView, linearLayout);
        // Built with ItemFactory, which has to know every holder class used by the rows below.
        BaseListAdapter adapter = BaseListAdapter.Companion.create$default(BaseListAdapter.companion, null, SubsInfoFragment$ItemFactory.INSTANCE, 1, null);
        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setAdapter(adapter);
        ArrayList arrayList = new ArrayList();
        List<SubsInfoItem> list = this.items;
        long j = 0;
        // Rows get ids 1 to n in page order and the end row takes n+1, so ids never collide. For
        // example, three pages give ids 1, 2 and 3, and 4 for the end row.
        for (SubsInfoItem item : list) {
            Class<SubsInfoItemHolder> cls = SubsInfoItemHolder.class;
            j++;
            arrayList.add(ListItemBinder.create$default(cls, item, j, 0, 4, null));
        }
        SubscriptionInfo subscriptionInfo = this.subscription;
        // The end row appears only for an active subscription. The time left goes into the
        // canceled wording when the subscription is canceled, and into the regular end wording
        // otherwise.
        if (subscriptionInfo != null && AppExtensions.isActive(subscriptionInfo)) {
            String endText = DurationFormat.formatter.format(AppExtensions.getTimeLeft(this.subscription), true);
            if (AppExtensions.isCanceled(this.subscription)) {
                endText = ViewExtensions.getString(R.string.subs_end_canceled_format, endText);
            } else {
                endText = ViewExtensions.getString(R.string.subs_end_format, endText);
            }
            arrayList.add(ListItemBinder.create$default(SubsEndHolder.class, endText, j + 1, 0, 4, null));
        }
        adapter.setItems(arrayList);
    }

    public void clearViews() {
        this.viewCache.clear();
    }

    // Looks views up once and keeps them until the view is destroyed.
    public View findViewCached(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        // Misses are not cached, so an id absent from the layout, or a lookup made before the view
        // exists, is retried on each call and yields null.
        if (view == null) {
            View view2 = getView();
            view = null;
            if (view2 != null && (view = view2.findViewById(i)) != null) {
                map.put(Integer.valueOf(i), view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so that the next view instance is looked up afresh.
        clearViews();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(se.h_2 marker) {
            this();
        }

        /**
         * Hosts this fragment in GeneralFragmentActivity without arguments, since the fragment
         * reads everything it needs from app state.
         */
        public final void launch(Context context) {
            o_2.e(context, "context");
            GeneralFragmentActivity.Companion.start$default(GeneralFragmentActivity.companion, context, SubsInfoFragment.class, null, null, null, false, false, R.style.AppTheme_NoActionBar_StatusAsToolbar, null, 380, null);
        }
    }
}
