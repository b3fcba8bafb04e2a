/*
 * Animates the fraction of a PurchaseDrawable shown in an ImageView when a scene changes. Both
 * captures store the drawable's currentFraction under one key. createAnimator builds a plain float
 * animator only when both values exist and differ. Its update listener writes each animated value
 * into the end view's drawable, whose setter triggers the redraw.
 */
package by.dramebex.karma.purchases

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.ImageView
import androidx.transition.Transition
import androidx.transition.TransitionValues

class PurchaseTransition : Transition() {

    companion object {
        /**
         * Prefixed with the class name so it does not clash with keys other transitions put in the
         * same values map.
         */
        private const val FRACTION_KEY = "PurchaseTransition:FRACTION_KEY"
    }

    init {
        // Limits the transition to ImageViews, the only views captureValues reads from.
        addTarget(ImageView::class.java)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // Returns null, meaning no animation, if either side has no captured fraction, for example
        // a view not showing a PurchaseDrawable, or if both fractions are equal.
        if (startValues == null || startValues.values == null) return null
        val startF = startValues.values[FRACTION_KEY]
        if (startF == null || endValues == null || endValues.values == null) return null
        val endF = endValues.values[FRACTION_KEY]
        if (endF == null) return null
        if (startF == endF) return null
        // With only values and no target property, the animated float reaches the drawable solely
        // through the update listener.
        val animator = ObjectAnimator.ofFloat(startF as Float, endF as Float)
        animator.addUpdateListener(UpdateListener(endValues))
        return animator
    }

    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        if (view is ImageView) {
            val drawable = view.drawable
            // Views holding another drawable store nothing, which createAnimator treats as nothing
            // to animate.
            if (drawable is PurchaseDrawable) {
                val fraction = drawable.currentFraction
                transitionValues.values.put(FRACTION_KEY, fraction)
            }
        }
    }

    private class UpdateListener(private val endValues: TransitionValues) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animator: ValueAnimator) {
            // Expects the end view to still hold the PurchaseDrawable it had when the values were
            // captured.
            val imageView = endValues.view as ImageView
            val karmaDrawable = imageView.drawable as PurchaseDrawable
            karmaDrawable.currentFraction = animator.animatedValue as Float
        }
    }
}
