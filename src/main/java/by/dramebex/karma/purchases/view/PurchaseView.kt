/*
 * Shows one purchase card, either a karma pack or a trial, and picks one of four styles from the
 * bound data. When the style or the activated state changes, it swaps the container's constraints
 * and the card height. bindData and setPurchaseData fill in the texts and then call setType.
 * setType and setActivated both go through updateLayout, which picks a layout resource from the
 * style and isActivated and reuses a ConstraintSet cached for that layout id. Activation sets a
 * fraction between 0 and 1, which the nested transition animates and which is pushed to four
 * TextImageViews to blend their text colors.
 */
package by.dramebex.karma.purchases.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import billing.PurchaseData
import billing.currentPrice
import billing.description
import billing.isBonus
import billing.karmaAmount
import billing.timerSeconds
import by.dramebex.app.R
import com.google.android.material.card.MaterialCardView
import k1.Transition
import k1.TransitionValues
import resources.ViewIds
import timer.TimerHandler
import trial.TrialData
import utils.dpToPx
import utils.setVisible
import java.util.Locale

class PurchaseView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // region private

    private var fraction = 0f
    /**
     * Views looked up by id. A null lookup is stored but is searched again on the next call,
     * because getOrPut treats a null value as absent.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * ConstraintSets keyed by layout resource id, built at most once per layout so that repeated
     * style or activation switches reuse them.
     */
    private val layoutSets = HashMap<Int, ConstraintSet>()

    /**
     * Lazy, so the timer view is only looked up on the first bonus purchase, after init has
     * inflated the layout.
     */
    private val timerHandler: TimerHandler by lazy { TimerHandler(findCachedView(ViewIds.timer) as TextView) }

    private var style: PurchaseStyle = PurchaseStyle.DEFAULT


    /**
     * The views whose animatedFraction follows this card's fraction, so they change color
     * together.
     */
    private val animatedViews: Array<TextImageView> by lazy {
        arrayOf(
                findCachedView(ViewIds.karma) as TextImageView,
                findCachedView(ViewIds.price) as TextImageView,
                findCachedView(ViewIds.oldPrice) as TextImageView,
                findCachedView(ViewIds.t1) as TextImageView
        )
    }

    /**
     * Depends on style being initialised first, since property initialisers run in declaration
     * order. It matches the DEFAULT layout that init records in layoutSets.
     */
    private var layoutId: Int = style.layoutRes
    /**
     * The karma view's start color as inflated, restored as the end color for every style except
     * BONUS.
     */
    private var defaultColor: Int = 0

    init {
        // Must run before any findCachedView call, or the cache would hold nulls for every id.
        ViewGroup.inflate(context, R.layout.view_purchase, this)
        arrayOf(
                findCachedView(ViewIds.saleLabel) as TextImageView,
                findCachedView(ViewIds.badge) as TextImageView
        ).forEach { it.textPaint.typeface = Typeface.DEFAULT_BOLD }
        defaultColor = (findCachedView(ViewIds.karma) as TextImageView).startColor
        val badge = findCachedView(ViewIds.badge) as TextImageView
        badge.text = badge.text.uppercase(Locale.getDefault())
        (findCachedView(ViewIds.oldPrice) as TextImageView).textPaint.isStrikeThruText = true
        // The inflated layout is the constraint set of the initial style
        layoutSets[layoutId] = ConstraintSet().apply { p(findCachedView(ViewIds.container) as ConstraintLayout) }
    }

    /**
     * Returns early when the needed layout is already applied, so the card height only changes
     * together with the layout. For example, SALE with the card activated needs
     * layout_purchase_set_sale_activated and a height of 160dp.
     */
    private fun updateLayout() {
        val id = getNeededLayout()
        if (layoutId == id) {
            return
        }
        layoutId = id
        (findCachedView(ViewIds.card) as MaterialCardView).layoutParams.height = getNeededHeight().dpToPx()
        (findCachedView(ViewIds.card) as MaterialCardView).requestLayout()

        // Sets not yet cached are built from the layout resource on first use and stored for later
        // switches.
        var constraintSet = layoutSets[layoutId]
        if (constraintSet == null) {
            val newSet = ConstraintSet()
            newSet.o(context, layoutId)
            layoutSets[layoutId] = newSet
            constraintSet = newSet
        }
        constraintSet.i(findCachedView(ViewIds.container) as ConstraintLayout)
        (findCachedView(ViewIds.timer) as TextView).setVisible(layoutId == PurchaseStyle.BONUS.activatedLayoutRes, true)
    }

    /**
     * Skips equal values so the four child views are not invalidated for nothing.
     */
    private fun setAnimatedFraction(value: Float) {
        if (fraction != value) {
            fraction = value
            animatedViews.forEach { it.animatedFraction = value }
        }
    }

    // endregion

    fun bindData(data: TrialData, isActivated: Boolean) {
        if (isActivated) {
            (findCachedView(ViewIds.badge) as TextImageView).text =
                    context.getString(R.string.free).uppercase(Locale.getDefault())
            (findCachedView(ViewIds.t1) as TextImageView).text = resources.getQuantityString(
                    R.plurals.duration_days, data.freeDays, data.freeDays
            ).filter { it.isLetter() }
            (findCachedView(ViewIds.karma) as TextImageView).text = data.freeDays.toString()
            (findCachedView(ViewIds.trialDescription) as TextView).text =
                    context.getString(R.string.trial_desc) + "\n" + data.price
            (findCachedView(ViewIds.price) as TextImageView).text = context.getString(R.string.trial_desc_short)
        } else {
            (findCachedView(ViewIds.t1) as TextImageView).text =
                    resources.getQuantityString(R.plurals.months, data.months)
            (findCachedView(ViewIds.karma) as TextImageView).text = data.months.toString()
            (findCachedView(ViewIds.price) as TextImageView).text = data.price
            (findCachedView(ViewIds.saleLabel) as TextImageView).text = data.description ?: ""
        }
        // The trial style wins over the description check, so an activated trial never shows the
        // sale style.
        val type = when {
            isActivated -> PurchaseStyle.TRIAL
            !data.description.isNullOrBlank() -> PurchaseStyle.SALE
            else -> PurchaseStyle.DEFAULT
        }
        setType(type)
    }

    override fun setActivated(activated: Boolean) {
        // super must run before updateLayout, because getNeededLayout reads isActivated.
        if (isActivated == activated) return
        super.setActivated(activated)
        updateLayout()

        findCachedView(ViewIds.foregroundView)!!.setVisible(!activated, true)
        // Jumps the fraction straight to its end value; the transition animates from the fraction
        // it captured before the change.
        setAnimatedFraction(if (activated) 1f else 0f)
    }

    fun setPurchaseData(data: PurchaseData) {
        (findCachedView(ViewIds.karma) as TextImageView).text = data.karmaAmount.toString()
        (findCachedView(ViewIds.oldPrice) as TextImageView).text = data.price
        (findCachedView(ViewIds.price) as TextImageView).text = data.currentPrice.price
        (findCachedView(ViewIds.saleLabel) as TextImageView).text = data.description ?: ""
        // BONUS takes precedence over a non-blank description, which would otherwise select SALE.
        val type = when {
            data.isBonus -> PurchaseStyle.BONUS
            !data.description.isNullOrBlank() -> PurchaseStyle.SALE
            else -> PurchaseStyle.DEFAULT
        }
        setType(type)
        if (data.isBonus) {
            timerHandler.start(data.timerSeconds)
        }
    }

    private fun getNeededLayout(): Int {
        return if (isActivated) style.activatedLayoutRes else style.layoutRes
    }

    private fun getNeededHeight(): Int {
        return if (isActivated) style.activatedHeight else style.height
    }

    /**
     * Because of this early return, colors are only recomputed when the style actually changes.
     */
    private fun setType(type: PurchaseStyle) {
        if (style == type) {
            return
        }
        style = type
        updateLayout()

        // For DEFAULT the price end color equals its start color, so the fraction changes nothing;
        // the other styles fade the prices to white when activated.
        val endColor = if (type == PurchaseStyle.DEFAULT) {
            (findCachedView(ViewIds.price) as TextImageView).startColor
        } else {
            Color.WHITE
        }
        (findCachedView(ViewIds.price) as TextImageView).setColors(endColor = endColor)
        (findCachedView(ViewIds.oldPrice) as TextImageView).setColors(endColor = endColor)
        val colorPrimary = if (type == PurchaseStyle.BONUS) {
            resources.getColor(R.color.colorAccent)
        } else {
            defaultColor
        }
        (findCachedView(ViewIds.karma) as TextImageView).setColors(endColor = colorPrimary)
        (findCachedView(ViewIds.t1) as TextImageView).setColors(endColor = colorPrimary)
    }

    /**
     * Callers cast the result, so an id missing from the inflated layout fails at the cast or at
     * the !! operator.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    // region classes

    private enum class PurchaseStyle(
            @LayoutRes val layoutRes: Int, @LayoutRes val activatedLayoutRes: Int,
            val height: Int = 124, val activatedHeight: Int = 160
    ) {
        /**
         * Heights are dp values that updateLayout converts with dpToPx. Styles that omit them use
         * 124 when collapsed and 160 when activated.
         */
        DEFAULT(R.layout.layout_purchase_set_default, R.layout.layout_purchase_set_default_activated),
        SALE(R.layout.layout_purchase_set_sale, R.layout.layout_purchase_set_sale_activated),
        BONUS(
                R.layout.layout_purchase_set_sale_bonus, R.layout.layout_purchase_set_sale_bonus_activated,
                height = 144, activatedHeight = 172
        ),
        TRIAL(R.layout.layout_purchase_set_trial, R.layout.layout_purchase_set_trial_activated)
    }

    /**
     * Animates a PurchaseView's fraction between two captured states instead of jumping, driving
     * the color blend of its TextImageViews.
     */
    class PurchaseViewTransition : Transition() {
        companion object {
            private const val FRACTION_KEY = "PurchaseViewTransition:FRACTION_KEY"
        }

        init {
            e(PurchaseView::class.java)
        }

        /**
         * Only PurchaseView targets get FRACTION_KEY; other views leave it absent, and
         * createAnimator then returns null.
         */
        private fun captureValues(transitionValues: TransitionValues) {
            (transitionValues.view as? PurchaseView)?.let {
                transitionValues.values[FRACTION_KEY] = it.fraction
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
            // Returning null means no animation when either state is missing, lacks the key or
            // holds the same fraction.
            if (startValues == null || endValues == null) return null

            val startFraction = startValues.values[FRACTION_KEY] ?: return null
            val endFraction = endValues.values[FRACTION_KEY] ?: return null


            if (startFraction == endFraction) return null

            // Runs between the two captured fractions, and each frame is pushed to the end view
            // through setAnimatedFraction.
            val animator = ObjectAnimator.ofFloat(startFraction as Float, endFraction as Float)

            animator.addUpdateListener { valueAnimator ->
                val fraction = valueAnimator.animatedValue as Float
                (endValues.view as PurchaseView).setAnimatedFraction(fraction)
            }

            return animator
        }

    }
    // endregion

}
