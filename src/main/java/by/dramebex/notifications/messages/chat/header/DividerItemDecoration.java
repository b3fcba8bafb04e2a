/*
 * Draws a horizontal divider under the list rows that a subclass selects through shouldDivide, and
 * reserves matching space below them. getItemOffsets and onDraw both ask shouldDivide, so each
 * chosen row gets its gap and its line in the same place.
 */
package by.dramebex.notifications.messages.chat.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.math.MathKt;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final Rect bounds;
    private int rightMargin;
    private int leftMargin;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
        this.bounds = new Rect();
    }

    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // save and restore bracket the padding clip, so the clip does not carry over into later
        // drawing on the canvas.
        canvas.save();

        int top;
        int bottom;
        int size;
        int left;
        int right;

        // With clipToPadding set, the divider spans only the padded width and is clipped to the
        // padded area. Otherwise it spans the full width of the list.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        size = parent.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = parent.getChildAt(i);
            if (shouldDivide(parent, child)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The divider sits at the bottom of the row's decorated bounds and follows the
                // row's translation. For example, bottom 200 with translationY 10.4 gives 210, and
                // a 2-pixel divider then gets top 208, inside the gap that getItemOffsets
                // reserved.
                bottom = bounds.bottom + MathKt.roundToInt(child.getTranslationY());
                top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left + leftMargin, top, right - rightMargin, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }


    public DividerItemDecoration(Context context) {
        this(requireDivider(context));
    }

    private static Drawable requireDivider(Context context) {
        Drawable drawable = DividerHelper.getDividerDrawable(context);
        // A theme without a divider drawable makes this constructor throw rather than keep a null
        // divider.
        if (drawable == null) {
            throw new NullPointerException();
        }
        return drawable;
    }

    // Base version is not meant to be called; it always throws.
    public boolean shouldDivide(RecyclerView parent, View child) {
        throw null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldDivide(parent, view)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
