/*
 * Decides, for a stream of touch events, whether the pointer has moved far enough from where it
 * went down, and at the wanted angle, to count as a swipe. It keeps a copy of the latest down
 * event and measures each move event against it.
 */
package by.dramebex.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class SwipeDetector {

    private final Context context;
    private final int direction;
    private MotionEvent downEvent;
    private double angleThreshold;

    /**
     * @param context   Context to obtain scaled gesture threshold values
     * @param direction 1 - swipes at most 60 degrees off the horizontal axis,
     *                  any other value - swipes at least 60 degrees off it
     */
    public SwipeDetector(Context context, int direction) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.direction = direction;
        this.angleThreshold = Math.PI / 3;
    }

    public final boolean isSwipe(MotionEvent e) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(e, "e");
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // obtain makes a copy because the framework may reuse the passed event after dispatch.
            downEvent = MotionEvent.obtain(e);
        }
        MotionEvent down = downEvent;
        if (down == null)
            return false;
        // Down, up and every other non-move action return false, even right after a down event has
        // been stored.
        if (action != MotionEvent.ACTION_MOVE)
            return false;

        // The deltas are rounded to whole pixels and made absolute, so the atan2 angle lies
        // between 0 and π/2 whatever the direction of the swipe.
        double dx = Math.abs((float) Math.rint(e.getX() - down.getX()));
        double dy = Math.abs((float) Math.rint(e.getY() - down.getY()));
        double swipeDistance = Math.sqrt(dx * dx + dy * dy);

        // Touch slop is in pixels scaled to the screen density, and the distance must strictly
        // exceed it.
        boolean isMinDistanceWellEnough = swipeDistance > ViewConfiguration.get(context).getScaledTouchSlop();
        // Example with direction 1: dx 30 and dy 10 give about 31.6 px at about 18 degrees, which
        // is under the 60-degree threshold, so this counts as a swipe once 31.6 px beats the slop.
        // dx 10 and dy 30 give about 72 degrees and fail.
        boolean angleEnough = direction == 1
                ? Math.atan2(dy, dx) <= angleThreshold
                : Math.atan2(dy, dx) >= angleThreshold;

        return isMinDistanceWellEnough && angleEnough;
    }

}
