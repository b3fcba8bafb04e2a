/*
 * Clips the image to a rounded rectangle, then strokes a 1dp outline over it in the placeholder
 * colour. onSizeChanged rebuilds both the clip path and the stroke rectangle from the new size.
 * draw only reuses them, so correct drawing depends on a size having been set.
 */
package by.dramebex.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import by.dramebex.app.R

/**
 * Image with rounded corners (R.dimen.corners) and a thin placeholder-coloured stroke around it.
 */
class StrokeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private val cornerSize = resources.getDimension(R.dimen.corners)
    private val clipPath = Path()
    private val strokeRect = RectF()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // One pixel per dp, so the outline is 1dp wide; for example, it is 3px at density 3.
        strokeWidth = resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.image_placeholder)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        strokeRect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(strokeRect, cornerSize, cornerSize, Path.Direction.CW)
        // The stroke is centred on its line, so it is drawn half its width inside the edge.
        strokeRect.inset(strokePaint.strokeWidth / 2, strokePaint.strokeWidth / 2)
    }

    override fun draw(canvas: Canvas) {
        val n = canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(n)
        // The clip is restored before stroking, so the outline is not trimmed by the clip path.
        canvas.drawRoundRect(strokeRect, cornerSize, cornerSize, strokePaint)
    }
}
