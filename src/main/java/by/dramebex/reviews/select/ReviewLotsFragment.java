/*
 * Shows the lots a user has taken and given, so one can be picked for a review, inside a generic
 * fragment host activity. The user id comes from the fragment arguments written by the launcher. A
 * lazily created view model keyed by that id supplies the two lot lists. When the view is created,
 * the toolbar gets a back button that finishes the host activity. Two lot sections are then
 * attached to their stubs and share one recycled view pool. Toolbar views are found through an id
 * cache that is emptied when the view is destroyed.
 */
package by.dramebex.reviews.select;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.ViewIds;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;

import bz.cyleria.libs.LazyViewModel;
import bz.cyleria.libs.NavArgs;
import bz.cyleria.libs.ViewModelExtensionsKt;
import bz.cyleria.libs.ViewModelFactory;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReviewLotsFragment extends Fragment {
    /**
     * The constructor is private, so this is the only launcher instance.
     */
    public static final Launcher Launcher = new Launcher();
    private HashMap<Integer, View> viewCache;
    /**
     * Passed to both lot sections so their item views come from one common pool.
     */
    private final RecyclerView.RecycledViewPool recyclerPool = new RecyclerView.RecycledViewPool();
    private final Lazy<Long> userIdDelegate;
    private final LazyViewModel<ReviewLotsViewModel> viewModelDelegate;

    public ReviewLotsFragment() {
        super(R.layout.fragment_review_lots);
        // The arguments are read on first use, so they must be set before getUserId runs; without
        // them the lookup throws a NullPointerException.
        userIdDelegate = LazyKt.lazy(new Function0<Long>() {
            @Override
            public Long invoke() {
                Bundle arguments = ReviewLotsFragment.this.getArguments();
                if (arguments == null) {
                    throw new NullPointerException();
                }
                return ExtKt.getUserId(arguments);
            }
        });
        // Built on first access through a provider owned by this fragment, so the same view model
        // is kept across configuration changes. Only the key is set on NavArgs, so the extras and
        // tag passed on are its defaults.
        viewModelDelegate = new LazyViewModel<>(new Function0<ReviewLotsViewModel>() {
            @Override
            public ReviewLotsViewModel invoke() {
                NavArgs args = new NavArgs();
                args.setKey(Long.valueOf(getUserId()));
                ViewModelStoreOwner owner = ReviewLotsFragment.this;
                Long id = args.getKey();
                Bundle bundle = args.getExtras();
                String key = args.getTag();
                return (ReviewLotsViewModel) ViewModelExtensionsKt.getViewModel(
                        new ViewModelProvider(owner, new ViewModelFactory(id, bundle)), ReviewLotsViewModel.class,
                        key);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageButton) findCachedViewById(ViewIds.close)).setImageResource(R.drawable.ic_back);
        ((ImageButton) findCachedViewById(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // getActivity returns null once the fragment is detached, and then the click does
                // nothing.
                Activity activity = ReviewLotsFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        ((TextView) findCachedViewById(ViewIds.toolbarTitle)).setText(R.string.leave_review_lot);

        // Each section gets the view's lifecycle owner, whose lifecycle ends in onDestroyView
        // rather than when the fragment itself is destroyed.
        LifecycleOwner takenLifecycleOwner = getViewLifecycleOwner();
        String takenTitle = getString(R.string.taken);
        MutableLiveData<List<TaggedValue>> tookLots = getViewModel().getTookLots();
        // getView is not null here because onViewCreated runs only after the view has been
        // created.
        ViewStub stubUserGetLots = (ViewStub) getView().findViewById(ViewIds.stubUserGetLots);
        new LotsSection(takenLifecycleOwner, takenTitle, tookLots, stubUserGetLots, recyclerPool);

        LifecycleOwner gaveLifecycleOwner = getViewLifecycleOwner();
        String gaveTitle = getString(R.string.gave);
        MutableLiveData<List<TaggedValue>> givenLots = getViewModel().getGivenLots();
        ViewStub stubUserGiveLots = (ViewStub) getView().findViewById(ViewIds.stubUserGiveLots);
        new LotsSection(gaveLifecycleOwner, gaveTitle, givenLots, stubUserGiveLots, recyclerPool);
    }

    private final long getUserId() {
        return userIdDelegate.getValue().longValue();
    }

    private final ReviewLotsViewModel getViewModel() {
        return (ReviewLotsViewModel) viewModelDelegate.getValue();
    }

    /**
     * Returns null while the fragment has no view; the map is created on the first call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed view, so clearing the cache keeps them from
        // being returned after the view is created again.
        clearFindViewByIdCache();
    }

    public static void launch(Context context, long userId) {
        Launcher.launch(context, userId);
    }

    public static final class Launcher {
        private Launcher() {}

        /**
         * Puts the id into a new argument bundle and starts the host activity with this fragment
         * class and a theme that has no action bar.
         */
        public final void launch(Context context, final long userId) {
            Bundle args = new Bundle();
            ExtKt.setUserId(args, userId);
            GeneralFragmentActivity.Companion.start(context, ReviewLotsFragment.class, args,
                    R.style.AppTheme_NoActionBar);
        }
    }
}
