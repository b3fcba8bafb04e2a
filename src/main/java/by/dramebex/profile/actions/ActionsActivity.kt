/*
 * Shows a queue of popups, passed in through the intent, one at a time in a top sheet that slides
 * down from the top of the screen. Each popup's action string picks the content: "rebid/<id>" and
 * "win/<id>" load that lot from the database and show outbid or win content, and anything else
 * shows plain text with a link button. The popup index in position is saved across recreation, and
 * showNextPopup advances it, slides the sheet out, then shows the next popup or finishes once the
 * list runs out. popupJob runs the popup being prepared, while actionJob watches its lot and moves
 * on once the popup no longer applies.
 */
package by.dramebex.profile.actions

import account.BidLimits
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import by.dramebex.activity.BaseActivity
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.Lot
import by.dramebex.models.RealtimeProfile
import by.dramebex.ui.WinEffect
import by.dramebex.ui.lotview.LotProgressButton
import bz.cyleria.libs.ui.CircleImageView
import com.google.android.material.button.MaterialButton
import common.onClick
import common.placeBet
import extras.awaitEnd
import extras.popupExtra
import extras.putPopups
import extras.putPosition
import extras.readPosition
import images.loadImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.withContext
import labels.label
import links.openLink
import lots.displayName
import lots.isOutbid
import lots.previewImage
import lotstatus.isWinner
import utils.launchUi
import utils.setTextOrHide
import utils.setVisibility

class ActionsActivity : BaseActivity(R.layout.activity_actions) {

    /**
     * Index into popupsOf(); starts at the saved value or 0 and only grows, through showNextPopup.
     */
    private var position = 0

    // True until the sheet has finished sliding in; back presses are ignored meanwhile
    private var sheetBusy = true
    /**
     * Lot collector for the current rebid or win popup; cancelled at the start of setAction so an
     * earlier popup's observer cannot advance the queue again.
     */
    private var actionJob: Job? = null
    /**
     * Coroutine running setAction, which can suspend while it waits for the lot's first database
     * emission.
     */
    private var popupJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout draws edge to edge, so the listener pads the sheet by the status bar inset to
        // keep its content below it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        position = savedInstanceState?.readPosition() ?: 0
        window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            findViewById<LinearLayout>(R.id.topSheet).updatePadding(
                top = insets.systemWindowInsetTop
            )
            insets
        }
        findViewById<ImageView>(R.id.actionImage).clipToOutline = true
        // Alpha 0 marks the sheet as hidden; showNextPopup reads it to decide whether a slide-out
        // is needed first.
        findViewById<LinearLayout>(R.id.topSheet).alpha = 0.0f
        findViewById<MaterialButton>(R.id.cancelBtn).onClick {
            showNextPopup()
        }
        // Shows the popup at the restored index once the activity starts.
        popupJob = launchUi {
            setAction(popupsOf()[position])
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putPosition(position)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        if (sheetBusy) {
            return
        }
        showNextPopup()
    }

    private fun showNextPopup() {
        sheetBusy = true
        position += 1
        // getOrNull gives null past the end; with three popups, position moving from 2 to 3 yields
        // null and the activity finishes.
        val popup = popupsOf().getOrNull(position)
        val action: () -> Unit = {
            if (popup == null) {
                finish()
            } else {
                // A popup still waiting for its lot is dropped, so it cannot show over this one.
                popupJob?.cancel()
                popupJob = launchUi {
                    setAction(popup)
                }
            }
        }
        // A hidden sheet, whether never shown yet or already slid out, has nothing to animate, so
        // the next step runs at once.
        if (findViewById<LinearLayout>(R.id.topSheet).alpha == 0.0f) {
            action()
        } else {
            slideOutSheet(action)
        }
    }

    /**
     * The popup list placed in the intent by start; it is asserted non-null.
     */
    private fun popupsOf(): ArrayList<RealtimeProfile.Popup> {
        return intent.popupExtra!!
    }

    private suspend fun setAction(popup: RealtimeProfile.Popup) {
        actionJob?.cancel()
        // Splits the action on '/', so "win/42" gives ["win", "42"] and lot id 42; a null action
        // falls through to the plain popup.
        val code = popup.action?.split('/')
        val bidAvatar = findViewById<CircleImageView>(R.id.bidAvatar)
        // Only the outbid popup shows the spacer and bidder avatar, so both are hidden before any
        // content is filled in.
        findViewById<Space>(R.id.space).setVisibility(false)
        bidAvatar.setVisibility(false)
        when {
            code?.getOrNull(0) == "rebid" -> {
                val id = code[1].toLong()
                val lotFlow = lotFlow(id)
                // Move on as soon as the lot no longer needs a rebid
                actionJob = launchUi {
                    lotFlow.collect {
                        if (!it.isOutbid()) {
                            showNextPopup()
                        }
                    }
                }
                // first() suspends until the database has emitted a non-null lot; the shared flow
                // replays the latest one to both this call and the collector.
                showOutbidPopup(popup, lotFlow.first())
            }
            code?.getOrNull(0) == "win" -> {
                val id = code[1].toLong()
                val lotFlow = lotFlow(id)
                actionJob = launchUi {
                    lotFlow.collect {
                        if (!it.isWinner()) {
                            showNextPopup()
                        }
                    }
                }
                // Waits for the first emission in which the lot counts as won before filling in
                // the win content.
                showWinPopup(popup, lotFlow.first { it.isWinner() })
            }
            else -> {
                showPlainPopup(popup)
            }
        }
        // After a 100 ms pause the sheet is placed one full height above its rest position and
        // animated down; a 600 px sheet goes from -600 to 0 over 250 ms, and back presses work
        // again only when the animation ends.
        delay(100)
        findViewById<LinearLayout>(R.id.topSheet).let {
            it.translationY = it.height * -1.0f
            it.alpha = 1.0f
            it.animate().setDuration(250).setInterpolator(DecelerateInterpolator()).translationY(0.0f).withEndAction {
                sheetBusy = false
            }
        }
    }

    /**
     * Hides each empty text field; the button slides the sheet out, queues the next popup and
     * opens the popup's action as a link, which is asserted non-null.
     */
    private fun showPlainPopup(popup: RealtimeProfile.Popup) {
        findViewById<TextView>(R.id.actionTitle).setTextOrHide(popup.title)
        val image = findViewById<ImageView>(R.id.actionImage)
        image.isVisible = popup.image != null
        image.loadImage(popup.image, image.maxWidth, placeholder = null)
        findViewById<TextView>(R.id.actionSubtitle).setTextOrHide(popup.subtitle)
        findViewById<TextView>(R.id.actionText).setTextOrHide(popup.message)
        findViewById<LotProgressButton>(R.id.actionNewBtn).let {
            it.setColored(true)
            it.resetState(null)
            it.setTextOrHide(popup.button)
            it.onClick {
                slideOutSheet {
                    delayNext()
                    openLink(popup.action!!, true, "popup_action")
                }
            }
        }
    }

    /**
     * Falls back to the lot's preview image and description when the popup gives none, and caps
     * the description at four lines.
     */
    private fun showOutbidPopup(popup: RealtimeProfile.Popup, lot: Lot) {
        findViewById<TextView>(R.id.actionTitle).text = popup.title ?: getString(R.string.popup_outbid_title)
        val image = findViewById<ImageView>(R.id.actionImage)
        image.loadImage(popup.image ?: lot.previewImage(), image.maxWidth, placeholder = null)
        findViewById<Space>(R.id.space).setVisibility(true)
        findViewById<TextView>(R.id.actionSubtitle).setTextOrHide(lot.displayName())
        val bidAvatar = findViewById<CircleImageView>(R.id.bidAvatar)
        bidAvatar.setVisibility(true)
        bidAvatar.loadImage(lot.lastBet?.user?.avatar, bidAvatar.maxWidth)
        findViewById<TextView>(R.id.actionText).apply {
            setTextOrHide(popup.message ?: lot.description)
            if (popup.message == null) {
                maxLines = 4
            }
        }
        findViewById<LotProgressButton>(R.id.actionNewBtn).let {
            it.setColored(true)
            // The play icon is set only when no bids remain under BidLimits.
            if (BidLimits.remaining() < 1) {
                it.setIconResource(R.drawable.ic_play_circle)
            }
            // The button label follows the lot's remaining-time step, and the icon is cleared once
            // the lot is sold.
            it.applyRemainingTime(lot.expiredAt) { state ->
                it.setText(state.label(lot))
                if (state == LotProgressButton.LotStep.SOLD) {
                    it.setIcon(null)
                }
            }
        }
        findViewById<LotProgressButton>(R.id.actionNewBtn).onClick {
            // The bid ends the outbid state; only delayNext moves on, so no popup is skipped.
            actionJob?.cancel()
            slideOutSheet {
                delayNext()
                placeBet(lot)
            }
        }
    }

    /**
     * Plays the win effect before the fields are filled; the button opens the lot's detail screen
     * after the sheet slides out.
     */
    private suspend fun showWinPopup(popup: RealtimeProfile.Popup, lot: Lot) {
        showWinEffect()
        findViewById<TextView>(R.id.actionTitle).text = popup.title ?: getString(R.string.popup_win_title)
        val image = findViewById<ImageView>(R.id.actionImage)
        image.loadImage(popup.image ?: lot.previewImage(), image.maxWidth, placeholder = null)
        findViewById<TextView>(R.id.actionSubtitle).setTextOrHide(lot.displayName())
        findViewById<TextView>(R.id.actionText).apply {
            setTextOrHide(popup.message ?: lot.description)
            if (popup.message == null) {
                maxLines = 4
            }
        }
        findViewById<LotProgressButton>(R.id.actionNewBtn).let {
            it.setColored(true)
            it.resetState(null)
            it.setTextOrHide(popup.button ?: getString(R.string.check_out))
            it.onClick {
                slideOutSheet {
                    delayNext()
                    openLotDetail(lot)
                }
            }
        }
    }

    private suspend fun showWinEffect() {
        // Any failure of the effect is only printed, so the win popup is still shown.
        withContext(Dispatchers.Main.immediate) {
            runCatching {
                WinEffect.show(contentView())
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    /**
     * The next popup appears no sooner than 2000 ms later, and only after the sheet's running
     * animation ends.
     */
    private fun delayNext() {
        launchUi {
            delay(2000)
            findViewById<LinearLayout>(R.id.topSheet).awaitEnd()
            showNextPopup()
        }
    }

    /**
     * Observes the lot's database row, drops null rows and shares the stream eagerly in
     * lifecycleScope with a replay of 1; the sharing lasts for the activity's lifecycle scope, not
     * for actionJob.
     */
    private fun lotFlow(id: Long): SharedFlow<Lot> {
        return AppDatabase.getInstance().lotDao().observe(id)
            .asFlow()
            .filterNotNull()
            .shareIn(lifecycleScope, SharingStarted.Eagerly, 1)
    }

    private fun openLotDetail(lot: Lot) {
        LotDetailActivity.start(this, lot.id)
    }

    /**
     * Slides the sheet up by its own height over 250 ms, sets alpha to 0 so showNextPopup treats
     * it as hidden, then posts onEnd so it runs after the animation's end callback returns.
     */
    private fun slideOutSheet(onEnd: () -> Unit) {
        findViewById<LinearLayout>(R.id.topSheet).let {
            it.animate().translationY(it.height * -1.0f).setDuration(250).setInterpolator(AccelerateInterpolator()).withEndAction {
                findViewById<LinearLayout?>(R.id.topSheet)?.alpha = 0.0f
                findViewById<LinearLayout?>(R.id.topSheet)?.post {
                    onEnd()
                }
            }
        }
    }

    companion object {
        /**
         * Copies the list into an ArrayList for the intent extra that popupsOf later reads.
         */
        fun start(context: Context, popups: List<RealtimeProfile.Popup>) {
            val intent = Intent(context, ActionsActivity::class.java)
            intent.putPopups(ArrayList(popups))
            context.startActivity(intent)
        }
    }
}
