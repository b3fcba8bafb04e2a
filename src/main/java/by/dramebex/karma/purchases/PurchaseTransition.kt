package by.dramebex.karma.purchases

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.ImageView
import f.s.m_2
import f.s.s

/**
 * Animates a PurchaseDrawable's fraction from its captured start value to its captured end value.
 */
class PurchaseTransition : m_2() {

    companion object {
        private const val FRACTION_KEY = "PurchaseTransition:FRACTION_KEY"
    }

    init {
        a(ImageView::class.java)
    }

    override fun a(transitionValues: s) {
        captureValues(transitionValues)
    }

    override fun c(transitionValues: s) {
        captureValues(transitionValues)
    }

    override fun a(sceneRoot: ViewGroup, startValues: s?, endValues: s?): Animator? {
        // No animator when either side has no recorded fraction or both fractions are equal.
        if (startValues == null || startValues.a == null) return null
        val startF = startValues.a[FRACTION_KEY]
        if (startF == null || endValues == null || endValues.a == null) return null
        val endF = endValues.a[FRACTION_KEY]
        if (endF == null) return null
        if (startF == endF) return null
        val animator = ObjectAnimator.ofFloat(startF as Float, endF as Float)
        animator.addUpdateListener(UpdateListener(endValues))
        return animator
    }

    /**
     * Only an ImageView holding a PurchaseDrawable records a fraction.
     */
    private fun captureValues(transitionValues: s) {
        val view = transitionValues.b
        if (view is ImageView) {
            val drawable = view.drawable
            if (drawable is PurchaseDrawable) {
                val fraction = drawable.currentFraction
                transitionValues.a.put(FRACTION_KEY, fraction)
            }
        }
    }

    private class UpdateListener(private val endValues: s) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animator: ValueAnimator) {
            // The end view must still hold a PurchaseDrawable while animating, or these casts
            // throw.
            val imageView = endValues.b as ImageView
            val karmaDrawable = imageView.drawable as PurchaseDrawable
            karmaDrawable.currentFraction = animator.animatedValue as Float
        }
    }
}
