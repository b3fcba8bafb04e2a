/*
 * Screen that lists promotions and returns the chosen one's id to the activity that started it.
 * onViewCreated sets up the back button, title and hint, then gives PromoListBinder the view
 * lifecycle owner, the view model's promotions, a view stub, a pool and a click callback. A click
 * goes through PromoClickReference and forwardClick to returnSelectedPromo, which sets the result
 * and finishes the activity. PromoLauncher builds the intent that opens this fragment.
 */
package by.dramebex.stories.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;

import viewmodels.PromoViewModel;

import extras.BundleArgs;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.Lazy;
import utils.ViewExtensions;

import runtime.DefaultConstructorMarker;
import runtime.Intrinsics;

import resources.ViewIds;

public final class SelectPromoFragment extends Fragment {

    /**
     * Shared instance that callers use to build the launch intent.
     */
    public static final PromoLauncher launcher = new PromoLauncher();

    public Map<Integer, View> viewCache;

    /**
     * Created once per fragment instance and handed to the binder on every onViewCreated, so each
     * recreated view uses the same pool.
     */
    private final RecyclerView.RecycledViewPool viewPool;

    private final Lazy viewModelDelegate;

    public SelectPromoFragment() {
        super(R.layout.fragment_review_lots);
        viewCache = new LinkedHashMap<>();
        viewPool = new RecyclerView.RecycledViewPool();
        viewModelDelegate = new Lazy(new ViewModelFactory(this));
    }

    private final void returnSelectedPromo(long id) {
        Activity activity = requireActivity();
        Intrinsics.d(activity, "requireActivity()");
        Intent intent = new Intent();
        BundleArgs.putId(intent, id);
        // -1 is Activity.RESULT_OK, so the caller receives the id put into this intent.
        activity.setResult(-1, intent);
        activity.finish();
    }

    private final PromoViewModel viewModel() {
        return (PromoViewModel) viewModelDelegate.getValue();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view, or else looks it up in the current root view and caches it. Null
     * results are not cached, so a lookup made before the view exists does not block later ones.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view != null) return view;
        View view_ = null;
        View view__ = getView();
        if (view__ != null) view_ = view__.findViewById(id);
        if (view_ != null) viewCache.put(id, view_);
        return view_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views from the destroyed hierarchy so the next view is not served stale
        // references.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.e(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((ImageButton) findCachedView(ViewIds.backButton)).setImageResource(R.drawable.ic_back);
        ((ImageButton) findCachedView(ViewIds.backButton)).setOnClickListener((view_) -> onBackClicked(this, view_));
        ((TextView) findCachedView(ViewIds.title)).setText(R.string.story_select_promo_title);
        TextView hint = (TextView) findCachedView(ViewIds.hint);
        Intrinsics.d(hint, "hint");
        ViewExtensions.bindText(hint, getText(R.string.select_story_promo_hint));
        LifecycleOwner owner = getViewLifecycleOwner();
        Intrinsics.d(owner, "viewLifecycleOwner");
        // Clicks from the list arrive as a long id through PromoClickReference, which calls
        // forwardClick.
        new PromoListBinder(owner,
                getString(R.string.promotions_active),
                viewModel().getPromotions(),
                (ViewStub) findCachedView(ViewIds.stubUserGiveLots),
                viewPool,
                new PromoClickReference(this)
        );
    }

    /**
     * Finishing without setResult leaves the caller with the default RESULT_CANCELED; if the
     * fragment is detached, nothing happens.
     */
    private final static void onBackClicked(SelectPromoFragment fragment, View view) {
        Intrinsics.e(fragment, "this$0");
        Activity activity = fragment.getActivity();
        if (activity != null) activity.finish();
    }

    /**
     * Static entry point so that PromoClickReference can reach the private returnSelectedPromo.
     */
    public static final void forwardClick(SelectPromoFragment fragment, long id) {
        fragment.returnSelectedPromo(id);
    }

    public static final class PromoLauncher {

        public final Intent createIntent(Context context) {
            Intrinsics.e(context, "context");
            // Opens this fragment inside GeneralFragmentActivity with the AppTheme_NoActionBar
            // style.
            return GeneralFragmentActivity.IntentFactory.newIntentWithDefaults(GeneralFragmentActivity.intentFactory, context, SelectPromoFragment.class, null, null, null, false, false, R.style.AppTheme_NoActionBar, null, 380, null);
        }

        private PromoLauncher() {
        }

        public PromoLauncher(DefaultConstructorMarker marker) {
            this();
        }
    }

}
