/*
 * Runs a casino game screen in one of three modes read from the launching intent: a lot game, a
 * promo game, or a prizes game. The mode picks which pages share the stub views, and getPage
 * activates one page at a time. Each round loads prizes while a rewarded ad plays, unless that ad
 * is skipped, and hands the prizes to a page. onPlayed records the result, updates progress and
 * decides between replaying, a result page or leaving. Leaving goes through handlePrizeResult,
 * which may ask for confirmation or show one extra page first; coroutine failures go to
 * errorHandler, which closes the screen.
 */
package by.dramebex.karma.casino

import ads.RewardedAds
import analytics.Events
import analytics.errorLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import by.dramebex.activity.BaseActivity
import by.dramebex.app.R
import by.dramebex.karma.casino.Casino.Mode.LotMode
import by.dramebex.karma.casino.Casino.Mode.PrizesMode
import by.dramebex.karma.casino.Casino.Mode.PromoMode
import by.dramebex.models.Lot
import by.dramebex.models.Prize
import by.dramebex.network.ServerException
import by.dramebex.ui.DialogHelper
import by.dramebex.ui.KarmaBadge
import by.dramebex.ui.Page
import core.Api
import core.currentSession
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_casino.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import loader.hideLoader
import loader.showLoader
import lotdata.freeTickets
import lotdata.isEmpty
import lotdata.isFree
import lotdata.isRewarded
import lotui.LotDialog
import lotui.countOfTickets
import pages.ActionPage
import pages.ExtraPage
import pages.PrizesPage
import pages.PromoPage
import pages.ResultPage
import pages.StartPage
import pages.getMode
import pages.putExtraSlots
import pages.putMode
import purchases.openDiscount
import realtime.RealtimeData
import session.Session
import time.ServerClock
import utils.applyInsets
import utils.launchUi
import utils.setVisible
import utils.showError
import utils.showToast
import utils.string

class Casino : BaseActivity(R.layout.activity_casino) {
    /**
     * -1 means unknown; only promo and prizes modes set it from the first prize, so in lot mode
     * the exit dialog (needs > 0) and the progress bar (needs >= 1) never appear.
     */
    var totalGames = -1

    /**
     * Throws on first access if the intent carries no mode.
     */
    val mode by lazy { intent.getMode()!! }

    /**
     * Null unless in lot mode; doubles as the check for lot-only paths and supplies lot ids to
     * analytics.
     */
    val lot by lazy { mode as? LotMode }

    /**
     * Filled only by updateLotAsync; makeBet dereferences it with !!, so updateLotAsync must run
     * first.
     */
    var lotDeferred: Deferred<Lot>? = null
        private set

    val errorHandler: CoroutineExceptionHandler = CoroutineErrorHandler(this)

    /**
     * Index 0 is the first page, 1 the action page and 2 the result page; index 3 exists only in
     * the else branch, which is lot mode because Mode has three subclasses.
     */
    private val pages by lazy {
        when (val mode = mode) {
            is PrizesMode -> arrayOf<Page>(
                PrizesPage(this, stubPage0, stubHeader, mode.prizes),
                ActionPage(this, stubPage1),
                ResultPage(this, stubPage2),
            )
            is PromoMode -> arrayOf<Page>(
                PromoPage(this, stubPage0, stubHeader),
                ActionPage(this, stubPage1),
                ResultPage(this, stubPage2),
            )
            else -> {
                arrayOf<Page>(
                    StartPage(this, stubPage0),
                    ActionPage(this, stubPage1),
                    ResultPage(this, stubPage2),
                    ExtraPage(this, stubPage3),
                )
            }
        }
    }

    var isBackEnabled = true

    /**
     * Once true, handlePrizeResult skips the exit confirmation.
     */
    var isPrizeChosen = false

    var isGameStarted = false

    /**
     * Reset at the start of each round and set by showRewarded; reported as rewarded_showed.
     */
    private var rewardedShown = false

    /**
     * Null until the first newGame call; logged as the "free" field of played events.
     */
    private var isFreeGame: Boolean? = null

    private var hasWonKarma = false

    private var playedGames = 0

    /**
     * Makes the extra exit page appear once, so the next back press finishes.
     */
    private var isExitPrizeShown = false

    /**
     * Deactivates every other page, so calling it is also how the screen switches pages.
     */
    fun getPage(index: Int): Page {
        pages.forEachIndexed { pageIndex, page -> page.isActive = pageIndex == index }
        return pages[index]
    }

    companion object {
        /**
         * Shared across instances and never reset here.
         */
        var isKarmaWon = false

        /**
         * Time is in seconds and multiplied as a Long, since an Int product would overflow beyond
         * about 2.1 million seconds; null, 0 or negative gives false, and 100 is active once now
         * exceeds 100000 ms.
         */
        private fun isWithinTime(time: Int?): Boolean
                = time?.takeIf { it > 0 }?.let { it * 1000L < ServerClock.now() } ?: false

        fun isFreeStartActive() = isWithinTime(RealtimeData.casino.value?.freeStartAt)

        fun isPayStartActive() = isWithinTime(RealtimeData.casino.value?.payStartAt)

        fun createIntent(context: Context, mode: Mode) = Intent(context, Casino::class.java).apply {
            putMode(mode)
        }

        /**
         * Default ticket count subtracts free tickets and extra slots, e.g. 10 tickets, 2 free, 1
         * extra slot gives 7.
         */
        fun createLotIntent(context: Context, source: String?, lot: Lot, totalTickets: Int = lot.countOfTickets - lot.freeTickets - RealtimeData.extraSlots)
            = createIntent(context, LotMode(lot.id, lot.user.id, totalTickets, lot.isFree, lot.isRewarded, source))

        fun startCasino(context: Context, mode: Mode) = context.startActivity(createIntent(context, mode))

        fun startLot(context: Context, source: String?, lot: Lot) = context.startActivity(createLotIntent(context, source, lot))
    }

    /**
     * Parcelable so it can travel in the intent extras.
     */
    sealed class Mode : Parcelable {
        abstract val source: String?

        @Parcelize
        class LotMode(
            val lotId: Long,
            val authorId: Long,
            val tickets: Int,
            val isFree: Boolean,
            val isRewarded: Boolean,
            override val source: String?
        ) : Mode()

        @Parcelize
        class PromoMode(override val source: String?) : Mode()

        @Parcelize
        class PrizesMode(override val source: String? = "first_start_app", val prizes: Array<Prize>) : Mode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (mode is PrizesMode) {
            // Applied before super.onCreate so views built during it pick up the overlay.
            theme.applyStyle(R.style.OverlayLoginCasino, true)
        }
        super.onCreate(savedInstanceState)

        // A recreated screen closes instead of restoring, so the value saved in
        // onSaveInstanceState is not read back here.
        if (savedInstanceState != null) {
            finish()
            return
        }

        totalGames = -1
        rootLayout.applyInsets(true)
        root.clipToOutline = true
        root.outlineProvider = object : ViewOutlineProvider() {
            private val corners = root.resources.getDimension(R.dimen.corners)
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, corners)
        }

        // Promo mode fetches prizes with the screen hidden; empty results close it, and thrown
        // errors reach errorHandler, which also closes it.
        when (val mode = mode) {
            is PromoMode -> launchUi(errorHandler) {
                root.isVisible = false
                showLoader(this@Casino)
                val prizes = Api.prizesFor(mode.source, null, null, null)
                hideLoader(this@Casino)
                if (prizes.isEmpty()) {
                    showError(R.string.error_get_purchases)
                    finish()
                } else {
                    root.isVisible = true
                    // Throws if the first prize has no data.
                    totalGames = prizes.first().data!!.availableGames
                    (getPage(0) as PromoPage).update(prizes, false) {
                        // The finally hides the loader even when a skipped ad makes showRewarded
                        // throw.
                        showLoader(this@Casino)
                        try {
                            showRewarded()
                        } finally {
                            hideLoader(this@Casino)
                        }
                    }
                    logCasinoOpen(true)
                }
            }

            is PrizesMode -> {
                // Prizes arrive inside the mode, so nothing is loaded; an empty array makes
                // first() throw.
                startCasinoBg.isVisible = true
                totalGames = mode.prizes.first().data!!.availableGames
                showFirstPage()
                logCasinoOpen(true)
            }

            is LotMode -> {
                // No open event here; lot rounds log it in showAdLoadPrizes.
                showFirstPage()
            }
        }
    }

    fun showFirstPage() {
        getPage(0)
    }

    override fun onStop() {
        super.onStop()
        // Refreshes only when the screen is really closing, not on every stop.
        if (isFinishing) Session.refresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putExtraSlots(totalGames)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Back never finishes directly; it goes through the exit logic, and does nothing while
        // disabled.
        if (isBackEnabled) handlePrizeResult()
    }

    /**
     * Outside lot mode, with games left and no prize chosen, a dialog asks first; its yes marks a
     * prize chosen and re-enters, skipping the dialog. playedGames <= totalGames means with
     * totalGames 2 the dialog still shows after two plays but not after three.
     */
    fun handlePrizeResult(prize: Prize? = null) {
        // A non-replay result passes its prize here, so that path never shows the dialog.
        if (prize != null) isPrizeChosen = true
        if ((mode !is LotMode) && totalGames > 0 && playedGames <= totalGames && !isPrizeChosen) {
            DialogHelper.show(
                this,
                R.string.casino_exit_dialog_title,
                R.string.casino_exit_dialog_message,
                R.drawable.emoji_2,
                R.string.yes,
                {
                    it.dismiss()
                    isPrizeChosen = true
                    handlePrizeResult()
                },
                negativeText = android.R.string.cancel,
                negativeAction = { it.dismiss() },
                cancelable = true,
                canceledOnTouchOutside = true
            )
            return
        }
        // The extra page is a synthetic prize with empty ids, carrying the played prize's type and
        // amount, or 0 when there is none.
        if (mode is PrizesMode && currentSession.karma > 0 && !isExitPrizeShown) {
            isExitPrizeShown = true
            (getPage(2) as ResultPage).show(Prize(
                "",
                "",
                Prize.Data(
                    getString(R.string.casino_login_title),
                    getString(R.string.casino_login_message),
                    null,
                    null,
                    null,
                    getString(R.string.sign_in),
                    null,
                    null,
                    prize?.data?.type,
                    prize?.data?.amount ?: 0
                )))
        } else if (mode is PromoMode && hasWonKarma && !isExitPrizeShown) {
            isExitPrizeShown = true
            (getPage(2) as ResultPage).show(Prize(
                "",
                "",
                Prize.Data(
                    getString(R.string.casino_exit_title),
                    getString(R.string.casino_exit_message),
                    null,
                    null,
                    null,
                    getString(R.string.super_btn),
                    null,
                    null,
                    prize?.data?.type,
                    prize?.data?.amount ?: 0
                )))
        } else finish()
    }

    /**
     * The free field is the isFirstOpen argument, not isFreeGame; a double fixed win always
     * reports the ad as shown.
     */
    private fun logCasinoOpen(isFirstOpen: Boolean, isDoubleFixedWin: Boolean = false) {
        Events.track("Casino Open", mapOf(
            "source" to mode.source,
            "lot_id" to lot?.lotId,
            "double_fixed_win" to isDoubleFixedWin,
            "rewarded_showed" to (isDoubleFixedWin || rewardedShown),
            "free" to isFirstOpen,
            "author_id" to lot?.authorId
        ))
    }

    fun logCasinoPlayed(data: Prize.Data?, isDoubleFixedWin: Boolean) {
        // A double fixed win also counts as a new open, logged before the played event.
        if (isDoubleFixedWin) logCasinoOpen(true, true)
        Events.track("Casino Played", mapOf(
            "prize" to data?.type,
            "double_fixed_win" to isDoubleFixedWin,
            "karma_amount" to data?.amount,
            "source" to mode.source,
            "lot_id" to lot?.lotId,
            "rewarded_showed" to (isDoubleFixedWin || rewardedShown),
            "free" to isFreeGame,
            "author_id" to lot?.authorId
        ))
    }

    /**
     * Play-again results (action casino or a non-empty doubled button) stay on page 0 in prizes
     * and promo modes; other results go to exit handling there, while lot mode always shows page
     * 2.
     */
    fun onPlayed(prize: Prize) {
        setResult(Activity.RESULT_OK, intent)
        Api.track("casino played")

        KarmaBadge.update(activity, prize.data?.type != "karma")
        val isPlayAgain = (prize.data?.action == "casino") || !prize.data?.doubledButton.isNullOrEmpty()
        if (mode is PrizesMode) {
            if (isPlayAgain) (getPage(0) as PrizesPage).showResult(prize) else handlePrizeResult(prize)
        } else if (mode is PromoMode) {
            if (isPlayAgain) (getPage(0) as PromoPage).showResult(prize) else handlePrizeResult(prize)
        } else {
            (getPage(2) as ResultPage).show(prize)
        }
        isBackEnabled = true
        val data = prize.data
        val action = data?.action
        if (data?.type == "karma") {
            isKarmaWon = true
            hasWonKarma = true
        }
        if (action != null && action.startsWith("buy/discount/")) {
            // substringAfter cuts at the first slash, so buy/discount/abc passes discount/abc.
            openDiscount(action.substringAfter("/"))
        }
        // Counted after the page updates, so updateProgress sees the new total.
        playedGames++
        updateProgress()
        Session.refresh()
        logCasinoPlayed(data, false)
    }

    /**
     * Only acts in lot mode, leaving lotDeferred unchanged otherwise; GlobalScope keeps the load
     * running regardless of this screen's lifecycle.
     */
    fun updateLotAsync(): Deferred<Lot>? {
        var deferred: Deferred<Lot>? = null
        if (lot != null) {
            deferred = GlobalScope.async { Api.loadLot(lot!!.lotId) }
            lotDeferred = deferred
        }
        return deferred
    }

    override fun finish() {
        super.finish()
        // Every close, including the error handler's, uses this slide-out animation.
        overridePendingTransition(0, R.anim.design_bottom_sheet_slide_out)
    }

    /**
     * A paid lot round for an undefined user shows page 3 instead of loading anything.
     */
    fun newGame(isFree: Boolean) {
        isFreeGame = isFree
        if (!isFree && lot != null && !currentSession.isUserDefined) {
            getPage(3)
            return
        }
        showLoader(this)
        lifecycleScope.launchWhenStarted {
            val error = runCatching {
                val prizes = showAdLoadPrizes(isFree)
                applyPrizes(prizes, true)
                delay(50)
            }.exceptionOrNull()
            // A CancellationException, such as a declined ad, is dropped silently and the screen
            // stays open; other errors go to errorHandler, which closes it.
            if (error != null && error !is CancellationException) errorHandler.handleException(coroutineContext, error)
        }.invokeOnCompletion { hideLoader(this@Casino) }
    }

    /**
     * Hides the screen, shows a loader only if the lot is still loading, runs LotDialog for
     * non-empty lots until its job ends, then closes.
     */
    fun makeBet() {
        val lotAsync = lotDeferred!!
        root.setVisible(false)
        if (!lotAsync.isCompleted) showLoader(this)
        launchUi(errorHandler) {
            val lot = lotAsync.await()
            hideLoader(this@Casino)
            if (!lot.isEmpty) LotDialog(activity, lot).coroutineContext.job.join()
            finish()
        }
    }

    /**
     * Starts the prize request before the ad so both run at once; prizes mode uses the retry set
     * and treats an empty result as a server error.
     */
    private suspend fun showAdLoadPrizes(isFree: Boolean): Array<Prize> {
        rewardedShown = false
        // A local copy lets the when below smart-cast the mode.
        val mode = mode
        val prizesAsync = lifecycleScope.async {
            when (mode) {
                is PrizesMode -> {
                    val prizes = Api.loadPrizes("retry")
                    if (prizes.isEmpty()) {
                        errorLogger().log(IllegalArgumentException("Casino: empty prizes for retry."))
                        throw ServerException(string(R.string.unknown_error))
                    }
                    prizes
                }
                // paid games request one prize set, free games none
                else -> Api.prizesFor(mode.source, lot?.tickets, lot?.lotId, 1.takeIf { !isFree })
            }
        }
        // Subscribers skip the ad only in lot mode.
        if (RealtimeData.isSubscribed && lot != null) {
            Log.i("Casino", "Video ad was skipped for subscribers")
        } else {
            showRewarded()
        }
        logCasinoOpen(isFree)
        return prizesAsync.await()
    }

    /**
     * Prizes and promo modes refresh page 0; lot mode fills page 1, and getPage switches to that
     * page.
     */
    private fun applyPrizes(prizes: Array<Prize>, animated: Boolean) {
        when {
            mode is PrizesMode -> (getPage(0) as PrizesPage).update(
                prizes,
                animated
            )
            mode
                    is PromoMode -> (getPage(0) as PromoPage).update(
                prizes,
                animated
            )
            else -> (getPage(1) as ActionPage).update(prizes, animated)
        }
    }

    /**
     * A null result neither marks the ad as shown nor aborts; only false throws, so callers stop
     * the round without an error message.
     */
    private suspend fun showRewarded() {
        showToast(R.string.bonus_after_ads_hint, true)
        val shown = RewardedAds.show(activity)
        rewardedShown = shown == true
        if (shown == true) Events.track("Rewarded Shown", mapOf(
            "lot_id" to lot?.lotId,
            "source" to "casino",
            "casino_source" to mode.source,
            "is_onboarding" to Api.isOnboarding
        ))
        if (shown == false) throw CancellationException("Exit without bonus")
    }

    /**
     * Shows totalGames + 1 slots; with totalGames 2 and one play the bar fills a third and reads
     * 1/3.
     */
    private fun updateProgress() {
        if (totalGames >= 1 && playedGames >= 1) {
            progressContainer.isVisible = true
            progressLine.weightSum = totalGames + 1f
            (lotBar.layoutParams as LinearLayout.LayoutParams).weight = playedGames.toFloat()
            progressText.text = "$playedGames/${totalGames + 1}"
            lotBar.requestLayout()
        }
    }
}
