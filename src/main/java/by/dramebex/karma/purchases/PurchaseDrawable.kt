/*
 * Draws a fixed-size purchase card: a large value, a title and a unit-price line, plus, when
 * animated, a two-colour horizontal gradient band with banner and percent text over it. Each
 * element's position is interpolated between a Min and a Max value by one shared fraction. For the
 * animated parts, size and colour are interpolated the same way. The currentFraction setter stores
 * that fraction and invalidates, so the next draw uses it, and PurchaseTransition drives it. The
 * text setters and setAnimated only store values and do not redraw.
 */
package by.dramebex.karma.purchases

import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import by.dramebex.app.R
import bz.cyleria.libs.getString2
import bz.cyleria.libs.toDpF

class PurchaseDrawable(
        private val width: Int,
        maxKarma: Int,
        private val height: Int,
        private val padding: Int
) : Drawable() {

    /**
     * Picks the layout in draw. When false, the value and title are pushed down by drawOffset and
     * only the plain unit line is drawn.
     */
    private var animated = false

    /**
     * Animation progress: 0 puts every element at its Min value and 1 at its Max. FloatEvaluator
     * computes start + fraction * (end - start) without clamping, so values outside 0..1
     * extrapolate.
     */
    private var fraction = 0F
    private var floatEvaluator = FloatEvaluator()
    private var argbEvaluator = ArgbEvaluator()

    private var valueText = "36"
    private val valueSize = 36
    /**
     * At fraction 0 the value baseline sits at half the height above the padding, plus the text
     * size and 5 more. At fraction 1 it moves to valueYMax, measured from the top.
     */
    private val valueYMin = (height - padding) / 2F + (valueSize + 5).toDpF()
    private val valueYMax = (valueSize + 12).toDpF()
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.textAlign = Paint.Align.CENTER
        it.isSubpixelText = true
        it.textSize = valueSize.toDpF()
        it.typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }

    private var titleText = R.string.karma.getString2()
    private val titleSize = 14
    /**
     * Title baselines trail the value baselines by the title size plus 6 at both ends, so the
     * title and value move together.
     */
    private val titleYMin = valueYMin + (titleSize + 6).toDpF()
    private val titleYMax = valueYMax + (titleSize + 6).toDpF()
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.textAlign = Paint.Align.CENTER
        it.isSubpixelText = true
        it.textSize = titleSize.toDpF()
    }

    private var unitText = "$0.42/unit"
    private val unitSize = 12
    /**
     * unitY* is used by the animated layout and plainUnitY* by the static one, all measured up
     * from the bottom edge.
     */
    private val unitYMin = height - 28.toDpF()
    private val unitYMax = height - 8.toDpF()
    private val plainUnitYMin = height - 36.toDpF()
    private val plainUnitYMax = height - 24.toDpF()
    /**
     * In the animated layout the unit text fades from opaque black to white. At fraction 1 the
     * gradient band reaches the full height and lies under it.
     */
    private val unitColorFrom = 0xff_000000.toInt()
    private val unitColorTo = Color.WHITE
    private val unitPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.textAlign = Paint.Align.CENTER
        it.isSubpixelText = true
        it.textSize = unitSize.toDpF()
    }

    /**
     * The shader runs across the full width, and the band is drawn from 0 to width, so the two
     * colours span the rectangle exactly.
     */
    private val gradient = LinearGradient(0F, 0F, width.toFloat(), 0F, 0xfffc444b.toInt(), 0xfffbc866.toInt(), Shader.TileMode.CLAMP)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.shader = gradient }
    private val gradientInset = 12.toDpF()

    private var bannerText = " \u0412\u042b\u0413\u041e\u0414\u0410 "
    private val bannerTextSize = 12.toDpF()
    private val bannerTextSizeMax = 17.toDpF()
    /**
     * The banner baseline sits below the gradient top (title baseline plus gradientInset) by one
     * banner text size plus 3, using the min or max size at each end.
     */
    private val bannerYMin = titleYMin + gradientInset + bannerTextSize + 3.toDpF()
    private val bannerYMax = titleYMax + gradientInset + bannerTextSizeMax + 3.toDpF()
    private val bannerPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.WHITE
        it.textAlign = Paint.Align.CENTER
        it.isSubpixelText = true
        it.typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }

    private var percentText = "58%"
    private val percentSizeMin = bannerTextSize
    private val percentSizeMax = 24.toDpF()
    private val percentYMin = bannerYMin
    /**
     * The percent text starts on the banner baseline, beside the banner, and ends 27 below it,
     * forming a second centred line at fraction 1.
     */
    private val percentYMax = bannerYMax + 27.toDpF()
    private val percentPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.WHITE
        it.textAlign = Paint.Align.CENTER
        it.isSubpixelText = true
        it.typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }

    /**
     * Extra downward shift for the value and title in the static layout only.
     */
    private val drawOffset = 8.toDpF()

    fun setAnimated(animated: Boolean) {
        this.animated = animated
    }

    fun setUnitText(unitText: String) {
        this.unitText = unitText
    }

    fun setBannerText(bannerText: String) {
        this.bannerText = bannerText
    }

    fun setPercentText(percentText: String) {
        this.percentText = percentText
    }

    /**
     * The value and title are drawn in both layouts. In the animated branch the gradient must be
     * painted first, or it would cover the unit, banner and percent text.
     */
    override fun draw(canvas: Canvas) {
        drawValueText(canvas)
        drawTitleText(canvas)
        if (animated) {
            drawGradient(canvas)
            drawUnitTextColored(canvas)
            drawBannerAndPercent(canvas)
        } else {
            drawUnitText(canvas)
        }
    }

    override fun getOpacity() = PixelFormat.UNKNOWN

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    /**
     * The intrinsic size is the constructor size, which every draw coordinate is computed from.
     */
    override fun getIntrinsicHeight(): Int {
        return height
    }

    override fun getIntrinsicWidth(): Int {
        return width
    }

    private fun drawValueText(canvas: Canvas) {
        val offset = if (animated) 0F else drawOffset
        canvas.drawText(valueText, width / 2F, floatEvaluator.evaluate(fraction, valueYMin, valueYMax) + offset, valuePaint)
    }

    private fun drawTitleText(canvas: Canvas) {
        val offset = if (animated) 0F else drawOffset
        canvas.drawText(titleText, width / 2F, floatEvaluator.evaluate(fraction, titleYMin, titleYMax) + offset, titlePaint)
    }

    private fun drawUnitText(canvas: Canvas) {
        unitPaint.color = unitColorFrom
        val y = floatEvaluator.evaluate(fraction, plainUnitYMin, plainUnitYMax)
        canvas.drawText(unitText, width / 2F, y, unitPaint)
    }

    private fun drawUnitTextColored(canvas: Canvas) {
        // ArgbEvaluator returns Any, hence the cast. For example, fraction 0.5 gives a grey
        // between black and white.
        unitPaint.color = argbEvaluator.evaluate(fraction, unitColorFrom, unitColorTo) as Int
        val y = floatEvaluator.evaluate(fraction, unitYMin, unitYMax)
        canvas.drawText(unitText, width / 2F, y, unitPaint)
    }

    private fun drawGradient(canvas: Canvas) {
        // The top follows the title baseline plus gradientInset. The bottom starts 21 below the
        // minimum top and ends at the full height, so the band moves and grows down to the bottom
        // edge.
        val gradientTop = floatEvaluator.evaluate(fraction, titleYMin + gradientInset, titleYMax + gradientInset)
        val gradientBottom = floatEvaluator.evaluate(fraction, titleYMin + gradientInset + 21.toDpF(), height)
        canvas.drawRect(0F, gradientTop, 1F * width, gradientBottom, gradientPaint)
    }

    private fun drawBannerAndPercent(canvas: Canvas) {
        val cX = width / 2F
        // Widths are measured at the minimum text sizes before the sizes are set to the
        // interpolated ones. This keeps the starting side-by-side layout the same for every
        // fraction.
        bannerPaint.textSize = bannerTextSize
        val bannerWidth = bannerPaint.measureText(bannerText)
        percentPaint.textSize = percentSizeMin
        // Negative half of the percent width, so cX + percentWidth lies left of centre.
        val percentWidth = -percentPaint.measureText(percentText) / 2F
        val bannerWidthH = bannerWidth / 2F
        bannerPaint.textSize = floatEvaluator.evaluate(fraction, bannerTextSize, bannerTextSizeMax)
        percentPaint.textSize = floatEvaluator.evaluate(fraction, percentSizeMin, percentSizeMax)

        // At fraction 0 the centred banner shifts left by half the percent width, and the percent
        // text shifts right by half the banner width, so they abut. For example, with cX 100, a
        // 60-wide banner and a 30-wide percent, the banner spans 55..115 and the percent 115..145.
        // At fraction 1 both are centred on cX.
        val bX = floatEvaluator.evaluate(fraction, cX + percentWidth, cX)
        val bY = floatEvaluator.evaluate(fraction, bannerYMin, bannerYMax)
        canvas.drawText(bannerText, bX, bY, bannerPaint)

        val pX = floatEvaluator.evaluate(fraction, cX + bannerWidthH, cX)
        val pY = floatEvaluator.evaluate(fraction, percentYMin, percentYMax)
        canvas.drawText(percentText, pX, pY, percentPaint)
    }

    /**
     * The setter always calls invalidateSelf, even when the value is unchanged, so each animator
     * update redraws. PurchaseTransition reads the getter to capture start and end values.
     */
    var currentFraction: Float
        get() = fraction
        set(value) {
            if (fraction != value) {
                fraction = value
            }
            invalidateSelf()
        }

    /**
     * Replaces the large value text. Like the other setters, it does not invalidate.
     */
    fun setValueText(karmaText: String) {
        this.valueText = karmaText
    }

}
