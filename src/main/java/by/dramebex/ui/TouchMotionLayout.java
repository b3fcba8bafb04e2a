/*
 * Flips between MotionLayout's start and end states on a single tap, detected by a gesture
 * detector fed from onTouchEvent. After each flip, every touch event is refused for 300 ms. Each
 * event first goes to the optional touch handler: false drops the event, while true, null or no
 * handler passes it to the gesture detector and then to MotionLayout's own touch handling.
 */
package by.dramebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.view.GestureDetectorCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Custom MotionLayout that switches between its start and end states on a single tap
 * and lets an optional touch handler decide whether a touch event is processed.
 */
public final class TouchMotionLayout extends MotionLayout {
    private final GestureDetectorCompat gestureDetector;

    /**
     * Set by toggleOnTap and cleared by a runnable posted 300 ms later; while true, onTouchEvent
     * refuses every event.
     */
    private boolean tapHandled;

    private Function1<? super MotionEvent, Boolean> touchHandler;

    public TouchMotionLayout(Context context) {
        this(context, null, 0);
    }

    public TouchMotionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchMotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // gestureListener is declared further down, but field initialisers run right after
        // super(...) and before this line, so it is already set here.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    public final void toggleOnTap() {
        tapHandled = true;
        // The start state leads to the end state; any other state, including one mid-transition,
        // leads back to start.
        if (getCurrentState() == getStartState())
            transitionToState(getEndState());
        else
            transitionToState(getStartState());

        postDelayed(new Runnable() {
            @Override
            public final void run() {
                tapHandled = false;
            }
        }, 300);
    }

    /**
     * Goes back to the start state, as back does on the expanded layout.
     */
    public final void resetMotion() {
        transitionToStart();
    }

    public final Function1<MotionEvent, Boolean> getTouchHandler() {
        return (Function1<MotionEvent, Boolean>) touchHandler;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");

        // Refusing an ACTION_DOWN also means the rest of that gesture is not delivered to this
        // view.
        if (tapHandled) return false;

        boolean handle;
        Function1<? super MotionEvent, Boolean> touchHandler = this.touchHandler;
        if (touchHandler != null) {
            Boolean result = touchHandler.invoke(event);
            // A null answer from the handler counts as permission to handle the event.
            handle = result != null ? result : true;
        }
        else handle = true;

        // The gesture detector sees the event before MotionLayout does, and the value returned is
        // MotionLayout's own result.
        return handle && (new Function0<Boolean>() {
            @Override
            public final Boolean invoke() {
                gestureDetector.onTouchEvent(event);

                return TouchMotionLayout.super.onTouchEvent(event);
            }
        }).invoke();
    }

    public final void setTouchHandler(Function1<? super MotionEvent, Boolean> touchHandler) {
        this.touchHandler = touchHandler;
    }

    private final GestureListener gestureListener = new GestureListener();

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Intrinsics.checkParameterIsNotNull(e, "e");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap-up fires as the finger lifts, without waiting for the double-tap timeout that a
            // confirmed single tap would need.
            toggleOnTap();
            return true;
        }
    }
}
