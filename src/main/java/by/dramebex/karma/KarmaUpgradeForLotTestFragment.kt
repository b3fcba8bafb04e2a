/*
 * Shows a screen offering karma packages to upgrade a given lot, and closes itself once the user
 * already has enough karma. A database lot flow and a karma flow are combined to compute the
 * shortfall, which sets the title and completes a one-shot deferred. A separate coroutine loads
 * billing products, waits for that deferred, then binds at most two purchase cards. The third
 * button, which opens lot creation, is revealed after loading ends, whether it succeeds or fails.
 */
package by.dramebex.karma

import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.asFlow

import by.dramebex.AppUrls
import by.dramebex.UserSession
import by.dramebex.app.R
import by.dramebex.activity.WebActivity
import by.dramebex.database.AppDatabase
import by.dramebex.feed.lot.LotFormatter
import by.dramebex.karma.billing.BillingManager
import by.dramebex.karma.purchases.Purchase
import by.dramebex.karma.purchases.PurchaseCalculator
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.models.Lot
import by.dramebex.network.ServerException
import by.dramebex.repository.KarmaStateHolder
import by.dramebex.utils.Analytics
import by.dramebex.utils.ImageBinder

import bz.cyleria.libs.launch
import bz.cyleria.libs.setVisible

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class KarmaUpgradeForLotTestFragment : Fragment(R.layout.fragment_karma_upgrade_for_lot_test) {

    /**
     * Lazy, so the arguments bundle is read only on first use; the fragment must be created with
     * arguments holding a lot id, or the non-null assertion throws.
     */
    private val lotId: Long by lazy { LotFormatter.lotIdFrom(arguments!!) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipped after recreation, so a rotation does not log the screen view or bump the counter
        // a second time.
        if (savedInstanceState == null) {
            Analytics.track(
                "Buy karma new screen shown",
                mapOf(
                    "last_seen_lot" to UserSession.current().lastSeenLot()
                )
            )
            Analytics.count("num_buy_karma_screen")
        }

        activity?.window?.statusBarColor = Color.TRANSPARENT

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<MaterialButton>(R.id.btnDescription).setOnClickListener {
            Analytics.track("How it works Clicked")
            WebActivity.open(it.context, AppUrls.howItWorksUrl())
        }

        requireView().findViewById<FrameLayout>(R.id.btn3).setOnClickListener {
            LotCreateFragment.show(it.context, "upgrade_karma_new_screen")
            activity?.finish()
        }

        with(requireView().findViewById<ConstraintLayout>(R.id.imageContainer)) {
            clipToOutline = true
            val corners = this@KarmaUpgradeForLotTestFragment.resources.getDimension(R.dimen.corners)
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The rectangle starts one corner radius above the top edge, so only the
                    // bottom corners show as rounded and the top edge stays square.
                    outline.setRoundRect(0, -corners.toInt(), view.width, view.height, corners)
                }
            }
        }

        // Only the first complete() takes effect, so the purchase list is filtered by the first
        // shortfall computed, even if karma changes later.
        val karmaAmountLiveData = CompletableDeferred<Int>()

        val lotFlow = lotId.let { AppDatabase.get().lotDao().lotFlow(it) }
            .asFlow()
            .filterNotNull()
            .onEach { bindLot(it) }
        // Start with the currently known karma so the title can be computed before the live data changes
        val karmaFlow = KarmaStateHolder.karmaLiveData().asFlow()
            .filterNotNull()
            .onStart { emit(KarmaStateHolder.karmaLiveData().value ?: UserSession.current().profile()?.karma ?: 0) }
            .distinctUntilChanged()

        // Emits whenever either the lot or the karma changes, once both have produced a value.
        lotFlow.combine(karmaFlow) { lot, karma ->
            val goodLotKarma = (lot.karma ?: -1).let { if (lot.type != "promotion") it + 1 else it }
            val karmaNeeded = goodLotKarma - karma - (lot.karmaHold ?: 0)
            // Enough karma already, so the host activity is closed; the deferred is still
            // completed and the title still emitted below.
            if (karmaNeeded <= 0) activity?.finish()

            karmaAmountLiveData.complete(karmaNeeded)
            "Не хватает $karmaNeeded Кармы"
        }.also { flow ->
            launch {
                flow.collect {
                    requireView().findViewById<TextView>(R.id.title).text = it
                }
            }
        }

        launch {
            try {
                val purchases =
                    BillingManager.get().loadPurchases()
                // An empty or null list is turned into an exception so the catch block hides the
                // spinner instead of waiting forever.
                if (purchases.isNullOrEmpty()) throw ServerException(getString(R.string.error_get_purchases))
                // Suspends until the combined flow has produced its first shortfall, which needs
                // the lot to be present in the database.
                showPurchases(purchases, karmaAmountLiveData.await())
                requireView().findViewById<FrameLayout>(R.id.btn3).setVisible(true)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Any billing failure resets the manager, hides the spinner and still offers the
                // lot-creation button; no purchase cards are shown.
                BillingManager.reset()
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress).hide()
                requireView().findViewById<FrameLayout>(R.id.btn3).setVisible(true)
            }
        }
    }

    private fun showPurchases(addedPurchases: List<com.android.billingclient.api.i_2>, karmaNeededForUpgrade: Int) {
        val purchases = PurchaseCalculator.fromPurchases(addedPurchases)
        // Keeps the first two packages, in the order fromPurchases returns them, that cover the
        // shortfall. Example: with packages of 10, 50, 100 and 200 and a shortfall of 30, the 50
        // and 100 cards are shown.
        val finalPurchases = purchases.filter { PurchaseCalculator.karmaOf(it) >= karmaNeededForUpgrade }.take(2).toMutableList()
        // When no package covers the shortfall, only the largest one is offered, e.g. 200 for a
        // shortfall of 500.
        if (finalPurchases.isEmpty()) finalPurchases.add(purchases.maxBy { PurchaseCalculator.karmaOf(it) }!!)

        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress).hide()

        finalPurchases[0].let { purchase ->
            bindPurchaseCard(
                purchase = purchase,
                card = requireView().findViewById<MaterialCardView>(R.id.btnBuy1),
                title = requireView().findViewById(R.id.btnTitle1),
                description = requireView().findViewById(R.id.btnDesc1)
            )
        }

        // The second card is bound only when a second package qualified; otherwise it keeps its
        // layout visibility.
        finalPurchases.getOrNull(1)?.let { purchase ->
            bindPurchaseCard(
                purchase = purchase,
                card = requireView().findViewById<MaterialCardView>(R.id.btnBuy2),
                title = requireView().findViewById(R.id.btnTitle2),
                description = requireView().findViewById(R.id.btnDesc2)
            )
        }
    }

    private fun bindPurchaseCard(purchase: Purchase, card: ViewGroup, title: TextView, description: TextView) {
        card.setVisible(true)
        card.setOnClickListener {
            Analytics.track(
                "Buy karma clicked",
                mapOf(
                    "screen" to "Buy karma new",
                    "product" to purchase.product.productId,
                    "last_seen_lot" to UserSession.current().lastSeenLot()
                )
            )
            // The activity starts the billing flow; the click happens while the fragment is
            // attached, which the non-null assertion requires.
            BillingManager.get().purchase(activity!!, purchase.product)
        }
        title.text = "Купить ${PurchaseCalculator.karmaOf(purchase)} Кармы"
        description.text = "за ${purchase.period()}"
        PurchaseCalculator.bonusOf(purchase).let {
            // The bonus text is appended only when present and non-blank, leaving just the period
            // otherwise.
            if (!it.isNullOrBlank())
                description.append(" с выгодой $it")
        }
    }

    /**
     * Runs on each lot emission, so the image and karma label follow database updates.
     */
    private fun bindLot(lot: Lot) {
        ImageBinder.bind(requireView().findViewById<ImageView>(R.id.image), LotFormatter.imageUrl(lot))
        requireView().findViewById<TextView>(R.id.karma).text = LotFormatter.karmaLabel(lot)
    }

}
