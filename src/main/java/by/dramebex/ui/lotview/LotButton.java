/*
 * Material button whose drawable state also carries the three lot states (colored, promo, btn
 * active), so selectors in its background or text colors can react to them. The flag getters and
 * setters forward to a LotStateDelegate, which refreshes the drawable state when a flag changes.
 * onCreateDrawableState then merges the delegate's current states into the framework's states.
 */
package by.dramebex.ui.lotview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;

public class LotButton extends MaterialButton implements LotStateProvider {

    /**
     * Set only after the superclass constructor returns, so it is null during any drawable-state
     * callback made from that constructor.
     */
    private final LotStateDelegate stateDelegate = new LotStateDelegate();

    public LotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        // The field initializers have run by this point, so the delegate exists and the refresh it
        // triggers already uses the lot states.
        attachLotView(this);
    }

    public boolean getColored() {
        return stateDelegate.getColored();
    }

    public void setColored(boolean value) {
        stateDelegate.setColored(value);
    }

    public boolean getPromo() {
        return stateDelegate.getPromo();
    }

    public void setPromo(boolean value) {
        stateDelegate.setPromo(value);
    }

    public boolean getBtnActive() {
        return stateDelegate.getBtnActive();
    }

    public void setBtnActive(boolean value) {
        stateDelegate.setBtnActive(value);
    }

    public int[] getLotCurrentStates() {
        return stateDelegate.getLotCurrentStates();
    }

    public void attachLotView(View lotView) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(lotView, "lotView");
        stateDelegate.attachLotView(lotView);
    }

    // Still false while the superclass constructor runs, before the delegate exists.
    private boolean lotStatesEnabled = true;

    /**
     * mergeDrawableStates writes the lot states into the spare trailing slots of state and returns
     * that same array.
     */
    public static final int[] mergeStates(int[] state, int[] lotState) {
        return Button.mergeDrawableStates(state, lotState);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves three extra slots, the full lot-state count, so the merge has room even with
        // every flag on.
        int[] state = super.onCreateDrawableState(extraSpace + LotStateProvider.STATES.getAllStates().length);
        int[] lotState;
        if (lotStatesEnabled) {
            lotState = getLotCurrentStates();
        } else {
            // The fallback matches a fresh delegate: btnActive is true and colored and promo are
            // false, which also yields only state_btn_active.
            lotState = LotStateProvider.STATES.getBtnActiveStates();
        }
        return mergeStates(state, lotState);
    }

}
