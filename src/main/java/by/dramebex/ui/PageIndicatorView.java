/*
 * Draws a row of pill-shaped page dots that follow a ViewPager: the active dot is stretched to 3.3
 * times its height and coloured with the accent colour, and the others are circles in the inactive
 * colour. setViewPager reads the page count and current page, then registers a scroll listener. On
 * each scroll callback the listener updates the current page and fraction, which triggers a
 * redraw. draw interpolates width and colour so that the dots morph smoothly between the two
 * states. onMeasure gives the view a 6dp content height when the height is wrap-content.
 */
package by.dramebex.ui;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import by.dramebex.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PageIndicatorView extends View {
    /**
     * Three dots are drawn until setViewPager supplies the real count.
     */
    private int pageCount = 3;
    private final Rect bounds;
    private final int dotSpacing;
    /**
     * Scroll progress from the current page toward its neighbour; 0 means exactly on the page.
     */
    private float fraction;
    private int currentPage;

    private final ArgbEvaluator colorEvaluator;
    private final FloatEvaluator floatEvaluator;
    private final int colorInactive;
    private final int colorActive;

    private final Paint paint;

    private final ViewPager.SimpleOnPageChangeListener pageListener;

    public Map<Integer,View> pageViews;

    private final void setFraction(float fraction) {
        this.fraction = fraction;
        invalidate();
    }

    /**
     * The adapter must be set before this call, or the not-null check throws; the page count is
     * read only once here.
     */
    public final void setViewPager(ViewPager viewPager) {
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        PagerAdapter adapter = viewPager.getAdapter();
        Intrinsics.checkNotNull(adapter);
        this.pageCount = adapter.getCount();
        this.currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this.pageListener);
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.draw(canvas);
        // With fewer than two pages nothing is drawn beyond the base View.
        if (this.pageCount < 2) {
            return;
        }

        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int selectedDotCount = pageCount;
        int dotDistancesSpace = (selectedDotCount - 1) * dotSpacing;
        int w = (int) (height * 3.3F);
        // Total width = gaps + one stretched dot + (n-1) circles; e.g. height 6, spacing 8, n 3: w
        // = 19, width = 16 + 19 + 12 = 47.
        bounds.set(0, 0, dotDistancesSpace + w + (selectedDotCount - 1) * height, height);
        // Starts half the row width left of the view centre, so the row is centred.
        float curX = ((float) getWidth()) * 1 / 2 - bounds.centerX();
        float curY = ((float) getPaddingTop()) * 1;
        float dotSize = height;
        for (int i = 0; i < selectedDotCount; i += 1) {
            // How far this dot is stretched towards the active width and color
            float f = 0;
            // E.g. currentPage 1 and fraction 0.25: dot 1 gets f 0.75, dot 2 gets 0.25, and the
            // other dots get 0.
            if (i == currentPage) {
                f = 1.0F - Math.abs(fraction);
            } else if (fraction < 0 && i == currentPage - 1) {
                f = -fraction;
            } else if (fraction > 0 && i == currentPage + 1) {
                f = fraction;
            }
            // The width runs linearly from height (a circle) at f 0 to w at f 1.
            Float curW = this.floatEvaluator.evaluate(f, height, w);
            this.paint.setColor((Integer) this.colorEvaluator.evaluate((f), colorInactive, this.colorActive));
            canvas.drawRoundRect(curX, curY, curX + (float) curW, curY + dotSize, dotSize / 0.5F, dotSize / 0.5F, this.paint);
            // Advances by the width just drawn, so the stretched dot pushes the later dots right.
            curX += dotSpacing + (float) curW;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only wrap-content style bounds are replaced, with 6dp plus padding; exact and
        // unspecified specs pass through.
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            int preferredHeight = (int) (getResources().getDisplayMetrics().density * 6) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pageViews = new LinkedHashMap<>();

        this.bounds = new Rect();
        this.dotSpacing = (int) (8 * getResources().getDisplayMetrics().density);
        ArgbEvaluator evaluator = ArgbEvaluator.getInstance();
        Intrinsics.checkNotNullExpressionValue(evaluator, "getInstance()");
        this.colorEvaluator = evaluator;
        this.colorInactive = -3355444;
        this.colorActive = getResources().getColor(R.color.colorAccent);
        this.floatEvaluator = new FloatEvaluator();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded dot edges.
        this.paint = new Paint(1);
        this.pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll, and positionOffset is how far
                // the next page has moved in.
                currentPage = position;
                setFraction(positionOffset);
                invalidate();
            }
        };
    }

    public /* synthetic */ PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 replaces attrs with null, and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and uses a default style of 0.
        this(context, attrs, 0, 4, null);
    }

}
