/*
 * Dialog for a lot's viral invite. Companion.show stores the lot id in the arguments. The fragment
 * reads that id lazily and uses it to get a view model scoped to itself. onCreateDialog inflates
 * the layout and wraps it in ViralInviteDialogView. It then subscribes to three LiveData streams
 * that push the lot, participant data and step items into that view, and builds an AlertDialog
 * around its container. The inner view sets up the step list, the share button, the terms links
 * and a title chosen from participant data.
 */
package by.dramebex.lot.viral;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.WebUrls;
import by.dramebex.ViewIds;
import by.dramebex.activity.WebActivity;
import by.dramebex.analytics.BrowserLauncher;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;
import by.dramebex.models.PromoParams;
import by.dramebex.models.ViralParticipantData;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.LazyViewModel;
import bz.cyleria.libs.NavArgs;
import bz.cyleria.libs.ViewModelExtensionsKt;
import bz.cyleria.libs.ViewModelFactory;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import kotlinx.android.extensions.LayoutContainer;

public final class ViralInviteDialogFragment extends DialogFragment {
    /**
     * Entries 0 and 1 describe lotId and viewModel. The getters load them, but the values come
     * only from the lazies.
     */
    static final KProperty[] properties;
    public static final Companion Companion;
    /**
     * Reads the lot id once from the arguments and throws NullPointerException if there are none,
     * so the fragment needs arguments such as those set by show.
     */
    private final Lazy<Long> lotIdLazy;
    private final LazyViewModel<ViralInviteViewModel> viewModelLazy;
    private HashMap viewCache;
    /**
     * Set in onCreateDialog. Reads through access$getDialogView$p throw if it is still unset.
     */
    private ViralInviteDialogView dialogView;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Puts the lot id into a new arguments Bundle and shows the fragment with a null tag.
         */
        public final void show(FragmentManager fm, long lotId) {
            Bundle args = new Bundle();
            ExtKt.setLotId(args, lotId);
            ViralInviteDialogFragment fragment = new ViralInviteDialogFragment();
            fragment.setArguments(args);
            fragment.show(fm, null);
        }
    }

    static {
        KProperty[] kPropertyArr = new KProperty[2];
        PropertyReference1Impl lotIdReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ViralInviteDialogFragment.class), "lotId", "getLotId()J");
        Reflection.property1(lotIdReference);
        kPropertyArr[0] = lotIdReference;
        PropertyReference1Impl viewModelReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ViralInviteDialogFragment.class), "viewModel", "getViewModel()Lby/dramebex/lot/viral/ViralInviteViewModel;");
        Reflection.property1(viewModelReference);
        kPropertyArr[1] = viewModelReference;
        properties = kPropertyArr;
        Companion = new Companion();
    }

    public static final void show(FragmentManager fm, long lotId) {
        Companion.show(fm, lotId);
    }

    public ViralInviteDialogFragment() {
        this.lotIdLazy = LazyKt.lazy(() -> {
            Bundle arguments = getArguments();
            if (arguments == null) {
                throw new NullPointerException();
            }
            return ExtKt.getLotId(arguments);
        });
        this.viewModelLazy = new LazyViewModel<>(() -> {
            // Only the key is set, to the lot id. Extras and tag keep the values the constructor
            // gives them.
            NavArgs navArgs = new NavArgs(null, null, null, 7, null);
            navArgs.setKey(Long.valueOf(access$readLotId(this)));
            ViewModelStoreOwner owner = this;
            Long id = navArgs.getKey();
            Bundle bundle = navArgs.getExtras();
            String key = navArgs.getTag();
            // The fragment is the ViewModelStoreOwner, so the view model is scoped to this
            // fragment and reused while it lives. The factory gets the lot id and extras, and the
            // tag is used as the lookup key.
            return ViewModelExtensionsKt.getViewModel(new ViewModelProvider(owner, new ViewModelFactory(id, bundle)), ViralInviteViewModel.class, key);
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog hosts the view.
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_viral_invite, null);
        // Must be assigned before the observers below are registered, because their callbacks read
        // it through access$getDialogView$p, which throws when it is unset.
        this.dialogView = new ViralInviteDialogView(contentView);
        getViewModel().getLotLiveData().observe(this, new Observer<Lot>() {
            @Override
            public final void onChanged(Lot lot) {
                // The lot is only stored; the "random" terms link reads it later.
                access$getDialogView$p(ViralInviteDialogFragment.this).setLot(lot);
            }
        });
        getViewModel().getParticipantLiveData().observe(this, new Observer<ViralParticipantData>() {
            @Override
            public final void onChanged(ViralParticipantData data) {
                access$getDialogView$p(ViralInviteDialogFragment.this).setParticipantData(data);
            }
        });
        getViewModel().getStepsLiveData().observe(this, new Observer<List<? extends TaggedValue>>() {
            @Override
            public final void onChanged(List<? extends TaggedValue> list) {
                access$getDialogView$p(ViralInviteDialogFragment.this).setItems(list);
            }
        });
        Context requireContext = requireContext();
        // A theme overlay is applied to the dialog's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext, R.style.ThemeOverlay_AppCompat_Dialog);
        ViralInviteDialogView dialogView = this.dialogView;
        if (dialogView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogView");
        }
        AlertDialog dialog = builder.setView(dialogView.getContainerView()).create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * The first call runs the factory lambda set in the constructor; later calls return the same
     * view model.
     */
    private final ViralInviteViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy;
        KProperty property = properties[1];
        return (ViralInviteViewModel) lazy.getValue();
    }

    private final long getLotId() {
        Lazy lazy = this.lotIdLazy;
        KProperty property = properties[0];
        return ((Number) lazy.getValue()).longValue();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Gives inner and anonymous classes the dialog view, throwing
     * UninitializedPropertyAccessException before onCreateDialog has set it.
     */
    public static final ViralInviteDialogView access$getDialogView$p(ViralInviteDialogFragment $this) {
        ViralInviteDialogView viralInviteDialogView = $this.dialogView;
        if (viralInviteDialogView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogView");
        }
        return viralInviteDialogView;
    }

    public static final long access$readLotId(ViralInviteDialogFragment $this) {
        return $this.getLotId();
    }

    public static final ViralInviteViewModel access$readViewModel(ViralInviteDialogFragment $this) {
        return $this.getViewModel();
    }

    /**
     * Inner class: the share button and the terms links reach the enclosing fragment's view model
     * and lot through it. Child views are found once and cached by id.
     */
    public final class ViralInviteDialogView implements LayoutContainer {
        private Lot lot;
        private ViralParticipantData participantData;
        private HashMap<Integer, View> viewCache;
        private final View containerView;
        private final ViralLotAdapter adapter;

        public ViralInviteDialogView(View containerView) {
            this.containerView = containerView;
            this.adapter = new ViralLotAdapter();
            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
            recyclerView.setAdapter(adapter);
            ((RecyclerView) findCachedView(ViewIds.recyclerView)).addItemDecoration(new ViralStepDecoration());
            Button shareButton = (AppCompatButton) findCachedView(ViewIds.shareBtn);
            // Index 0 of the relative compound drawables is the start drawable, so the layout must
            // give the share button one. Tinting it with the button's text color list makes the
            // icon follow the same state colors as the text.
            Drawable shareIcon = shareButton.getCompoundDrawablesRelative()[0];
            Button tintSource = (AppCompatButton) findCachedView(ViewIds.shareBtn);
            shareIcon.setTintList(tintSource.getTextColors());
            TextView terms = (TextView) findCachedView(ViewIds.viralTerms);
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) findCachedView(ViewIds.viralTerms)).setText(ViewExtensionsKt.getAnnotatedText(R.string.viral_future_terms, (v, link) -> {
                switch (link) {
                    case "rules": {
                        Context context = v.getContext();
                        WebActivity.Companion.start(context, WebUrls.howToWinUrl, null);
                        break;
                    }
                    case "random": {
                        // Works only after a lot has arrived from LiveData and has promo params
                        // with a non-null random link; otherwise the tap is ignored.
                        Lot currentLot = getLot();
                        if (currentLot != null) {
                            PromoParams promoParams = currentLot.getPromoParams();
                            if (promoParams != null) {
                                String randomLink = promoParams.getRandomLink();
                                if (randomLink != null) {
                                    Context context = v.getContext();
                                    BrowserLauncher.INSTANCE.openUrl(context, randomLink);
                                }
                            }
                        }
                        break;
                    }
                }
                return Unit.INSTANCE;
            }));
            ((AppCompatButton) findCachedView(ViewIds.shareBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The fragment itself is passed to shareLot.
                    access$readViewModel(ViralInviteDialogFragment.this).shareLot(ViralInviteDialogFragment.this);
                }
            });
            // participantData is still null here, so the first title is always viral_title_1.
            updateTitle();
        }

        /**
         * Example rules: null data or startShare false gives title 1. startShare true with null or
         * empty winnerNumbers gives title 2. startShare true with any winner numbers gives title
         * 3.
         */
        private final void updateTitle() {
            ViralParticipantData data = participantData;
            String title;
            if (data != null && data.startShare) {
                Collection winnerNumbers = data.winnerNumbers;
                title = winnerNumbers == null || winnerNumbers.isEmpty()
                        ? AppUtilsKt.getString(R.string.viral_title_2)
                        : AppUtilsKt.getString(R.string.viral_title_3);
            } else {
                title = AppUtilsKt.getString(R.string.viral_title_1);
            }
            TextView titleView = (TextView) findCachedView(ViewIds.title);
            titleView.setText(title);
        }

        @Override
        public View getContainerView() {
            return containerView;
        }

        public final Lot getLot() {
            return lot;
        }

        /**
         * Does not refresh any view; the value is only read when the "random" link is tapped.
         */
        public final void setLot(Lot lot) {
            this.lot = lot;
        }

        /**
         * Unlike setLot, this refreshes the title right away.
         */
        public final void setParticipantData(ViralParticipantData participantData) {
            this.participantData = participantData;
            updateTitle();
        }

        public final void setItems(List<? extends TaggedValue> items) {
            // Steps are handed straight to the list adapter.
            adapter.setItems(items);
        }

        /**
         * Same lookup as the category holder's: a missed id is searched in the container and
         * cached, a null container returns null without caching.
         */
        public View findCachedView(int id) {
            if (viewCache == null) {
                viewCache = new HashMap<>();
            }
            View view = viewCache.get(id);
            if (view == null) {
                View container = getContainerView();
                if (container == null) {
                    return null;
                }
                view = container.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }
    }
}
