/*
 * Renders a lot countdown as a bar that shrinks inside the button's background. applyRemainingTime
 * compares an end moment, given in seconds, with ServerClock and maps the time left to a LotStep
 * stage of 30 seconds each. It disables the button from GO_3 on, then schedules its own next call:
 * either a lifecycle coroutine delay while still IDLE, or a linear animator over the rest of the
 * current stage. ProgressFillDrawable reads the button's step and progress fields on every draw,
 * and setProgress invalidates the view so the drawable repaints.
 */
package by.dramebex.ui.lotview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.core.graphics.withClip
import androidx.fragment.app.FragmentActivity
import by.dramebex.app.R
import extensions.findActivity
import extensions.launchInLifecycle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import time.ServerClock

class LotProgressButton(
    context: Context,
    attrs: AttributeSet
) : LotButton(
    context,
    attrs
) {

    /**
     * Declaration order matters, because setStep compares stages with < and GO_3 and SOLD come
     * last.
     */
    enum class LotStep {
        IDLE,
        GO_0,
        GO_1,
        GO_2,
        GO_3,
        SOLD
    }

    private val stepDurationMs = 30 * 1000L

    private var animator: Animator? = null
    private var stepJob: Job? = null
    private val cornerRadius = resources.getDimension(R.dimen.corners)
    /**
     * Runs from 0 at the start of a stage to 1 at its end, and the gradient covers (1 - progress)
     * of the width.
     */
    private var progress: Float = 1f
    private var step: LotStep = LotStep.IDLE

    private fun setProgress(value: Float) {
        // Equal values are skipped so that animator frames with no change cause no redraw.
        if (progress != value) {
            progress = value
            invalidate()
        }
    }

    private fun setStep(value: LotStep) {
        step = value
        // For example, GO_2 leaves the button enabled, while GO_3 or SOLD disables it and removes
        // the icon.
        isEnabled = step < LotStep.GO_3
        if (!isEnabled) setIcon(null)
    }

    init {
        background = RippleDrawable(
            ColorStateList.valueOf(resources.getColor(R.color.on_dark_highlight)),
            ProgressFillDrawable(),
            null
        )
        setTextColor(Color.WHITE)
    }

    fun applyRemainingTime(remaining: Int?, onStep: (LotStep) -> Unit = {}) {
        val now = ServerClock.nowMillis()
        // diff is the number of milliseconds left; a null remaining still gives a value here, but
        // the step below is forced to IDLE.
        val diff = (remaining ?: 0) * 1000L - now

        // For example, diff = 75 000 is at least 60 000 and below 90 000, so the step is GO_1;
        // diff of 120 000 or more stays IDLE.
        val step = when {
            remaining == null -> LotStep.IDLE
            diff < 0 -> LotStep.SOLD
            diff < stepDurationMs -> LotStep.GO_3
            diff < stepDurationMs * 2 -> LotStep.GO_2
            diff < stepDurationMs * 3 -> LotStep.GO_1
            diff < stepDurationMs * 4 -> LotStep.GO_0
            else -> LotStep.IDLE
        }

        setStep(step)
        // The listener receives the field this.step that setStep just assigned, not the local
        // value.
        onStep(this.step)

        // The previous animator or delay is stopped first, so only one chain of self-calls stays
        // active.
        animator?.cancel()
        stepJob?.cancel()

        when (this.step) {
            LotStep.IDLE -> {
                if (remaining != null) {
                    val activity = findActivity() as FragmentActivity
                    // Re-check once the countdown reaches the first GO step
                    stepJob = activity.launchInLifecycle {
                        // The extra 1 ms makes the next call land just inside GO_0: with diff =
                        // 150 000 the delay is 30 001 ms and diff then becomes about 119 999.
                        val d = diff - stepDurationMs * 4 + 1
                        delay(d)
                        applyRemainingTime(remaining, onStep)
                    }
                }
            }
            LotStep.SOLD -> {
                setProgress(0f)
            }
            LotStep.GO_0, LotStep.GO_1, LotStep.GO_2, LotStep.GO_3 -> {
                // animStep is the time left in the current stage: with diff = 75 000 it is 15 000,
                // which starts progress at 0.5 and animates it to 1.
                val animStep = diff % stepDurationMs
                val fromProgress = animStep * 1f / stepDurationMs
                setProgress(1f - fromProgress)

                // The animator runs from the current progress to 1 and passes each frame value to
                // setProgress.
                animator = ObjectAnimator.ofFloat(progress, 1f).apply {
                    addUpdateListener {
                        setProgress(it.animatedValue as Float)
                    }
                    // Adding 1 ms carries the next re-check past the stage boundary, so it moves
                    // on to the next step.
                    duration = animStep + 1
                    interpolator = LinearInterpolator()

                    // Animator.cancel also calls onAnimationEnd, and this flag stops a cancelled
                    // animation from starting a new cycle.
                    val cancelled = Ref.BooleanRef()
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) = Unit
                        override fun onAnimationEnd(animation: Animator) {
                            if (!cancelled.element) {
                                applyRemainingTime(remaining, onStep)
                            }
                        }
                        override fun onAnimationCancel(animation: Animator) {
                            cancelled.element = true
                        }
                        override fun onAnimationRepeat(animation: Animator) = Unit
                    })

                    start()
                }
            }
        }
    }

    /**
     * The class is inner so that draw can read the button's step, progress, cornerRadius, width
     * and height.
     */
    inner class ProgressFillDrawable : Drawable() {

        private val idleColor = 0xFFFE3F55.toInt()
        private val gradientStartColor = 0xFFFC4A4C.toInt()
        private val gradientEndColor = 0xFFFBC460.toInt()
        private var gradient: LinearGradient? = null

        private val secondaryColor = 0xFFB5B5B5.toInt()
        private val emptyColor = 0xFF363636.toInt()

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val bounds = RectF()
        private val clipBounds = RectF()

        /**
         * The gradient spans the current bounds width and is cached between draws; setBounds
         * resets it.
         */
        private fun createGradient(): LinearGradient {
            return gradient ?: LinearGradient(
                0f, 0f, getBounds().width() * 1f, 0f,
                gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR
            ).also { gradient = it }
        }

        /**
         * Alpha and colour filters are ignored, and the drawable always reports itself as
         * translucent.
         */
        override fun setAlpha(alpha: Int) = Unit

        override fun setColorFilter(colorFilter: ColorFilter?) = Unit

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        private fun drawFill(canvas: Canvas, color: Int) {
            paint.color = color
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
        }

        override fun draw(canvas: Canvas) {
            // The fill uses the button's full size rather than the drawable's own bounds.
            bounds.set(0f, 0f, width * 1f, height * 1f)

            when (step) {
                LotStep.IDLE -> {
                    drawFill(canvas, idleColor)
                }
                else -> {
                    if (progress == 0f) {
                        drawFill(canvas, emptyColor)
                    } else {
                        clipBounds.set(bounds)
                        // The empty colour fills the right-hand share equal to progress.
                        clipBounds.left = clipBounds.right * (1f - progress)
                        canvas.withClip(clipBounds) {
                            drawFill(canvas, emptyColor)
                        }

                        clipBounds.set(bounds)
                        // The gradient fills the remaining left share; with width 200 and progress
                        // 0.25 it covers 0–150 and the empty colour covers 150–200.
                        clipBounds.right *= (1f - progress)
                        // While the shader is set it supplies the colours instead of idleColor,
                        // and clearing it afterwards keeps the later solid fills plain.
                        paint.shader = createGradient()
                        canvas.withClip(clipBounds) {
                            drawFill(canvas, idleColor)
                        }
                        paint.shader = null
                    }
                }
            }
        }

        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            val oldBounds = Rect(getBounds())
            super.setBounds(left, top, right, bottom)
            // Only a real change in size drops the cached gradient and rebuilds it to match the
            // new width.
            if (oldBounds != getBounds()) {
                gradient = null
                gradient = createGradient()
            }
        }
    }
}
