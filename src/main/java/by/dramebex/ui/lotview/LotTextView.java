/*
 * Text view version of the lot-state view. The three flags are kept in a LotStateDelegate, a flag
 * change refreshes the drawable state, and onCreateDrawableState merges the delegate's current
 * states into the framework's states so color and drawable selectors can match them. All three
 * constructors end in the two-argument one, which attaches the view to its delegate.
 */
package by.dramebex.ui.lotview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LotTextView extends AppCompatTextView implements LotStateProvider {

    /**
     * Null during any drawable-state callback made while the superclass constructor runs, because
     * field initializers run only after that constructor returns.
     */
    private final LotStateDelegate stateDelegate = new LotStateDelegate();

    /**
     * Kotlin default-argument form: bit 2 of mask replaces attrs with null, and the marker is
     * ignored.
     */
    public LotTextView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    public LotTextView(Context context, AttributeSet attrs) {
        // attrs may be null here, unlike in LotButton, which rejects a null attrs.
        super(context, attrs);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        attachLotView(this);
    }

    public LotTextView(Context context) {
        // Mask 2 with a null marker, so the view is built with no attributes.
        this(context, null, 2, null);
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

    public static final int[] mergeStates(int[] state, int[] lotState) {
        return TextView.mergeDrawableStates(state, lotState);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Three spare slots fit every lot state, so the merge never runs out of room.
        int[] state = super.onCreateDrawableState(extraSpace + LotStateProvider.STATES.getAllStates().length);
        int[] lotState;
        if (lotStatesEnabled) {
            lotState = getLotCurrentStates();
        } else {
            // Matches what a fresh delegate reports, since only btnActive starts true.
            lotState = LotStateProvider.STATES.getBtnActiveStates();
        }
        return mergeStates(state, lotState);
    }

}
