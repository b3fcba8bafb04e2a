/*
 * Holds the three lot flags for one view and turns them into the drawable-state attribute array
 * that the view merges into its own states. A setter that changes a flag asks the attached view to
 * refresh, and that refresh calls back into getLotCurrentStates. Each flag combination's array is
 * built once and kept in a static cache shared by all instances, so every view with those flags
 * receives the same array object, and callers must not modify it. attachLotView must run before
 * any setter changes a flag.
 */
package by.dramebex.ui.lotview;

import android.util.SparseArray;
import android.view.View;

import by.dramebex.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LotStateDelegate implements LotStateProvider {

    public static final Companion Companion = new Companion(null);
    /**
     * Holds at most eight entries, one per combination of the three flags, with keys 0 to 7.
     */
    private final static SparseArray<int[]> statesCache = new SparseArray();
    private View lotView;
    private boolean colored;
    private boolean promo;
    /**
     * Starts true, so a fresh delegate reports only state_btn_active.
     */
    private boolean btnActive = true;

    public static final SparseArray getStatesCache() {
        return statesCache;
    }

    public boolean getColored() {
        return this.colored;
    }

    public void setColored(boolean value) {
        // Setting the same value does nothing and needs no view; an actual change needs an
        // attached view.
        if (this.colored != value) {
            this.colored = value;
            View view = this.lotView;
            if (view != null) {
                view.refreshDrawableState();
            } else {
                // If no view is attached yet, a changing setter throws through Kotlin's
                // uninitialized-property helper instead of refreshing.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("view");
                throw null;
            }
        }
    }

    public boolean getPromo() {
        return this.promo;
    }

    public void setPromo(boolean value) {
        if (this.promo != value) {
            this.promo = value;
            View view = this.lotView;
            if (view != null) {
                view.refreshDrawableState();
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("view");
                throw null;
            }
        }
    }

    public boolean getBtnActive() {
        return this.btnActive;
    }

    public void setBtnActive(boolean v) {
        if (this.btnActive != v) {
            this.btnActive = v;
            View view = this.lotView;
            if (view != null) {
                view.refreshDrawableState();
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("view");
                throw null;
            }
        }
    }

    public int[] getLotCurrentStates() {
        // Reads the flags through the getters and passes them to the shared, cached computation.
        return Companion.getStates(Companion, getColored(), getPromo(), getBtnActive());
    }

    public void attachLotView(View lotView) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(lotView, "lotView");
        this.lotView = lotView;
        // Refreshing right away makes the view pick up the current flags without waiting for a
        // setter.
        lotView.refreshDrawableState();
    }

    public static final class Companion {
        private Companion() {
        }

        public static final int[] getStates(Companion companion, boolean colored, boolean promo, boolean btnActive) {
            return companion.computeStates(colored, promo, btnActive);
        }

        private final int[] computeStates(boolean colored, boolean promo, boolean btnActive) {
            // Each flag combination gets its own bit in the cache key
            int key = (colored ? 1 : 0) + (promo ? 2 : 0) + (btnActive ? 4 : 0);
            // Example: colored true, promo false and btnActive true give key 1 + 4 = 5, whose
            // array is [state_colored, state_btn_active] in ALL_STATES order.
            SparseArray statesCache = LotStateDelegate.getStatesCache();
            int[] cached = (int[]) statesCache.get(key);
            if (cached == null) {
                int[] allStates = LotStateProvider.STATES.getAllStates();
                Collection result = new ArrayList();
                for (int state : allStates) {
                    boolean isActive;
                    switch (state) {
                        case R.attr.state_colored:
                            isActive = colored;
                            break;
                        case R.attr.state_promo:
                            isActive = promo;
                            break;
                        case R.attr.state_btn_active:
                            isActive = btnActive;
                            break;
                        default:
                            // Reached only if ALL_STATES gains an attribute that has no case here.
                            // A new lot state needs both a case and its own key bit.
                            throw new IllegalStateException(("Unhandled lot state: " + state).toString());
                    }
                    if (isActive) {
                        result.add(state);
                    }
                }

                // Copies the boxed list into an int array of exactly the active count, which
                // ranges from 0 entries for key 0 to 3 entries for key 7.
                cached = new int[result.size()];
                Iterator iterator = ((Iterable) result).iterator();
                int stateIndex = 0;
                while (iterator.hasNext()) {
                    int i = stateIndex;
                    stateIndex += 1;
                    cached[i] = ((Number) iterator.next()).intValue();
                }
                // Later calls with the same key return this very array.
                statesCache.put(key, cached);
            }
            return cached;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
