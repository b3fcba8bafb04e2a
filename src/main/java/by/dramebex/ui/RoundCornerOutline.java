/*
 * Clips a view to a rounded rectangle covering its full bounds. The radius comes from the corners
 * dimension, is read once and is then reused for every view sharing this provider.
 */
package by.dramebex.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import by.dramebex.app.R;

public final class RoundCornerOutline extends ViewOutlineProvider {
    private float cornerRadius;

    RoundCornerOutline() {
    }

    @Override
    public void getOutline(View view, Outline outline) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(outline, "outline");
        // Zero means not loaded yet; if the corners dimension itself resolved to 0, it would be
        // reread on each call.
        if (this.cornerRadius == 0.0f) {
            this.cornerRadius = view.getResources().getDimension(R.dimen.corners);
        }
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.cornerRadius);
    }
}
