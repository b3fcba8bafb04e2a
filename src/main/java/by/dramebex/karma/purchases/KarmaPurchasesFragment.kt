/*
 * Loads the store packs in a view-scoped coroutine, sorts them by price and turns them into
 * labels. It then works out each pack's saving and builds one PurchaseDrawable card per label. The
 * labels list and the selected index are state shared by the cards, the buy button and select.
 * Tapping a card changes selected and animates the cards' fractions. The buy button stays disabled
 * until at least one label exists.
 */
package by.dramebex.karma.purchases

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.karma.billing.Billing
import by.dramebex.realtime.Realtime
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showToast
import bz.cyleria.libs.toDp
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The karma shop: one animated card per store pack, the picked card grows, "Buy" starts the store
 * purchase. Karma is granted only after the server has checked the purchase (PurchaseConsumeWork).
 */
class KarmaPurchasesFragment : Fragment(R.layout.fragment_karma_purchases) {

    private var labels: List<ProductLabel> = emptyList()
    /**
     * This is an index into labels and starts at 0, which after sorting is the cheapest pack.
     */
    private var selected = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.close).setOnClickListener { activity?.finish() }
        Realtime.karmaLiveData.observe(viewLifecycleOwner) {
            // A null balance is shown as 0.
            view.findViewById<TextView>(R.id.title).text = getString(R.string.you_have_karma_format, it ?: 0)
        }
        val buy = view.findViewById<MaterialButton>(R.id.btnBuy)
        // The button stays disabled until the coroutine below has filled labels.
        buy.isEnabled = false
        buy.setOnClickListener {
            // A tap is ignored if selected points outside labels.
            val label = labels.getOrNull(selected) ?: return@setOnClickListener
            Billing.getInstance().launchBillingFlow(requireActivity(), label.skuDetails)
        }
        // The coroutine is tied to the view lifecycle, so loading stops if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            val skuDetails = try {
                Billing.getInstance().awaitInAppSkuDetails()
            } catch (e: Exception) {
                // No store (or no packs): nothing can be bought here.
                showToast(e.message)
                activity?.finish()
                return@launch
            }
            view.findViewById<ProgressBar>(R.id.progress).setVisibleBy(false)
            // Sorting by price micros makes index 0 the cheapest pack, and each label receives its
            // sorted position.
            labels = skuDetails.sortedBy { it.priceAmountMicros }.mapIndexed { index, it -> createPurchaseLabel(it, index) }
            // The saving is measured against the price per karma of the first (smallest) pack.
            val basePrice = labels.firstOrNull()?.pricePerUnit
            labels.forEach { label ->
                val price = label.pricePerUnit ?: return@forEach
                // With no usable base price, a zero base price or a negative one, no saving is
                // computed for any pack.
                if (basePrice == null || basePrice <= 0.0) return@forEach
                // For example, a base of 1.0 per karma and a price of 0.8 give (1 - 0.8) * 100 =
                // 20, shown as "20%". Packs that are no cheaper per karma keep a null percent.
                val percent = ((1 - price / basePrice) * 100).roundToInt()
                if (percent > 0) label.percent = "$percent%"
            }
            bindPurchases(view)
            buy.isEnabled = labels.isNotEmpty()
        }
    }

    private fun bindPurchases(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.purchases)
        container.removeAllViews()
        // Karma texts that are not integers are skipped. If none parse, the maximum is 0.
        val maxKarma = labels.mapNotNull { it.karma.toIntOrNull() }.maxOrNull() ?: 0
        labels.forEachIndexed { index, label ->
            val drawable = PurchaseDrawable(CARD_WIDTH.toDp(), maxKarma, CARD_HEIGHT.toDp(), CARD_PADDING.toDp())
            drawable.setValueText(label.karma)
            drawable.setUnitText(label.price)
            label.sale?.let { drawable.setBannerText(it) }
            drawable.setPercentText(label.percent ?: "")
            drawable.setAnimated(label.sale != null)
            // Only the selected card starts at fraction 1; select moves the fractions later.
            drawable.currentFraction = if (index == selected) 1F else 0F
            val card = ImageView(view.context)
            card.setImageDrawable(drawable)
            card.setBackgroundResource(R.drawable.ripple_item_bg)
            card.setOnClickListener { select(container, index) }
            container.addView(card)
        }
    }

    private fun select(container: LinearLayout, index: Int) {
        // Tapping the card that is already selected does nothing.
        if (index == selected) return
        selected = index
        // The transition is started before the fractions change so that the change is animated.
        TransitionManager.beginDelayedTransition(container, PurchaseTransition())
        for (i in 0 until container.childCount) {
            // This cast relies on bindPurchases having added only ImageViews that hold a
            // PurchaseDrawable.
            val drawable = (container.getChildAt(i) as ImageView).drawable as PurchaseDrawable
            drawable.currentFraction = if (i == index) 1F else 0F
        }
    }

    companion object {
        /**
         * Card sizes are in dp and are converted with toDp each time a card is built.
         */
        private const val CARD_WIDTH = 104
        private const val CARD_HEIGHT = 168
        private const val CARD_PADDING = 16

        fun start(context: Context) {
            GeneralFragmentActivity.start(
                context, KarmaPurchasesFragment::class.java, null, null, theme = R.style.AppTheme_NoActionBar
            )
        }
    }
}
