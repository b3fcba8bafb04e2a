/*
 * Fills the text with a horizontal gradient by putting a LinearGradient shader on the text paint.
 * The gradient spans from x 0 to the view's current width, so it stretches across the whole view.
 */
package by.dramebex.karma

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import by.dramebex.app.R

/**
 * Text painted with a left-to-right gradient from the accent to the karma colour.
 */
class GradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The gradient's end point is the width, so the shader is rebuilt on every size change rather
     * than once in the constructor.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        paint.shader = LinearGradient(
            0f, 0f, w.toFloat(), 0f,
            ContextCompat.getColor(context, R.color.colorAccent),
            ContextCompat.getColor(context, R.color.karma_accent),
            Shader.TileMode.CLAMP
        )
    }
}
