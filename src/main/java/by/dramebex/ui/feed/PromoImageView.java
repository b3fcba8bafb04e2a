/*
 * Image view that clips its content to a path rounding only the bottom-left corner, then outlines
 * that path with a stroke. The radius comes from the first StrokeImageView attribute and falls
 * back to R.dimen.corners. onSizeChanged rebuilds the path from it, and draw clips, draws the
 * image, restores the canvas and strokes the path.
 */
package by.dramebex.ui.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import by.dramebex.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import runtime.DefaultConstructorMarker;

import resources.StyleIds;

public final class PromoImageView extends AppCompatImageView {

	public PromoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewCache = new LinkedHashMap<>();
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		TypedArray attributes = context.obtainStyledAttributes(attrs, StyleIds.StrokeImageView, 0, 0);
		try {
			// cornerSize already holds the dimension default here, because field initializers run
			// before this constructor body.
			setCornerSize(attributes.getDimension(0, cornerSize));
		} finally {
			attributes.recycle();
		}
	}

	// Bits of mask mark the arguments that take their default values.
	public PromoImageView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
		this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
	}

	public PromoImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}
	public Map<Integer, View> viewCache;
	/**
	 * One density-independent pixel, in screen pixels.
	 */
	private float strokeWidth = getResources().getDisplayMetrics().density * 1;
	private float cornerSize = getResources().getDimension(R.dimen.corners);
	private int strokeColor = getResources().getColor(R.color.image_placeholder);
	private final Path clipPath = new Path();
	private final Paint strokePaint;

	@Override
	public void draw(Canvas canvas) {
		// Save and restore so the clip applies only to the image, not to the stroke drawn after
		// it.
		int n = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(n);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		// The stroke is centred on the path, so along the left and bottom edges only its inner
		// half lies within the view's bounds.
		canvas.drawPath(clipPath, strokePaint);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Reset drops the shape built for the previous size. For a 100×40 view the rect below
		// spans (0,-40) to (200,40), which puts every corner except the bottom-left one outside
		// the view.
		clipPath.reset();
		// Only the bottom-left corner of this rectangle lies inside the view, so only that corner is rounded.
		clipPath.addRoundRect(0f, getHeight() * -1f, getWidth() * 2f, getHeight() * 1f, cornerSize, cornerSize, Path.Direction.CW);
	}

	public final float getCornerSize() {
		return this.cornerSize;
	}

	public final int getStrokeColor() {
		return this.strokeColor;
	}

	public final float getStrokeWidth() {
		return this.strokeWidth;
	}

	/**
	 * This takes effect only when onSizeChanged next rebuilds clipPath.
	 */
	public final void setCornerSize(float value) {
		this.cornerSize = value;
	}

	public final void setStrokeColor(int value) {
		this.strokeColor = value;
	}

	public final void setStrokeWidth(float value) {
		this.strokeWidth = value;
	}
}
