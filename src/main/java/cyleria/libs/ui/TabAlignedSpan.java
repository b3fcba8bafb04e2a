/*
 * Span for a line holding exactly one tab, as tabAlignLine enforces. Text before the tab is drawn
 * at the span's start, and text after it is drawn flush with the canvas's right edge. getSize
 * reports the summed width of all the characters.
 */
package cyleria.libs.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import kotlin.NotImplementedError;
import kotlin.collections.ArraysKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

final class TabAlignedSpan extends DynamicDrawableSpan {
    @Override
    public void draw(Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     Paint paint) {
        CharSequence t0 = TextUtils.substring(text, start, end);
        // Tab position within the whole text. For "Total", tab, "42" starting at 0, it is 5, so
        // 0..5 is drawn on the left and 6..8 on the right; the tab itself is not drawn.
        int t = start + StringsKt.indexOf(t0, '\t', 0, false);
        float baseY = (float) y;
        canvas.drawText(text, start, t, x, baseY, paint);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, t + 1, end, (float) canvas.getWidth(), baseY, paint);
        // The paint is shared with the rest of the layout, so its original alignment is restored.
        paint.setTextAlign(align);
    }

    @Override
    public Drawable getDrawable() {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float[] widths = new float[end - start];
        paint.getTextWidths(text, start, end, widths);
        // Sum of per-character advances, tab included, rounded. fm is not touched, so the span
        // leaves line metrics as they are.
        return MathKt.roundToInt(ArraysKt.sum(widths));
    }

    TabAlignedSpan() {
    }
}
