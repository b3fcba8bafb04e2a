/*
 * Draws a row of count equal rounded segments separated by 4dp gaps, and fills them from a
 * fractional progress in which each whole unit fills one segment. Setters store a value and
 * invalidate only when it changes, and draw recomputes the layout from the current size on every
 * frame. In edit mode it shows four segments, the first full and the second 30% filled.
 */
package by.dramebex.stories;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StoriesProgress extends View {

	public Map<Integer, View> viewCache;

	public StoriesProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewCache = new LinkedHashMap<>();
		if (isInEditMode()) {
			setCount(4);
			setProgress(1.3f);
		}
	}

	// Bits of mask mark the arguments that take their default values.
	public StoriesProgress(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
		this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
	}

	public StoriesProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}
	private final float segmentGap = getResources().getDisplayMetrics().density * 4;
	private final int activeColor = -1998595112; //0x88DFDBD8;
	private final int inactiveColor = -1250068;//0xFFECECEC;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count = 1;
	private float progress; // [0..n)
	private final RectF rect = new RectF();

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Half the height as radius gives pill-shaped ends.
		float radius = (getHeight() / 2f);
		// The width left after count - 1 gaps is split evenly; for width 316, gap 8 and count 4
		// this is (316 - 24) / 4 = 73.
		float size = (getWidth() - (count - 1) * segmentGap) / count;
		float progress = this.progress;
		rect.set(0f, 0f, size, getHeight());
		int c = count;
		for (int i = 0; i < c; i++) {
			paint.setColor(activeColor);
			canvas.drawRoundRect(rect, radius, radius, paint);
			// Each segment consumes one unit of this local copy. With 1.3 the first segment is
			// filled to size, the second to 0.3 × size, and later ones get no fill because
			// progress is then -0.7.
			if (progress > 0f) { //do not draw empty segment
				float part = Math.min(size, size * progress);
				rect.right = rect.left + part;
				progress -= 1f;
				paint.setColor(inactiveColor);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			// Restore the full width before shifting, since the fill shortened rect.
			rect.right = rect.left + size;
			rect.offset(segmentGap + size, 0f);
		}
	}

	public final int getCount() {
		return this.count;
	}

	public final float getProgress() {
		return this.progress;
	}

	public final void setCount(int value) {
		if (this.count != value) {
			this.count = value;
			invalidate();
		}
	}

	public final void setProgress(float value) {
		if (this.progress != value) {
			this.progress = value;
			invalidate();
		}
	}
}
