/*
 * Draws a text string as the view's image through a TextDrawable. The text is drawn at a size
 * equal to the drawable's height, in a color blended from startColor to endColor by
 * animatedFraction. onMeasure gives the view exactly the text's measured width at the height it is
 * offered, so changing the text requests layout while changing the fraction only redraws. The
 * styled attributes read in init set the initial text, font and start color. The nested transition
 * animates animatedFraction between captured states.
 */
package by.dramebex.karma.purchases.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import k1.Transition
import k1.TransitionValues
import p8.ArgbEvaluatorCompat
import resources.Styleables
import utils.themeColor

class TextImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val textDrawable: TextDrawable = TextDrawable()

    /**
     * At 0 the text draws in startColor and at 1 in endColor; in between the two are blended by
     * ARGB.
     */
    var animatedFraction: Float = 0f
        set(value) {
            if (value != field) {
                field = value
                textDrawable.invalidateSelf()
            }
        }
    /**
     * Requests layout because the measured width depends on the text.
     */
    var text: String = ""
        set(value) {
            if (value != field) {
                field = value
                requestLayout()
            }
        }
    var startColor = themeColor(context, android.R.attr.textColorPrimary)
    /**
     * Overwritten in init with startColor, so the fraction has no visible effect until setColors
     * gives a different end color.
     */
    var endColor = Color.RED

    private val colorEvaluator: ArgbEvaluatorCompat = ArgbEvaluatorCompat.getInstance()

    init {
        val a = context.obtainStyledAttributes(
                attrs, Styleables.TextImageView, 0, 0
        )
        try {
            // A missing text attribute leaves the text empty, which measures to zero width.
            text = a.getString(1) ?: ""
            val fontFamily = a.getString(2)
            if (fontFamily != null) {
                textDrawable.paint.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
            }
            startColor = a.getColor(0, startColor)
            endColor = startColor
        } finally {
            a.recycle()
        }
        setImageDrawable(textDrawable)
    }

    /**
     * paint sets both colors first, so an explicit start or end color overrides it. For example,
     * setColors(paint = BLACK, endColor = WHITE) fades from black to white.
     */
    fun setColors(paint: Int? = null, startColor: Int? = null, endColor: Int? = null) {
        if (paint != null) {
            this.startColor = paint
            this.endColor = paint
        }
        if (startColor != null) {
            this.startColor = startColor
        }
        if (endColor != null) {
            this.endColor = endColor
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val paint = textDrawable.paint
        // The text size equals the offered height, so a 40px spec draws 40px text and measures its
        // width at that size.
        paint.textSize = height.toFloat()
        val width = paint
                .measureText(text)
                .toInt()
        // Forces the width to the text width while passing the height spec through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    class TextImageViewTransition : Transition() {

        companion object {
            private const val FRACTION_KEY = "TextImageView:FRACTION_KEY"
        }

        init {
            e(TextImageView::class.java)
        }

        private fun captureValues(transitionValues: TransitionValues) {
            (transitionValues.view as? TextImageView)?.let {
                transitionValues.values[FRACTION_KEY] = it.animatedFraction
            }
        }

        override fun l(transitionValues: TransitionValues) {
            captureValues(transitionValues)
        }

        override fun o(transitionValues: TransitionValues) {
            captureValues(transitionValues)
        }

        override fun createAnimator(
                sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?
        ): Animator? {
            if (startValues == null || endValues == null) return null

            val startFraction = startValues.values[FRACTION_KEY] ?: return null
            val endFraction = endValues.values[FRACTION_KEY] ?: return null

            // Equal fractions produce no animator, so views whose fraction did not change are
            // skipped.
            if (startFraction == endFraction) return null

            val animator = ObjectAnimator.ofFloat(startFraction as Float, endFraction as Float)

            animator.addUpdateListener { valueAnimator ->
                val fraction = valueAnimator.animatedValue as Float
                (endValues.view as TextImageView).animatedFraction = fraction
            }

            return animator
        }
    }

    // Interpolated between the start and end color by the animated fraction
    private val color: Int
        get() = colorEvaluator.evaluate(animatedFraction, startColor, endColor) as Int


    /**
     * Lets PurchaseView set the typeface and strike-through. draw overwrites color, alpha and text
     * size on every call, so only other paint settings persist.
     */
    val textPaint: Paint
        get() = textDrawable.paint

    // Draws the text with a size equal to the drawable's height
    inner class TextDrawable : Drawable() {
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.LEFT
            isSubpixelText = true
        }

        /**
         * Combined with the color's own alpha in draw rather than replacing it.
         */
        private var drawableAlpha: Int = 255

        override fun draw(canvas: Canvas) {
            paint.color = color
            // Scales the color alpha by the drawable alpha. For example, 255 × 128 / 255 gives
            // 128.
            paint.alpha = Color.alpha(color) * drawableAlpha / 255
            paint.textSize = bounds.height().toFloat()
            // Places the baseline at 0.9 of the height, so 40px bounds give a baseline at 36px and
            // leave the bottom tenth below it.
            canvas.drawText(text, 0F, paint.textSize * 0.9F, paint)
        }

        override fun setAlpha(alpha: Int) {
            drawableAlpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(filter: ColorFilter?) {
            paint.colorFilter = filter
            invalidateSelf()
        }

        /**
         * Reported as translucent because the text covers only part of the bounds.
         */
        @Suppress("DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSLUCENT

    }
}
