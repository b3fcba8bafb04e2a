/*
 * Shows one fragment at a time in this container, chosen by index from the page classes passed to
 * setup. Each page has a FragmentData record holding a unique tag, its class name and the state
 * saved when it was last left. Switching pages stores the outgoing fragment's state, creates a new
 * instance through the manager's factory and replaces the container content by this view's id. The
 * records and current index travel in the view's saved state. A navigation requested before the
 * records exist is kept and replayed on restore.
 */
package cyleria.libs.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Container for fragments that are changed programmatically.
 * Can store fragment state between pages.
 */
public final class FragmentHostLayout extends FrameLayout {
    /**
     * -1 means no page has been shown yet; it is also the default read back on restore.
     */
    private int currentPage = -1;
    /**
     * Set only when navigateTo runs before the page list exists; replayed and cleared in
     * onRestoreInstanceState.
     */
    private PendingNavigation pendingNavigation;
    private Fragment currentFragment;

    /**
     * Built by setup when it gets no saved state, otherwise taken from the restored bundle; null
     * until one of these happens.
     */
    private ArrayList<FragmentData> fragmentDataList;
    private FragmentManager fragmentManager;

    public FragmentHostLayout(Context context) {
        this(context, null);
    }

    public FragmentHostLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentHostLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void selectPage(int page, boolean smoothScroll, Function1<? super Fragment, Unit> callback) {
        if (fragmentManager == null) {
            throw new IllegalStateException("Must call setup(...) before");
        }

        // An out-of-range page fails here with IndexOutOfBoundsException, before any field
        // changes.
        FragmentData fragmentData = fragmentDataList.get(page);
        String fragmentTag = fragmentData.getTag();

        // Selecting the page already shown skips the transaction but still runs the callback with
        // the current fragment.
        if (currentPage != page) {

            if (currentFragment != null) {
                // Stored under the old index, so this must run before currentPage is reassigned.
                Fragment.SavedState fragmentState = fragmentManager.saveFragmentInstanceState(currentFragment);
                fragmentDataList.get(currentPage).setSavedState(fragmentState);
            }

            currentPage = page;

            FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();
            Context context = getContext();
            ClassLoader classLoader = context.getClassLoader();
            // A fresh instance is created on every switch; earlier state reaches it only through
            // setInitialSavedState below.
            Fragment fragment = fragmentFactory.instantiate(classLoader, fragmentData.getClassName());
            currentFragment = fragment;

            // The stored state is applied only when smoothScroll is true; otherwise the page
            // starts without it.
            if (smoothScroll) {
                Fragment.SavedState savedState = fragmentData.getSavedState();
                if ((savedState != null)){
                    fragment.setInitialSavedState(savedState);
                }
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Needs a container id, which is why setup rejects a view without one. The tag lets
            // onRestoreInstanceState find this fragment again.
            transaction.replace(getId(), fragment, fragmentTag);
            transaction.setPrimaryNavigationFragment(fragment);
            transaction.commitAllowingStateLoss();
        }

        if (callback != null){
            if (currentFragment == null) {
                throw new NullPointerException();
            }
            callback.invoke(currentFragment);
        }
    }

    /**
     * Set fragment manager and pages.
     */
    public final void setup(FragmentManager fragmentManager, Bundle savedState, Class<? extends Fragment>... pages) {

        if (getId() == -1) {
            throw new IllegalStateException("FragmentHostLayout must have id");
        }

        this.fragmentManager = fragmentManager;

        // Only whether savedState is null matters. With a bundle, the list is expected from
        // onRestoreInstanceState, and navigateTo waits until then. Tags get a running index, so
        // pages A, B, A yield tags A_0, B_1 and A_2, using full class names.
        if (savedState == null) {
            fragmentDataList = new ArrayList<>();

            int pageNumber = 0;
            for (Class<? extends Fragment> page : pages) {
                fragmentDataList.add(new FragmentData(page.getName() + "_" + pageNumber++,
                        page.getName(),
                        null));
            }
        }
    }

    public final Fragment getCurrentFragment() {
        return currentFragment;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the parent's state, stored under "SUPER" by onSaveInstanceState.
            super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
            String key = "fragmentDataList";

            if (bundle.containsKey(key)) {
                ArrayList<FragmentData> bundleFragments = bundle.getParcelableArrayList(key);
                if (bundleFragments == null) {
                    throw new NullPointerException();
                }

                fragmentDataList = bundleFragments;
            }

            currentPage = bundle.getInt("currentPage", -1);

            // Reconnects to the fragment the manager restored, found by the tag used when it was
            // added. This is skipped if setup has not run yet.
            if ((currentPage != -1) && (fragmentManager != null)) {
                FragmentData fragmentData = fragmentDataList.get(currentPage);
                currentFragment = fragmentManager.findFragmentByTag(fragmentData.getTag());
            }

            // Replays a navigation that arrived while the list was missing, once a list is
            // present.
            if ((pendingNavigation != null) && (fragmentDataList != null)) {
                selectPage(pendingNavigation.getPage(), pendingNavigation.getSmoothScroll(),
                        pendingNavigation.getCallback());
                pendingNavigation = null;
            }

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Save the parent class's implementation
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putInt("currentPage", currentPage);

        // Omitted while null; onRestoreInstanceState then keeps whatever list it already has.
        if (fragmentDataList != null) {
            bundle.putParcelableArrayList("fragmentDataList", fragmentDataList);
        }

        return bundle;
    }

    /**
     * Change displaying page programmatically.
     */
    public final void navigateTo(int page, boolean smoothScroll, Function1<? super Fragment, Unit> callback) {
        // Without a manager this throws. With a manager but no list yet, the request is parked,
        // and a later call replaces an earlier parked one.
        if (fragmentManager != null) {
            if (fragmentDataList == null) {
                pendingNavigation = new PendingNavigation(page, smoothScroll, callback);
                return;
            }

            pendingNavigation = null;
            selectPage(page, smoothScroll, callback);
            return;
        }

        throw new IllegalStateException("Must call setup(...) before");
    }

    /**
     * Parcelable record for one page. savedState is its only mutable field, written each time the
     * page is left.
     */
    private static final class FragmentData implements Parcelable {
        private final String tag;
        private final String className;
        private Fragment.SavedState savedState;

        public FragmentData(String tag, String className, Fragment.SavedState savedState) {
            super();
            this.tag = tag;
            this.className = className;
            this.savedState = savedState;
        }

        public static final Creator CREATOR = new FragmentDataCreator();

        public final String getTag() {
            return tag;
        }

        public final String getClassName() {
            return className;
        }

        public final Fragment.SavedState getSavedState() {
            return savedState;
        }

        public final void setSavedState(Fragment.SavedState savedState) {
            this.savedState = savedState;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the read order in createFromParcel.
         */
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(tag);
            parcel.writeString(className);
            parcel.writeParcelable(savedState, flags);
        }

        public static final class FragmentDataCreator implements Creator {
            @Override
            public final FragmentData createFromParcel(Parcel in) {
                // Reads the two strings and then the state, in the order writeToParcel wrote them.
                return new FragmentData(in.readString(), in.readString(), (Fragment.SavedState) in
                        .readParcelable(FragmentData.class.getClassLoader()));
            }

            @Override
            public final FragmentData[] newArray(int size) {
                return new FragmentData[size];
            }
        }
    }

    /**
     * Arguments of one navigateTo call, held until the page list is restored.
     */
    private static final class PendingNavigation {

        private final int page;
        private final boolean smoothScroll;
        private final Function1<Fragment, Unit> callback;

        public PendingNavigation(int page,
                                 boolean smoothScroll,
                                 Function1<? super Fragment, Unit> callback) {
            super();
            this.page = page;
            this.smoothScroll = smoothScroll;
            this.callback = (Function1<Fragment, Unit>) callback;
        }

        public final int getPage() {
            return page;
        }

        public final boolean getSmoothScroll() {
            return smoothScroll;
        }

        public final Function1<Fragment, Unit> getCallback() {
            return callback;
        }
    }

}
