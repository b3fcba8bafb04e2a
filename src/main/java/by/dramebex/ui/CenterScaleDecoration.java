/*
 * Each draw pass measures how far every visible child's center lies from the RecyclerView's
 * horizontal midpoint, as a fraction of that child's width capped at 1. That fraction interpolates
 * elevation from 8dp down to 0 and scale from 1 down to 0.86, so the centered child is raised and
 * full size.
 */
package by.dramebex.ui;

import android.animation.FloatEvaluator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lowers the elevation and scale of children the farther they are from the horizontal center.
 */
final class CenterScaleDecoration extends RecyclerView.ItemDecoration {
    private final FloatEvaluator evaluator = new FloatEvaluator();
    private float maxElevation;

    public CenterScaleDecoration() {
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(c, "c");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(state, "state");
        int midpoint = parent.getWidth() / 2;
        // Zero marks the value as not yet loaded; density comes from the parent's resources, so it
        // is read on the first draw.
        if (this.maxElevation == 0.0f) {
            Resources resources = parent.getResources();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) resources, "parent.resources");
            this.maxElevation = resources.getDisplayMetrics().density * 8.0f;
        }
        int i = 0;
        int childCount = parent.getChildCount();
        while (i < childCount) {
            View v = parent.getChildAt(i);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) v, "v");
            int childCenter = v.getLeft() + (v.getWidth() / 2);
            int effectiveWidth = v.getWidth();
            // Example: a parent 1000 px wide puts the midpoint at 500; a 400 px child centered at
            // 700 gives 200 / 400 = 0.5, so elevation is 4 × density and scale is 0.93. A child
            // one full width or more away gets fraction 1.
            float fraction = Math.min(1.0f, (((float) (Math.max(midpoint, childCenter) - Math.min(midpoint, childCenter))) * 1.0f) / ((float) effectiveWidth));
            Object evaluate = this.evaluator.evaluate(fraction, Float.valueOf(this.maxElevation), Float.valueOf(0.0f));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(evaluate, "evaluator.evaluate(fraction, maxElevation, 0f)");
            v.setElevation(((Number) evaluate).floatValue());
            Object evaluate2 = this.evaluator.evaluate(fraction, Float.valueOf(1.0f), Float.valueOf(0.86f));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(evaluate2, "scale");
            v.setScaleX(((Number) evaluate2).floatValue());
            v.setScaleY(((Number) evaluate2).floatValue());
            i++;
        }
    }
}
