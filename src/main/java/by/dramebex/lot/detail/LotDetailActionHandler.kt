/*
 * Builds the action area of a lot detail screen. bind reads a Lot's isPromo, isViralLot and
 * isOwnLot flags and its status, then sets which buttons are visible, their text and colour, and
 * which function each action button runs, stored as the view's tag. The click listeners set up in
 * init read the mutable lot field, so they act on the lot bound most recently, and bind must run
 * before any of them fire. Popup menus send the chosen item back through handleActionClick, and
 * one Job field holds the karma countdown, which is cancelled on every rebind. Most actions log
 * analytics and then pass the work to Repository, ChatMenuActions, a dialog or another screen,
 * showing a progress indicator while coroutine work runs in the activity.
 */
package by.dramebex.lot.detail

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import by.dramebex.Repository
import by.dramebex.WebUrls
import by.dramebex.getSettings
import by.dramebex.realtime.Realtime
import by.dramebex.realtime.TrackingEvents
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.BrowserLauncher
import by.dramebex.analytics.TextFormatter
import by.dramebex.analytics.enableLinks
import by.dramebex.app.R
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.WebActivity
import by.dramebex.actions.ChatMenuActions
import by.dramebex.feed.FeedPageFragment
import by.dramebex.feed.update.chatIntents
import by.dramebex.feed.update.canComplainToOwner
import by.dramebex.feed.update.distanceKm
import by.dramebex.feed.update.finishLabel
import by.dramebex.feed.update.isOwnBet
import by.dramebex.feed.update.isOwnLot
import by.dramebex.feed.update.isPromotionLot
import by.dramebex.feed.update.isViralLot
import by.dramebex.feed.update.promotionCountLabel
import by.dramebex.feed.update.shareLot
import by.dramebex.karma.KarmaGetFragment
import by.dramebex.karma.TimeFormatter
import by.dramebex.location.LotLocationFragment
import by.dramebex.lot.addition.LotAdditionFragment
import by.dramebex.lot.bet.LotBetsFragment
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.lot.create.showSelectLotLifetimeDialog
import by.dramebex.lot.viral.ViralInviteDialogFragment
import by.dramebex.models.Lot
import by.dramebex.network.ServerException
import by.dramebex.network.ServerTimeInterceptor
import by.dramebex.network.exceptionHandler
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.reviews.create.ReviewCreateFragment
import by.dramebex.ui.TimerHandler
import by.dramebex.ui.lotview.LotButton
import by.dramebex.ui.empty.EmptySimple
import by.dramebex.ui.showFinishedLotDialog
import by.dramebex.ui.showLotUpDialog
import by.dramebex.ui.showLotTakeDialog
import by.dramebex.ui.showLotTakePromotionDialog
import by.dramebex.ui.showPromotionCodeDialog
import by.dramebex.ui.showFirstBetDialog
import by.dramebex.ui.showFirstShareLotDialog
import by.dramebex.ui.showComplainDialog
import by.dramebex.ui.showDeleteLotDialog
import cyleria.libs.ui.showProgress
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.tabAlignLine
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getStringFormatted
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.runOnMainThread
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.getActivity
import bz.cyleria.libs.launchInActivity
import bz.cyleria.libs.setVisibleText
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Its only state is the last bound lot, the open popup and the countdown job. containerView must
 * contain every view id looked up here, because each findViewById result is used straight away
 * without a null check.
 */
class LotDetailActionHandler(
    override val containerView: View,
    val activity: FragmentActivity,
    val viewModel: LotDetailsViewModel,
    val analyticsTag: String,
    val sourceListCategory: String?
) : LayoutContainer {

    /**
     * Weak reference to the popup most recently opened from menu, more or diagram. Opening another
     * popup dismisses it first, and handleActionClick dismisses it after any item is chosen.
     */
    private var popupRef: WeakReference<PopupWindow>? = null
    /**
     * Set only by bind. Because it is lateinit, a tap handled before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lot: Lot
    /**
     * Countdown coroutine started by startMineKarmaTimer. It is replaced only through setJob, so
     * the previous job is cancelled first.
     */
    private var job: Job? = null

    init {
        // action buttons run the function stored in their tag
        val tagClickListener = View.OnClickListener { (it.tag as? Function0<*>)?.invoke() }
        // Both action buttons share this one listener. The setup methods change what a button does
        // by swapping its tag, never its listener.
        containerView.findViewById<View>(R.id.actionNewBtn).setOnClickListener(tagClickListener)
        containerView.findViewById<View>(R.id.actionExtraNewBtn).setOnClickListener(tagClickListener)

        // Each open builds a new popup from the current lot. Item clicks come back as Views and go
        // to handleActionClick.
        containerView.findViewById<View>(R.id.menu).setOnClickListener { v ->
            val popup = LotDetailPopup.createMenuPopup(v, lot) { handleActionClick(it) }
            // Dismissing the earlier popup before storing the new one keeps at most one popup from
            // this handler on screen.
            popupRef?.get()?.dismiss()
            popupRef = WeakReference(popup)
        }

        // In extended mode this opens the full bets list by lot id. Otherwise it shows only the
        // bet info for the bound lot.
        containerView.findViewById<View>(R.id.karma).setOnClickListener {
            if (WebUrls.extendedMode)
                LotBetsFragment.show(activity.supportFragmentManager, lot.id)
            else
                LotBetsFragment.showBetInfo(activity, lot)
        }

        containerView.findViewById<View>(R.id.distance).setOnClickListener { v ->
            Analytics.logEvent("Check Lot Location Clicked", mapOf("source" to analyticsTag))
            LotLocationFragment.start(v.context, lot.id)
        }

        containerView.findViewById<View>(R.id.moreBtn).setOnClickListener { v ->
            val popup = LotDetailPopup.createMoreMenu(v, lot) { handleActionClick(it) }
            popupRef?.get()?.dismiss()
            popupRef = WeakReference(popup)
        }

        containerView.findViewById<View>(R.id.diagramBtn).setOnClickListener { v ->
            val popup = LotDetailPopup.createDiagramPopup(v, lot, viewModel.promoState)
            popupRef?.get()?.dismiss()
            popupRef = WeakReference(popup)
        }

        containerView.findViewById<View>(R.id.promo).setOnClickListener { view ->
            val link = lot.promoParams?.link ?: return@setOnClickListener
            BrowserLauncher.openUrl(view.context, link)
            TrackingEvents.click(lot.id)
            Analytics.logEvent("Promo lot link clicked", mapOf("lot_id" to lot.id))
        }

        containerView.findViewById<View>(R.id.favoriteNewBtn).setOnClickListener { v ->
            v.isClickable = false
            v.postDelayed({ v.isClickable = true }, 500)
            // Sends the inverse of the bound lot's liked flag. The button's colour comes from
            // setColored(lot.liked) in bind, so it changes when a later bind delivers the updated
            // lot.
            Repository.likeLotAsync(lot.id, !lot.liked, analyticsTag)
        }

        containerView.findViewById<View>(R.id.shareNewBtn).setOnClickListener {
            share()
        }
    }

    /**
     * Used as the action tag for status 6 in setupPromoButtons. It logs the author id, karma and
     * lot id, then opens the code dialog.
     */
    private fun showPromotionCodeDialog() {
        Analytics.logEvent("Use Promotion Clicked", mapOf(
            "author_id" to lot.user.id,
            "karma_count" to lot.karma,
            "lot_id" to lot.id))
        activity.showPromotionCodeDialog(lot)
    }

    /**
     * Created on first use and given the lot bound at that moment. updateTimerText calls setLot
     * again before start, so later binds count down for the current lot.
     */
    private val timerHandler by lazy {
        TimerHandler(
            containerView.findViewById<TextView>(R.id.timerText),
            containerView.findViewById<TextView>(R.id.timerText),
            null
        ).also { it.setLot(lot) }
    }

    /**
     * Runs a loop once per second in the activity scope that rewrites the action button text with
     * the time remaining. setJob cancels any earlier countdown, and the setJob(null) in bind stops
     * this one.
     */
    private fun startMineKarmaTimer() {
        setJob(activity.launchInActivity {
            while (isActive) {
                // The countdown target is one hour after expiredAt (in seconds), scaled to
                // milliseconds for the server clock. A lot without expiredAt ends the loop, and the
                // button keeps its last text.
                val mineKarmaEndTime = lot.expiredAt?.let { it + 60 * 60L } ?: break
                val diff = mineKarmaEndTime * 1000 - ServerTimeInterceptor.getServerDateMillis()
                // Example: with diff 5,430,000 ms, diff % 3,600,000 is 1,830,000, which gives 30
                // minutes. diff % 60,000 is 30,000, which gives 30 seconds, so the text reads
                // 30:30. Whole hours are removed by the modulo.
                val min = TimeUnit.MILLISECONDS.toMinutes(diff % (60 * 60 * 1000))
                val sec = TimeUnit.MILLISECONDS.toSeconds(diff % (60 * 1000))
                // Once the end time has passed, the text stays at 00:00 and the loop keeps running
                // until the job is cancelled.
                val s = if (diff < 0) "00:00" else TimeFormatter.twoDigits(min) + ":" + TimeFormatter.twoDigits(sec)
                containerView.findViewById<LotButton>(R.id.actionNewBtn)
                    .text = (R.string.get_karma.getString2().toUpperCase() + "\t" + s + "      ").tabAlignLine()
                delay(1000)
            }
        })
    }

    /**
     * The first call sets shareHintShown and shows the hint dialog, whose callback calls share
     * again. That second call finds the flag set and goes straight to shareLot.
     */
    private fun share() {
        if (!getSettings().shareHintShown) {
            getSettings().shareHintShown = true
            activity.showFirstShareLotDialog { share() }
        } else {
            activity.shareLot(lot, analyticsTag)
        }
    }

    private fun clickReview() {
        ReviewCreateFragment.startForLot(activity, lot.id, "lot_details")
    }

    /**
     * Checks distance first, then whether balance plus held karma covers the bet, then asks for
     * confirmation. The deferred lets one analytics coroutine log the outcome for both the
     * short-of-karma path and the dialog path.
     */
    private fun clickTake() {
        // A missing distance counts as 0, so it never blocks the tap. Promo lots skip the distance
        // check entirely.
        val distance = lot.distanceKm(true) ?: 0f
        if (!lot.isPromo && distance > 400) {
            activity.showDialog(message = R.string.warn_lot_too_far, okCallback = {})
            return
        }
        val karma = lot.karma
        val betCost = karma ?: -1
        val karmaHold = lot.karmaHold ?: 0
        // Example: lot karma 5 on a non-promotion lot gives requiredKarma 6. The same karma on a
        // promotion lot stays 5. A null karma gives -1 + 1 = 0.
        val requiredKarma = betCost + if (!lot.isPromotionLot) 1 else 0
        // These counters separate taps on lots that have a karma value from taps on lots that do
        // not.
        if (karma == null) {
            Analytics.increment("want_pressed_count")
        } else {
            Analytics.increment("want1_pressed_count")
        }
        val deferredOwnLot = CompletableDeferred<Boolean>()
        // Held karma counts toward the balance here. With Realtime.karma 3, hold 2 and
        // requiredKarma 6, the total of 5 is short, so the karma screen opens instead of the
        // dialog.
        if (Realtime.karma + karmaHold < requiredKarma) {
            showWantKarma(requiredKarma)
            // Completing with false at once lets the analytics coroutine log an unconfirmed tap
            // straight away.
            deferredOwnLot.complete(false)
        } else {
            // Either dialog calls this with the user's choice. Only a confirmation places the bet,
            // and it uses requiredKarma as the amount.
            val userInput: (result: Boolean) -> Unit = {
                deferredOwnLot.complete(it)
                if (it) {
                    makeBet(requiredKarma)
                }
            }

            if (lot.isPromotionLot) {
                activity.showLotTakePromotionDialog(lot, userInput)
            } else {
                activity.showLotTakeDialog(lot, userInput)
            }
        }

        activity.launchInActivity {
            // Suspends until the deferred completes. If a dialog's callback never runs, this
            // coroutine keeps waiting and logs nothing.
            val confirm = deferredOwnLot.await()
            //Analytics
            //если получаение промо, другие логи
            if (lot.isPromotionLot) {
                // karma_enough is computed differently in the two branches. The promotion event
                // compares the balance alone, while the other event adds karmaHold, as the gate
                // above does.
                Analytics.logEvent("Get Promotion Clicked", mapOf(
                    "popup_confirmed" to confirm,
                    "author_id" to lot.user.id,
                    "karma_count" to requiredKarma,
                    "source" to analyticsTag,
                    "source_list_category" to sourceListCategory,
                    "lot_id" to lot.id,
                    "karma_enough" to (Realtime.karma >= requiredKarma)))
            } else {
                Analytics.logEvent("Want Button Pressed", mapOf(
                    "popup_confirmed" to confirm,
                    "bet_karma_count" to requiredKarma,
                    "source" to analyticsTag,
                    "source_list_category" to sourceListCategory,
                    "lot_id" to lot.id,
                    "karma_enough" to (Realtime.karma + karmaHold >= requiredKarma)))
            }

            //FROM CONFIRM DIALOG
            if (confirm && karma != null) {
                // Counted only for confirmed bets on lots that had a karma value, which matches
                // the want1 counter above.
                Analytics.increment("want1_confirm_pressed_count")
            }
        }
    }

    /**
     * After the user confirms, the progress indicator stays up for the delete call. hideProgress
     * runs on completion, including after an error passed to exceptionHandler, and is posted to
     * the main thread.
     */
    private fun deleteLot() {
        activity.showDeleteLotDialog {
            activity.showProgress()
            activity.launchInActivity(exceptionHandler) {
                ChatMenuActions.deleteLot(lot)
            }.invokeOnCompletion {
                runOnMainThread {
                    activity.hideProgress()
                }
            }
        }
    }

    private fun getKarma() {
        // Does nothing for a lot without karma. Otherwise it opens the karma screen in MINE mode
        // and passes the held karma, or 0 if that is null.
        val karma = lot.karma ?: return
        KarmaGetFragment.launch(activity, karma, KarmaGetFragment.Mode.MINE, lot.id, lot.karmaHold ?: 0)
    }

    private fun editLot() {
        // Lots with karma open the addition screen unless the setting disables it. All others open
        // the full editor. setupOwnButtons chooses the button label by this same test.
        if (lot.karma != null && !getSettings().lotAdditionDisabled) {
            LotAdditionFragment.start(activity, lot.id, "edit_button")
        } else {
            openLotEditor()
        }
    }

    /**
     * Dispatches on the id of the view clicked in a popup. An unknown id does nothing except
     * dismiss the popup.
     */
    internal fun handleActionClick(v: View) {
        when (v.id) {
            R.id.complain -> {
                // If the owner can be complained to, the complaint goes to the lot's chat.
                // Otherwise it is counted and sent as a lot complaint: through a dialog for status
                // 1, and directly for any other status.
                if (lot.canComplainToOwner()) {
                    ChatMenuActions.complainInChat(activity, lot, lot.chatId)
                } else {
                    Analytics.logEvent("Complaint lot clicked")
                    Analytics.increment("num_lot_complaint")
                    if (lot.status == 1)
                        activity.showComplainDialog(lot.id)
                    else
                        ChatMenuActions.complainLot(activity, lot.id)

                }
            }
            R.id.delete -> {
                deleteLot()
            }
            R.id.edit -> {
                editLot()
            }
            R.id.give_another -> {
                giveAnother()
            }
            R.id.i_gave_lot -> {
                markLotGiven()
            }
            R.id.i_got_lot -> {
                markLotReceived()
            }
            R.id.not_take -> {
                notTake()
            }
            R.id.question -> {
                askQuestion()
            }
        }
        popupRef?.get()?.dismiss()
    }

    private fun showWinner(view: View) {
        // Opens the profile of the last bidder. Does nothing when there is no last bet or it has
        // no user.
        lot.lastBet?.user?.let {
            AnotherProfileActivity.start(activity, it.id)
        }
    }

    /**
     * Views keep state from the previous lot, so this first resets every shared view to a baseline
     * before choosing a branch. All optional buttons are hidden, the action button is disabled and
     * uncoloured, and the primary content is shown. setJob(null) stops any countdown left from the
     * previous bind.
     */
    fun bind(lot: Lot) {
        this.lot = lot
        setJob(null)

        containerView.findViewById<View>(R.id.buttonsScrim).setVisibleBy(true)
        containerView.findViewById<View>(R.id.content1).setVisibleBy(true)
        containerView.findViewById<View>(R.id.content2).setVisibleBy(false)

        // Promo styling is applied to every button up front, so the branch methods decide only
        // visibility, text and tags.
        containerView.findViewById<LotButton>(R.id.favoriteNewBtn).setColored(lot.liked)
        containerView.findViewById<LotButton>(R.id.favoriteNewBtn).promo = lot.isPromo
        containerView.findViewById<LotButton>(R.id.shareNewBtn).promo = lot.isPromo
        containerView.findViewById<LotButton>(R.id.moreBtn).promo = lot.isPromo
        containerView.findViewById<LotButton>(R.id.diagramBtn).promo = lot.isPromo
        containerView.findViewById<LotButton>(R.id.actionNewBtn).promo = lot.isPromo
        containerView.findViewById<View>(R.id.distance).isSelected = lot.isPromo

        containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(false)
        containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = false //default is disabled
        containerView.findViewById<LotButton>(R.id.actionNewBtn).setBtnActive(true)
        containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(false)
        containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(false)
        containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(false)
        containerView.findViewById<View>(R.id.moreBtn).setVisibleBy(false)
        containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(false)
        containerView.findViewById<View>(R.id.actionExtraNewBtn).setVisibleBy(false)

        // Share and favourite are shown for status 3 before any branch runs. A branch that does
        // not hide them leaves them visible.
        if (lot.status != 0) {
            if (lot.status == 3) {
                containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(true)
            }
        }

        // Branch order matters. The viral checks come before the plain promo checks, because a
        // viral lot here is also promo, and isOwnLot alone is tested only for non-promo lots.
        if (lot.isPromo && lot.isViralLot && lot.isOwnLot) {
            setupViralOwnButtons(lot)
        } else if (lot.isPromo && lot.isViralLot && !lot.isOwnLot) {
            setupPromoShareButtons(lot)
        } else if (lot.isPromo && lot.isOwnLot) {
            setupEditStatusButtons(lot)
        } else if (lot.isPromo && !lot.isOwnLot) {
            setupPromoButtons(lot)
        } else if (lot.isOwnLot) {
            setupOwnButtons(lot)
        } else {
            setupDefaultButtons(lot)
        }

        // The timer line is handled apart from the buttons and depends only on status, the
        // promotion flag and ownership.
        updateTimerText(lot)
    }

    /**
     * Chooses the text under the lot by status. Every branch except status 1 calls release on the
     * timer handler, and only status 1 starts it.
     */
    private fun updateTimerText(lot: Lot) {
        val timerText = containerView.findViewById<TextView>(R.id.timerText)
        // Promotion lots in status 3, 6 or 1 show a count label instead of a countdown. This takes
        // precedence over all the status branches below.
        if (lot.isPromotionLot && listOf(3, 6, 1)
                .contains(lot.status)) {
            timerHandler.release()
            timerText.setVisibleText(lot.promotionCountLabel())
        }
        else if (lot.status == 3) {
            timerHandler.release()
            timerText.setVisibleText(R.string.winner_format.getStringFormatted(lot.lastBet?.user?.username))
            timerText.setOnClickListener(::showWinner)
        }
        else if (lot.status == 11) {
            timerHandler.release()
            timerText.setVisibleText(lot.finishMessage)
            if (lot.isOwnLot) {
                timerText.setOnClickListener {
                    activity.showDialog(message = R.string.promo_lot_created_message, okCallback = {})
                }
            }
        }
        else if (lot.status == 0) {
            timerHandler.release()
            timerText.setVisibleText(lot.finishMessage)
        }
        else if (lot.status == 1) {
            // setLot comes before start, so the handler counts down for the newly bound lot rather
            // than the one it was created with.
            timerHandler.setLot(lot)
            timerHandler.start()
        }
        else if (lot.status == 4) {
            timerHandler.release()
            if (lot.isOwnLot) {
                timerText.setVisibleText(R.string.waiting_karma.getString2())
                timerText.setOnClickListener { activity.showDialog(message = R.string.low_karma_winner, okCallback = {}) }
            }
            else {
                // Karma still missing for this user. With lot karma 10, balance 4 and hold 2, the
                // text shows 4.
                val diffKarma = (lot.karma ?: 0) - Realtime.karma - (lot.karmaHold ?: 0)
                timerText.setVisibleText(R.string.low_karma_format.getStringFormatted(diffKarma))
                timerText.setOnClickListener { activity.showDialog(message = R.string.mine_karma_info, okCallback = {}) }
            }
        }
        else if (lot.status == 2) {
            timerHandler.release()
            if (lot.isOwnLot) {
                timerText.setVisibleText(R.string.winner_format.getStringFormatted(lot.lastBet?.user?.username))
                timerText.setOnClickListener(::showWinner)
            }
            else {
                timerText.setVisibleText(R.string.you_win.getString2())
            }
        }
        else {
            // Any status not matched above hides the timer text.
            timerHandler.release()
            timerText.setVisibleBy(false)
        }
    }

    /**
     * Used for lots that are neither promo nor own, and reused by the promo and viral setups for
     * the statuses they share. Statuses other than 1 to 4 leave the baseline set by bind.
     */
    private fun setupDefaultButtons(lot: Lot) {
        when (lot.status) {
            1 -> {
                containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                // The button is active unless the last bet belongs to the current user. A lot with
                // no bet counts as active.
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setBtnActive(lot.lastBet?.let { b ->
                    !b.isOwnBet
                } ?: true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                var betString = R.string.want_take
                // Any held karma above zero switches the label to raising a bet.
                if ((lot.karmaHold ?: 0) > 0) {
                    betString = R.string.up_bet
                }
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = betString.getString2().toUpperCase()
                // When the last bet is the user's own, a tap explains the existing bet instead of
                // bidding again.
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag =
                    if (lot.lastBet?.isOwnBet == true) ::lastBetIsMyDialog else ::clickTake
            }
            2 -> {
                containerView.findViewById<View>(R.id.moreBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.moreBtn).setColored(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.write_to_owner.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::openChat
            }
            3 -> {
                // When the user's own bet won, the review buttons replace the finished-lot button.
                if (lot.lastBet?.isOwnBet == true) {
                    setupReviewButtons(lot)
                } else {
                    containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                    containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(true)
                    containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true

                    containerView.findViewById<LotButton>(R.id.actionNewBtn).text = lot.finishLabel().toUpperCase()
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::showFinishedLotDialog
                }
            }
            4 -> {
                containerView.findViewById<View>(R.id.moreBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.moreBtn).setColored(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.get_karma.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::getKarma
                // The countdown's first pass replaces the text just set with the same label plus
                // the time remaining, unless the lot has no expiredAt.
                startMineKarmaTimer()
            }
        }
    }

    /**
     * Statuses 1 to 4 reuse the default setup, and status 1 relabels it for promotion lots. Status
     * 6 offers the code dialog. Other statuses keep only bind's baseline.
     */
    private fun setupPromoButtons(lot: Lot) {
        when (lot.status) {
            1 -> {
                setupDefaultButtons(lot)
                if (lot.isPromotionLot) {
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.receive.getString2().toUpperCase()
                }
            }
            2, 3, 4 -> {
                setupDefaultButtons(lot)
            }
            6 -> {
                containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.use.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::showPromotionCodeDialog
            }
            else -> {
            }
        }
        // The diagram button appears only in extended mode and only for statuses 1, 2 and 3. In
        // every other case it stays hidden from the baseline.
        if (WebUrls.extendedMode) {
            containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(
                when (lot.status) {
                    3, 2, 1 -> true
                    else -> false
                }
            )
        }
    }

    /**
     * Handles viral promo lots that belong to other users. Status 1 asks the user to share through
     * the invite dialog, and statuses 2 and 3 fall back to the default setup.
     */
    private fun setupPromoShareButtons(lot: Lot) {
        when (lot.status) {
            1 -> {
                containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.share_win.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::shareViral
            }
            2, 3 -> {
                setupDefaultButtons(lot)
            }
        }
        if (WebUrls.extendedMode) {
            containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(
                when (lot.status) {
                    3, 2, 1 -> true
                    else -> false
                }
            )
        }
    }

    /**
     * Shared by own lots and won lots. The action always opens the review screen. Its label
     * depends on whether a review exists and, if none does, on ownership. An existing review keeps
     * the uncoloured baseline.
     */
    private fun setupReviewButtons(lot: Lot) {
        containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
        containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
        containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::clickReview
        if (lot.review != null) {
            containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.edit_review.getString2().toUpperCase()
        } else if (lot.isOwnLot) {
            containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
            containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.leave_review_winner.getString2().toUpperCase()
        } else {
            containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
            containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.leave_review_owner.getString2().toUpperCase()
        }
    }

    /**
     * Handles own non-promo lots, and is also reached from the promo and viral own setups.
     */
    private fun setupOwnButtons(lot: Lot) {
        when (lot.status) {
            0 -> {
                // For status 0, the repost button appears only when buttonActive is set. Otherwise
                // only the baseline shows.
                if (lot.buttonActive) {
                    containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.post_again.getString2()
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::postAgain
                }
            }
            1 -> {
                containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.favoriteNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                // upEnable selects lotUp. Otherwise the button edits the lot, and its label
                // follows the same test editLot uses to choose a screen.
                if (lot.upEnable) {
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.lot_up.getString2().toUpperCase()
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::lotUp
                } else {
                    if (lot.karma != null && !getSettings().lotAdditionDisabled) {
                        containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.add_additional.getString2().toUpperCase()
                    } else {
                        containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.edit.getString2().toUpperCase()
                    }
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::editLot
                }
            }
            2 -> {
                containerView.findViewById<View>(R.id.moreBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.moreBtn).setColored(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.write_to_winner.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::openChat
            }
            3 -> {
                setupReviewButtons(lot)
            }
            4 -> {
                // Status 4 swaps the primary content for the secondary content and shows the extra
                // button. OK finishes the hosting activity, found through the button view.
                containerView.findViewById<View>(R.id.buttonsScrim).setVisibleBy(false)
                containerView.findViewById<View>(R.id.content1).setVisibleBy(false)
                containerView.findViewById<View>(R.id.content2).setVisibleBy(true)
                containerView.findViewById<View>(R.id.actionExtraNewBtn).setVisibleBy(true)
                containerView.findViewById<MaterialButton>(R.id.actionExtraNewBtn).text = R.string.give_lot_another.getString2()
                containerView.findViewById<MaterialButton>(R.id.actionExtraNewBtn).tag = ::giveAnother
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = android.R.string.ok.getString2().toUpperCase()
                // A lambda works as the tag because the listener from init needs only a Function0.
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = {
                    containerView.findViewById<LotButton>(R.id.actionNewBtn).getActivity()?.finish()
                }
            }
        }
    }

    /**
     * Handles own promo lots that are not viral. Statuses 2, 4 and non-promotion 3 reuse
     * setupOwnButtons, with the diagram button shown where needed.
     */
    private fun setupEditStatusButtons(lot: Lot) {
        if (lot.status == 1) {
            containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
            containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
            containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
            containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
            containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.edit.getString2().toUpperCase()
            containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::editLot
        } else if (lot.status == 2) {
            containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
            setupOwnButtons(lot)
        } else if (lot.status == 4) {
            setupOwnButtons(lot)
        } else if (lot.status == 3 && lot.isPromotionLot) {
            containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
            containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
            containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
            containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.edit.getString2().toUpperCase()
            containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::editLot
        } else if (lot.status == 3) {
            containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
            setupOwnButtons(lot)
        }
    }

    /**
     * Handles own viral lots. Status 3 adds share and diagram, then setupOwnButtons shows the
     * review action.
     */
    private fun setupViralOwnButtons(lot: Lot) {
        when (lot.status) {
            1 -> {
                containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.edit.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::editLot
            }
            2 -> {
                containerView.findViewById<View>(R.id.moreBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.moreBtn).setColored(true)
                containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.diagramBtn).setColored(true)
                containerView.findViewById<View>(R.id.actionNewBtn).setVisibleBy(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).isEnabled = true
                containerView.findViewById<LotButton>(R.id.actionNewBtn).setColored(true)
                containerView.findViewById<LotButton>(R.id.actionNewBtn).text = R.string.write_to_winner.getString2().toUpperCase()
                containerView.findViewById<LotButton>(R.id.actionNewBtn).tag = ::openChat
            }
            3 -> {
                containerView.findViewById<View>(R.id.shareNewBtn).setVisibleBy(true)
                containerView.findViewById<View>(R.id.diagramBtn).setVisibleBy(true)
                setupOwnButtons(lot)
            }
        }
    }

    private fun openLotEditor() {
        Analytics.logEvent("Edit lot clicked")
        LotCreateFragment.start(activity, null, lot.id)
    }

    fun showSimilarLots() {
        Analytics.logEvent("Similar lots shown", mapOf("source" to "lot_detail"))
        // The feed is keyed by lot id, so each lot's similar-lots list is a separate feed.
        val tag = "SIMILAR_LOTS_${lot.id}"
        val args = FeedPageFragment.createArguments(tag, lot.id, EmptySimple())
        GeneralFragmentActivity.start(activity, FeedPageFragment::class.java, R.string.similar_lots.getString2(), args)
    }

    /**
     * Cancels the current job before replacing it, and passing null only cancels. Cancellation
     * ends the countdown loop at its next delay or isActive check.
     */
    private fun setJob(job: Job?) {
        this.job?.cancel()
        this.job = job
    }

    fun showUserLots() {
        val userId = lot.user.id
        Analytics.logEvent("User lots shown", mapOf("source" to "lot_detail"))
        val tag = "FEED_USER_$userId"
        // The empty state shows the empty_user_feed text when the user has no lots.
        val args = FeedPageFragment.createArguments(tag, userId, EmptySimple(R.string.empty_user_feed.getString2()))
        GeneralFragmentActivity.start(activity, FeedPageFragment::class.java, R.string.user_gifts.getString2(), args)
    }

    private fun showWantKarma(karma: Int) {
        KarmaGetFragment.launch(
            activity,
            mode = KarmaGetFragment.Mode.WANT,
            lotId = lot.id
        )
    }

    /**
     * The progress indicator stays up for the bet request. On success, a promotion lot shows its
     * code at once. For any other lot, the first-bet dialog appears once, guarded by a setting.
     */
    private fun makeBet(karma: Int) {
        activity.showProgress()
        activity.launchInActivity(exceptionHandler) {
            val updatedLot = Repository.makeBet(lot.id, karma)
            if (updatedLot.isPromotionLot) {
                activity.showPromotionCodeDialog(updatedLot)
            } else if (!getSettings().firstBetDialogShown) {
                getSettings().firstBetDialogShown = true
                activity.showFirstBetDialog()
            }
        }.invokeOnCompletion {
            activity.hideProgress()
            // On a ServerException whose response has status 400, the lot is refreshed, so the
            // screen picks up the server's current state for it.
            if (it is ServerException) {
                val response = it.errorResponse
                if (response != null) {
                    if (response.status == 400) {
                        Repository.refreshLot(lot.id)
                    }
                }
            }
        }
    }

    /**
     * Shown instead of bidding when the last bet is the user's own. It states the bet amount, and
     * the clickable line opens the FAQ page in WebActivity. The returned dialog is passed to
     * enableLinks.
     */
    private fun lastBetIsMyDialog() {
        enableLinks(
            activity.showDialog(
                message = TextFormatter.concat(
                    R.string.bet_exist_format.getStringFormatted(lot.lastBet?.amount.toString()),
                    TextFormatter.clickable(
                        "\n" + R.string.how_pickup_thing.getString2()
                    ) {
                        WebActivity.start(
                            activity, WebUrls.faqUrl + "#3"
                        )
                    }
                ),
                okCallback = {}
            )
        )
    }

    private fun showFinishedLotDialog() {
        activity.showFinishedLotDialog(lot)
    }

    private fun lotUp() {
        // Taken at the tap: the raised lot that lotUp stores can rebind `lot` before the coroutine
        // resumes, and up_count and the dialog follow the lot bound before the request.
        val lot = lot
        activity.showProgress()
        activity.launchInActivity(exceptionHandler) {
            Repository.lotUp(lot.id)
            // Logged only after lotUp succeeds, because a thrown error skips these lines.
            Analytics.logEvent("Up Lot Clicked", mapOf("up_count" to lot.upCount))
            Analytics.increment("num_lot_up")
            activity.showLotUpDialog(lot)
        }.invokeOnCompletion { runOnMainThread { activity.hideProgress() } }
    }

    private fun openChat() {
        // startActivities launches together all the intents returned by chatIntents(false).
        activity.startActivities(lot.chatIntents(false))
    }

    private fun postAgain() {
        // After a lifetime is picked, reposts the lot with that expiration date while the progress
        // indicator is up. The indicator is hidden on the main thread whatever the outcome.
        activity.showSelectLotLifetimeDialog(lot.isPromo) { expirationDate ->
            activity.showProgress()
            activity.launchInActivity(exceptionHandler) {
                Repository.postLotAgain(lot, expirationDate)
            }.invokeOnCompletion {
                runOnMainThread { activity.hideProgress() }
            }
        }
    }

    private fun askQuestion() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.lot_question_title)
        // Maps each shown question text to the type sent to the server.
        val pairs = mapOf(
            R.string.lot_question_state.getString2() to "state",
            R.string.lot_question_size.getString2() to "size",
            R.string.lot_question_time.getString2() to "time",
            R.string.lot_question_fake.getString2() to "fake"
        )
        val texts = pairs.keys.toTypedArray()
        // The toast appears before the request is sent, so it shows whatever the send call then
        // does.
        builder.setItems(texts) { _, which ->
            Toast.makeText(activity, R.string.lot_question_done.getString2(), Toast.LENGTH_LONG).show()
            // elementAt(which) depends on mapOf keeping insertion order, so position which in
            // values matches position which in texts.
            val type = pairs.values.elementAt(which)
            Analytics.logEvent("Ask Question clicked", mapOf("type" to type))
            Analytics.increment("ask_question_pressed")
            Repository.sendLotQuestion(lot.id, type)
        }
        builder.show()
    }

    private fun notTake() {
        // This and the three methods below pass the lot to ChatMenuActions together with the
        // activity and its lifecycleScope as the coroutine scope.
        ChatMenuActions.markNotTaken(activity, activity.lifecycleScope, lot)
    }

    private fun shareViral() {
        ViralInviteDialogFragment.show(activity.supportFragmentManager, lot.id)
    }

    private fun giveAnother() {
        ChatMenuActions.giveAnother(activity, activity.lifecycleScope, lot)
    }

    private fun markLotGiven() {
        ChatMenuActions.markLotGiven(activity, activity.lifecycleScope, lot)
    }

    private fun markLotReceived() {
        ChatMenuActions.markLotReceived(activity, activity.lifecycleScope, lot)
    }
}
