/*
 * Shows the detail page of one lot, taking the lot id from the launching intent and using it as
 * the key for the LotDetailsViewModel. onCreate sets up the bottom sheet, refresh control and
 * sections, then observes the ViewModel's loading state, user, lot, other lots, similar lots and
 * reviews. Each lot emission goes through bindLot, which runs one-time setup on the first emission
 * and rebinds the views on every emission. The bottom sheet layout listener reads the lot field,
 * so the sheet's content-based height applies only after the first lot is bound.
 */
package by.dramebex.lot.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.parentViewGroup
import bz.cyleria.libs.toDp
import bz.cyleria.libs.visibleBy
import bz.cyleria.libs.visibleText
import by.dramebex.WebUrls
import by.dramebex.activity.BaseActivity
import by.dramebex.activity.popToNavigationPoint
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.analytics.getInfo
import by.dramebex.analytics.getMemoryInfo
import by.dramebex.analytics.loadImage
import by.dramebex.analytics.observeNotNull
import by.dramebex.app.R
import by.dramebex.feed.update.distanceLabel
import by.dramebex.feed.update.fullDescription
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.isLotClosed
import by.dramebex.feed.update.karmaLabel
import by.dramebex.feed.update.setLotId
import by.dramebex.location.Locator
import by.dramebex.models.Lot
import by.dramebex.profile.LotsSection
import by.dramebex.settings
import com.crashlytics.android.Crashlytics
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_lot_detail.*

class LotDetailActivity : BaseActivity(R.layout.activity_lot_detail) {

    companion object Starter {
        /**
         * The lot id and the optional source category are stored as intent extras. The ViewModel
         * factory and the action handler later read them back from this activity's intent.
         */
        fun createIntent(context: Context, lotId: Long, sourceCategory: String? = null): Intent {
            return Intent(context, LotDetailActivity::class.java).apply {
                setLotId(lotId)
                SourceCategoryExtras.setSourceCategory(this, sourceCategory)
            }
        }

        /**
         * Open lot page
         */
        fun start(context: Context, lotId: Long, sourceCategory: String? = null) {
            // Memory state is read on each start, so the launch path can differ between two opens
            // of the same lot.
            val memoryInfo = getMemoryInfo()
            // on low memory the event is logged and the page is opened through a navigation point
            if (memoryInfo.lowMemory) {
                Crashlytics.log(Log.WARN, "LOW_MEMORY", memoryInfo.getInfo())
                context.startWithNavigationPoint(createIntent(context, lotId, sourceCategory))
            } else {
                context.startActivity(createIntent(context, lotId, sourceCategory))
            }
        }
    }

    private val screenName = "lot_details"

    // The lot id from the intent is the NavArgs key, so the factory and the ViewModel lookup
    // receive that key along with the extras and tag.
    private val viewModel by LazyViewModel {
        val navArgs = NavArgs()
        navArgs.key = intent.getLotId()
        ViewModelProvider(this, ViewModelFactory(navArgs.key, navArgs.extras))
            .getViewModel(LotDetailsViewModel::class.java, navArgs.tag)
    }
    // The pool is shared by both LotsSection lists, so preview item views can be recycled between
    // the other-lots and similar-lots rows.
    private val previewPool by lazy { RecyclerView.RecycledViewPool() }
    // The handler is lazy, so its first use also creates the ViewModel. It is first touched in
    // bindLot or by a section click.
    private val lotActionHandlerNew by lazy {
        LotDetailActionHandler(
            findViewById(android.R.id.content),
            this,
            viewModel,
            screenName,
            SourceCategoryExtras.getSourceCategory(intent)
        )
    }
    // The reviews section is created on the first reviews emission, not in onCreate.
    private val reviews by lazy { ReviewsSection(stubReviews) }

    // bindLot calls this only on its first-lot branch, so the listener is added once.
    private fun setupGalleryScrollListener() {
        // pull-to-refresh is only enabled while the gallery is idle
        galleryView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                refreshLayout.isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
    }

    private fun setupBottomSheet() {
        scrollViewContainer.outlineProvider = SourceCategoryExtras.getOutlineProvider()
        scrollViewContainer.clipToOutline = true
        val sheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<View>(bottomSheet)

        // The peek height starts at 0 and is replaced with the real value by the layout listener
        // below.
        sheetBehavior.setPeekHeight(0)
        coordinator.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val defaultHeight = coordinator.height - galleryDivider.bottom
            val maxPeekHeight = coordinator.height - 64.toDp()
            // Content height counts only once the lot is bound and the content has been measured;
            // otherwise the sheet falls back to the maximum height.
            val htmlContentH =
                if (bottomSheetContent.height != 0 && ::lot.isInitialized) bottomSheetContent.height + scrollViewContainer.top else 0
            // sheet height lies between the peek height and the coordinator height minus 64dp
            val peekHeight = if (htmlContentH != 0) {
                // For example, with defaultHeight 600, maxPeekHeight 832 and content 300 at top
                // 50, max(600, 350) gives 600. With content 900 at top 50, min(950, 832) gives
                // 832.
                min(max(defaultHeight, htmlContentH), maxPeekHeight)
            } else {
                maxPeekHeight
            }

            // Height is changed only when it differs. Since requestLayout fires this listener
            // again, this check is what stops the listener from looping.
            if (bottomSheet.height != peekHeight && bottomSheet.layoutParams.height != peekHeight) {
                if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    // The resize is animated only while the sheet is expanded.
                    TransitionManager.beginDelayedTransition(bottomSheet.parentViewGroup!!)
                }
                bottomSheet.layoutParams.height = peekHeight
                bottomSheet.requestLayout()
            }
            if (sheetBehavior.peekHeight != defaultHeight) {
                // The peek height is applied without animation and only when it changed, for the
                // same loop-avoidance reason.
                sheetBehavior.setPeekHeight(defaultHeight, false)
            }
            // stretch content2 to fill the visible part of the sheet
            if (content2.visibility == View.VISIBLE &&
                content2.height > 0 &&
                content2.height <= defaultHeight - content2.top - scrollViewContainer.top
            ) {
                // For example, with defaultHeight 600, content2.top 200 and
                // scrollViewContainer.top 50, content2 is stretched to 350 if it is currently
                // between 1 and 350 tall.
                val expectedTextHeight =
                    defaultHeight - content2.top - scrollViewContainer.top
                if (content2.layoutParams.height != expectedTextHeight) {
                    content2.layoutParams.height = expectedTextHeight
                    content2.requestLayout()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bottom sheet listener is installed before any lot arrives; it keeps using the
        // maximum height until bindLot sets lot.
        setupBottomSheet()
        close.setOnClickListener {
            popToNavigationPoint(this)
            finish()
        }
        menu.clipToOutline = true

        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        // A pull asks the ViewModel to reload, and the loadingState observer below turns the
        // spinner off again.
        refreshLayout.setOnRefreshListener { viewModel.refreshLot() }
        refreshLayout.setProgressViewEndTarget(false, 120.toDp())

        viewModel.loadingState.observe(this, Observer {
            refreshLayout.isRefreshing = it
        })

        viewModel.user.observeNotNull(this) { user ->
            // vip
            vip visibleBy user.vip
            menu.loadImage(user.avatar, 32.toDp())
        }
        viewModel.lot.observeNotNull(this) { bindLot(it) }
        // Each section observes its own ViewModel list and renders into its stub. Its action
        // delegates to the handler.
        LotsSection(this, getString(R.string.other_owner_lots),
            viewModel.otherLots,
            stubUserActiveLots, previewPool, "other_user_lots") { lotActionHandlerNew.showUserLots() }
        LotsSection(this, getString(R.string.similar_lots),
            viewModel.similarLots,
            stubSimilarLots, previewPool, "similar_lots") { lotActionHandlerNew.showSimilarLots() }

        viewModel.reviews.observeNotNull(this) {
            reviews.bindReviews(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The id is recorded on every resume, taken from the intent rather than the loaded lot.
        settings.lastShownLotId = intent.getLotId()
    }

    // Whether this field is initialized marks whether the first lot has been bound; both bindLot
    // and the layout listener check it.
    private lateinit var lot: Lot

    private fun bindLot(showedLot: Lot) {
        // This first-emission branch swaps the progress view for the content, starts distance
        // updates and adds the gallery listener once.
        if (!::lot.isInitialized) {
            lot = showedLot
            coordinator visibleBy true
            progress visibleBy false
            // Each new location result re-renders the distance from the current lot.
            Locator.instance.result.observeNotNull(this) {
                updateDistance()
            }

            if (!showedLot.isLotClosed()) {
                HintPopupHelper.INSTANCE.showFirstHint(hintPopupStub)
            }
            setupGalleryScrollListener()
            if (showedLot.isLotClosed() || WebUrls.observeAnyPromo) {
                favoriteNewBtn.iconSize = 20.toDp()
            }
        }
        // The field is reassigned on every emission so that updateDistance and the layout listener
        // use the newest lot.
        lot = showedLot
        lotActionHandlerNew.bind(showedLot)

        description.text = showedLot.fullDescription()
        // Status 3 collapses the description to two lines; any other status shows it in full.
        description.collapsedLines = if (showedLot.status == 3) 2 else Int.MAX_VALUE
        karma visibleText showedLot.karmaLabel()
        promo visibleBy !showedLot.promoParams?.description.isNullOrBlank()
        promoText.text = showedLot.promoParams?.description

        // top margin
        val larLP = scrollViewContainer.layoutParams as ViewGroup.MarginLayoutParams
        // The scroll container is pushed down 64dp while the promo banner is visible, and layout
        // is requested only when the margin actually changes.
        val expectedTopMargin = if (promo.visibility == View.VISIBLE) {
            64.toDp()
        } else {
            0
        }
        if (larLP.topMargin != expectedTopMargin) {
            larLP.topMargin = expectedTopMargin
            scrollViewContainer.requestLayout()
        }

        updateDistance()

        galleryView.setImages(showedLot.media.map { it.url })
        if (showedLot.isLotClosed() || WebUrls.observeAnyPromo) {
            // The likes count is shown as text under the same condition that sets the favorite
            // icon size on the first bind.
            favoriteNewBtn.text = "${showedLot.likes}"
        }
    }

    private fun updateDistance() {
        // A distance label containing "?" is replaced with the pickup string.
        distance.text = lot.distanceLabel().takeUnless { it.contains("?") } ?: getString(R.string.pickup)
    }
}
