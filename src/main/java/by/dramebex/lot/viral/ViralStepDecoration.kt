package by.dramebex.lot.viral

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.RecyclerView
import bz.cyleria.libs.toDp
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * Connects enabled steps with a vertical bar 2dp wide, at x 11dp to 13dp, from 16dp below one
 * step's top to 16dp below the next step's top.
 */
class ViralStepDecoration : RecyclerView.ItemDecoration() {

    /**
     * Reused on every draw, so onDraw allocates nothing per frame.
     */
    private val dividerBounds = Rect()
    private val dividerPaint = Paint()
    private val dividerLeft = 11.toDp
    private val dividerRight = dividerLeft + 2.toDp
    private val dividerTopOffset = 16.toDp

    // Draws a connector line from each enabled step down to the next one, in the step's background color
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            // Every attached child must carry a TaggedValue tag holding a ViralStep, or this cast
            // throws.
            val data = (view.tag as TaggedValue).value as ViralStep
            if (data.enabled) {
                val next = parent.getChildAt(i + 1) ?: continue
                dividerBounds.set(
                    dividerLeft, view.top + dividerTopOffset,
                    dividerRight, next.top + dividerTopOffset
                )
                // Each step's icon must be a ColorDrawable. The bar takes the same color as the
                // circle behind that step.
                dividerPaint.color = (data.icon as ColorDrawable).color
                c.drawRect(dividerBounds, dividerPaint)
            }
        }
    }
}
