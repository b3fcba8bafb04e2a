/*
 * Supplies one shared outline provider that clips a view to a rounded rectangle covering its full
 * width and height, with the corner radius taken from a dimension resource.
 */
package by.dramebex.reviews.list;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import by.dramebex.app.R;

public final class CornerOutline {

    private static final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {

        // Zero means not yet loaded, so a resource value of zero is looked up again on each call.
        private float radius;

        @Override
        public void getOutline(View view, Outline outline) {
            // The radius is read from resources on first use.
            if (radius == 0.0F) {
                radius = view.getResources().getDimension(R.dimen.corners_half);
            }
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    };

    public static final ViewOutlineProvider getOutlineProvider() {
        return outlineProvider;
    }
}
