/*
 * Dialog fragment, shown without a title, that lists the bets on one lot whose id travels in the
 * arguments Bundle. Its view model owns a paging loader and an item list. The fragment feeds the
 * items into a lazily attached LotBetsAdapter. It turns loader state into toasts, a footer
 * progress decoration and a central progress bar. Scrolling to the last item asks for the next
 * page. The companion shows the fragment and picks the bet-info reaction for a lot.
 */
package by.dramebex.lot.bet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.WebUrls;
import by.dramebex.ViewIds;
import by.dramebex.activity.WebActivity;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;
import by.dramebex.ui.DialogsKt;
import by.dramebex.ui.progress.LastItemScrollListener;
import by.dramebex.ui.progress.LoadingLiveData;
import by.dramebex.ui.progress.ProgressDecorator;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.LazyViewModel;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;
import java.util.List;

import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LotBetsFragment extends AppCompatDialogFragment {
    static final KProperty[] propertyReferences;
    public static final Companion companion;
    /**
     * Maps view ids to views of the current view hierarchy; created on first lookup.
     */
    private HashMap cachedViews;
    /**
     * Resolved on first access; the initializer reads the lot id from getArguments(), so this must
     * not be touched before arguments are set.
     */
    private final LazyViewModel betsViewModel = new LazyViewModel<>(new LotBetsViewModelInitializer(this, this));
    private final kotlin.Lazy adapter = LazyKt.lazy(LotBetsAdapterFactory.INSTANCE);

    static {
        KProperty[] references = new KProperty[2];
        PropertyReference1Impl viewModelReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LotBetsFragment.class), "viewModel", "getViewModel()Lby/dramebex/lot/bet/LotBetsViewModel;");
        Reflection.property1(viewModelReference);
        references[0] = viewModelReference;
        PropertyReference1Impl adapterReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LotBetsFragment.class), "adapter", "getAdapter()Lby/dramebex/lot/bet/LotBetsAdapter;");
        Reflection.property1(adapterReference);
        references[1] = adapterReference;
        propertyReferences = references;
        companion = new Companion(null);
    }

    public static final void show(FragmentManager fragmentManager, long lotId) {
        companion.show(fragmentManager, lotId);
    }

    public static final void showBetInfo(Activity activity, Lot lot) {
        companion.showBetInfo(activity, lot);
    }

    /**
     * Static accessors let LoadMore reach the enclosing fragment's private adapter and view model.
     */
    public static final LotBetsAdapter adapterOf(LotBetsFragment fragment) {
        return fragment.getAdapter();
    }

    public static final LotBetsViewModel viewModelOf(LotBetsFragment fragment) {
        return fragment.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(by.dramebex.app.R.layout.fragment_lot_bets, container, false);
        // Fails with a NullPointerException if inflation yields null, so the method never returns
        // a null root view.
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LotBetsFragment.this.dismiss();
            }
        });
        // The decorator is tied to the same RecyclerView and is shown or hidden from loader state
        // below.
        ProgressDecorator progressDecorator = new ProgressDecorator((RecyclerView) findCachedView(ViewIds.recyclerView));
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).addItemDecoration(progressDecorator);
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
        // Requests the next page of 20 bets once the last item becomes visible.
        final class LoadMore extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            @Override
            public Object invoke(Object p1) {
                invoke(((Number) p1).longValue());
                return Unit.INSTANCE;
            }

            /**
             * The scroll callback's own argument is ignored; the page number comes from the
             * adapter's item count, e.g. 40 items gives 40 / 20 + 1 = page 3.
             */
            public final void invoke(long it) {
                LotBetsFragment.viewModelOf(LotBetsFragment.this).getLoader()
                        .loadIfIdle(LotBetsFragment.adapterOf(LotBetsFragment.this).getItemCount() / 20 + 1L);
            }

            LoadMore() {
                super(1);
            }
        }
        LastItemScrollListener scrollListener = new LastItemScrollListener(recyclerView, new LoadMore());
        // Observed with the view lifecycle owner, so the observer goes away with the view and is
        // added again on the next onViewCreated.
        getViewModel().getLoader().observe(getViewLifecycleOwner(), new Observer<LoadingLiveData.LoadingState>() {
            @Override
            public final void onChanged(LoadingLiveData.LoadingState loadingState) {
                if (loadingState == null) {
                    return;
                }
                String message = loadingState.getMessage();
                if (message != null && !kotlin.text.StringsKt.isBlank((CharSequence) message)) {
                    AppUtilsKt.showToast(loadingState.getMessage());
                    // Clearing the message keeps the toast from showing again when LiveData
                    // redelivers the same state object, for example to the observer added after
                    // the view is recreated.
                    loadingState.setMessage(null);
                }
                // isRefreshing drives the footer decoration and isReloading drives the central
                // progress bar, independently of each other.
                progressDecorator.setVisible(loadingState.isRefreshing());
                if (loadingState.isReloading()) {
                    ((ContentLoadingProgressBar) findCachedView(ViewIds.progress)).show();
                } else {
                    ((ContentLoadingProgressBar) findCachedView(ViewIds.progress)).hide();
                }
            }
        });
        getViewModel().getItems().observe(getViewLifecycleOwner(), new Observer<List<? extends TaggedValue>>() {
            @Override
            public final void onChanged(List<? extends TaggedValue> it) {
                if (it == null) {
                    return;
                }
                RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
                Intrinsics.checkNotNullExpressionValue((Object) recyclerView, "recyclerView");
                // The adapter is attached only when the first non-null list arrives, so the
                // RecyclerView has no adapter until data is observed.
                if (recyclerView.getAdapter() == null) {
                    RecyclerView recyclerView2 = (RecyclerView) findCachedView(ViewIds.recyclerView);
                    Intrinsics.checkNotNullExpressionValue((Object) recyclerView2, "recyclerView");
                    recyclerView2.setAdapter(getAdapter());
                }
                getAdapter().setItems(it);
                // Checks for a visible last item after each list update, not only on scroll
                // events.
                scrollListener.checkLastItemVisible();
            }
        });
        // Only a fresh fragment resets the loader; after recreation the existing view model keeps
        // what it has already loaded.
        if (savedInstanceState == null) {
            getViewModel().getLoader().reset();
        }
    }

    private final LotBetsAdapter getAdapter() {
        return (LotBetsAdapter) adapter.getValue();
    }

    private final LotBetsViewModel getViewModel() {
        return (LotBetsViewModel) betsViewModel.getValue();
    }

    /**
     * Returns null when the fragment has no view; an entry cached as null is looked up again on
     * the next call.
     */
    public View findCachedView(int i) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(i);
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            this.cachedViews.put(i, view);
        }
        return view;
    }

    public void clearCachedViews() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so a later view hierarchy never gets views from the destroyed one.
        clearCachedViews();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Checks the lot in order. Promotion lots show nothing, and viral lots open the how-to-win
         * web page. Own lots with status 1 get an info message that depends on whether karma is
         * null. Others with status 1 and no karma get the no-bet dialog. Any lot with another
         * status gets the general bet-info message. The last case, someone else's status 1 lot
         * with karma, gets the some-bets dialog.
         */
        public final void showBetInfo(Activity activity, Lot lot) {
            if (ExtKt.isPromotionLot(lot)) {
                return;
            }
            if (ExtKt.isViralLot(lot)) {
                String howToWinUrl = WebUrls.howToWinUrl;
                WebActivity.Companion.start(activity, howToWinUrl, null);
                return;
            }
            String message;
            if (ExtKt.isOwnLot(lot) && lot.getStatus() == 1 && lot.getKarma() == null) {
                message = AppUtilsKt.getString(by.dramebex.app.R.string.lot_bets_info_my);
            } else if (ExtKt.isOwnLot(lot) && lot.getStatus() == 1 && lot.getKarma() != null) {
                message = AppUtilsKt.getString(by.dramebex.app.R.string.lot_bets_info_my_with_karma);
            } else if (lot.getStatus() == 1 && lot.getKarma() == null) {
                DialogsKt.showNoBetDialog(activity);
                message = null;
            } else if (lot.getStatus() != 1 || lot.getKarma() == null) {
                message = AppUtilsKt.getString(by.dramebex.app.R.string.lot_bets_info);
            } else {
                DialogsKt.showSomeBetsDialog(activity);
                message = null;
            }
            // Only the message branches reach the generic dialog; the two dialog branches leave
            // message null.
            if (message != null) {
                // NoOpAction fills a callback slot with an action that does nothing.
                AppUtilsKt.showDialog(activity, null, message, null, android.R.string.cancel, NoOpAction.INSTANCE, android.R.string.ok, null, null, null, null, null, null);
            }
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final void show(FragmentManager fragmentManager, long lotId) {
            LotBetsFragment fragment = new LotBetsFragment();
            // Theme 0 keeps the default dialog theme while STYLE_NO_TITLE drops the title area.
            fragment.setStyle(STYLE_NO_TITLE, 0);
            Bundle bundle = new Bundle();
            // The lot id must be in the arguments before show(), because
            // LotBetsViewModelInitializer reads it when the view model is first requested.
            ExtKt.setLotId(bundle, lotId);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, null);
        }
    }
}
