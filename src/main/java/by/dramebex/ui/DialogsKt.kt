/*
 * Builds and shows the app's modal dialogs as extension functions: betting hints, rate-app and
 * force-update prompts, delete confirmations, promo codes, server-configured popups, lot-taking
 * confirmations, complaints and finished-lot results. Most inflate a custom layout with
 * AlertDialog.Builder(...).show() and only then look up views with findViewById, because the views
 * exist only after the dialog is shown; each `!!` asserts that the id is in that layout. Results
 * go back to callers through lambdas (ok, body) or go straight into activity starts, settings
 * writes and Repository calls. Both take-lot dialogs share bindTakeLotDialog for the image, karma
 * label and buttons, then each fills in its own title.
 */
@file:JvmName("DialogsKt")

package by.dramebex.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import by.dramebex.WebUrls
import by.dramebex.ViewIds
import by.dramebex.getSettings
import by.dramebex.activity.MainActivity
import by.dramebex.activity.WebActivity
import by.dramebex.activity.navigationPointIntent
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.BrowserLauncher
import by.dramebex.analytics.getAnnotatedText
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.feed.update.distanceLabel
import by.dramebex.feed.update.imageUrl
import by.dramebex.feed.update.isPromotionLot
import by.dramebex.feed.update.karmaLabel
import by.dramebex.feed.update.shareLot
import by.dramebex.karma.purchases.KarmaPurchasesFragment
import by.dramebex.location.Locator
import by.dramebex.location.LotLocationFragment
import by.dramebex.location.distanceKm
import by.dramebex.location.getAddressInfoOrEmpty
import by.dramebex.location.toLatLng
import by.dramebex.location.toLocation
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.AppConfig
import by.dramebex.models.Lot
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.realtime.Realtime
import by.dramebex.Repository
import bz.cyleria.libs.app
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getStringFormatted
import bz.cyleria.libs.launchInActivity
import bz.cyleria.libs.parentViewGroup
import bz.cyleria.libs.sendEmail
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.setVisibleText
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.toDp
import cyleria.libs.ui.CircleImageView
import cyleria.libs.ui.NBSP
import cyleria.libs.ui.append
import cyleria.libs.ui.underline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.system.exitProcess

// Bold, for a value the user has to notice (a promo code).
private fun highlight(text: CharSequence): CharSequence = SpannableStringBuilder(text).apply {
    // The span covers the whole text, 0 to length; EXCLUSIVE_EXCLUSIVE means text inserted later
    // at either edge does not take on the bold.
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

// The pickup line of the take dialog: the label in bold, the time appended after it.
private fun String.pickTime(): CharSequence = highlight(this)

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showFirstBetDialog() {
    // The flag is set as soon as the dialog is built, so it counts as shown however the user
    // closes it.
    getSettings().firstBetShown = true
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_first_bet)
        .show()
    // The FAQ button gets underlined text; a tap dismisses first and then opens the FAQ page with
    // the same anchor used by the other two dialogs that share this layout.
    val btn = d.findViewById<MaterialButton>(ViewIds.dialogFaqBtn)!!
    btn.text = btn.text.underline()
    btn.setOnClickListener {
        d.dismiss()
        WebActivity.start(it.context, WebUrls.faqUrl + "#3")
    }
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showNoBetDialog() {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_first_bet)
        .show()
    // Reuses the first-bet layout and swaps only its title and text, so the FAQ button behaves as
    // in showFirstBetDialog.
    d.findViewById<TextView>(ViewIds.firstBetTitle)!!.setText(R.string.other_bet_without_karma_title)
    d.findViewById<TextView>(ViewIds.firstBetText)!!.setText(R.string.other_bet_without_karma_message)
    val btn = d.findViewById<MaterialButton>(ViewIds.dialogFaqBtn)!!
    btn.text = btn.text.underline()
    btn.setOnClickListener {
        d.dismiss()
        WebActivity.start(it.context, WebUrls.faqUrl + "#3")
    }
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showRateAppDialog() {
    // The time is recorded when the dialog is shown, but rateAppDone becomes true only from one of
    // the two buttons, so closing the dialog any other way leaves it false.
    getSettings().rateAppShownTime = System.currentTimeMillis()
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_rate_app)
        .show()
    val adminEmail = "support@app.example"
    d.findViewById<MaterialButton>(ViewIds.dialogProblemBtn)!!.setOnClickListener {
        d.dismiss()
        getSettings().rateAppDone = true
        // The user id goes into the body through a string template, which prints "null" when no
        // user is stored.
        sendEmail(it.context, adminEmail, getString(R.string.report_problem), "user_id=${getSettings().user?.id}")
    }
    d.findViewById<MaterialButton>(ViewIds.dialogRateAppBtn)!!.setOnClickListener {
        Analytics.logEvent("Rate app clicked")
        d.dismiss()
        getSettings().rateAppDone = true
        // Opens the store listing for the app's package, the same target as updateApp.
        BrowserLauncher.openMarket(it.context, "by.dramebex.app")
    }
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showSomeBetsDialog() {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_first_bet)
        .show()
    // Same layout as the first-bet dialog, with texts for a user who has already placed bets.
    d.findViewById<TextView>(ViewIds.firstBetTitle)!!.text = R.string.other_bet_title.getString2()
    d.findViewById<TextView>(ViewIds.firstBetText)!!.text = R.string.other_bet_message.getString2()
    val btn = d.findViewById<MaterialButton>(ViewIds.dialogFaqBtn)!!
    btn.text = btn.text.underline()
    btn.setOnClickListener {
        d.dismiss()
        WebActivity.start(it.context, WebUrls.faqUrl + "#3")
    }
}

fun Context.updateApp() {
    BrowserLauncher.openMarket(this, "by.dramebex.app")
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showDeleteLotDialog(ok:()->Unit)
        = showDeleteDialog(R.string.confirm_delete_lot.getString2(), R.string.confirm_delete_lot_desc.getString2(), ok)

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showPromotionCodeDialog(lot: Lot) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_simlpe)
        .show()

    // If promoParams or its code is null, toString() produces the text "null", and that text is
    // what gets shown.
    val code = lot.promoParams?.promotionCode.toString()
    // Title is the label, a colon and a line break, then the code in bold through highlight.
    d.findViewById<TextView>(ViewIds.dialogSimpleTitle)!!.text = getString(R.string.your_promo_code).append(":\n").append(
        highlight(code))
    d.findViewById<TextView>(ViewIds.dialogSimpleMessage)!!.text = lot.promoParams?.instruction.toString()
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showForceUpdateAppDialog(ok:()->Unit) : AlertDialog {
    // Not cancelable, so the only ways out are the two buttons; the neutral one ends the whole
    // process with exitProcess(0).
    val d = showDialog("¯\\_(ツ)_/¯", R.string.force_update_message, okCallback = {}, okText = R.string.update, neutralCallback = { exitProcess(0) }, neutralText = R.string.exit, cancelable = false)

    // A listener set directly on the button replaces AlertDialog's own handler, so this tap runs
    // ok() without dismissing the dialog and the prompt stays up. The safe call skips this if the
    // button is absent.
    d.findViewById<View>(android.R.id.button1)?.setOnClickListener {
        ok()
    }

    return d
}


@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showFirstShareLotDialog(ok: () -> Unit) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_first_share)
        .show()
    // Dismisses first, then hands control to the caller's share action.
    d.findViewById<MaterialButton>(ViewIds.dialogShareFirstBtn)!!.setOnClickListener {
        d.dismiss()
        ok()
    }
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showDeleteDialog(title: CharSequence?, message: CharSequence? = null, ok: () -> Unit) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_confirm_delete)
        .show()

    d.findViewById<TextView>(ViewIds.dialogDeleteTitle)!!.setVisibleText(title)
    d.findViewById<TextView>(ViewIds.dialogDeleteMessage)!!.setVisibleText(message)
    // Cancel only dismisses; ok is called solely from the OK button, never on back or an outside
    // tap.
    d.findViewById<MaterialButton>(ViewIds.dialogDeleteCancelBtn)!!.setOnClickListener {
        d.dismiss()
    }
    d.findViewById<MaterialButton>(ViewIds.dialogDeleteOkBtn)!!.setOnClickListener {
        d.dismiss()
        ok()
    }
}

fun Context.showLotTakePromotionDialog(lot: Lot, body: (Boolean) -> Unit) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_take_promotion_lot)
        .show()

    bindTakeLotDialog(d, lot, body)

    // A null karma is shown as 0 here, with nothing added, unlike the +1 in showLotTakeDialog.
    val karma = lot.karma ?: 0
    d.findViewById<TextView>(ViewIds.dialogTakeLotTitle)!!.text = getString(R.string.format_take_promotion_title,
        karma.toString()
    )
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showAppConfigPopup(popup: AppConfig.Popup) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_app_config_popup)
        .show()
    // Only outside taps are blocked; the back button still cancels the dialog.
    d.setCanceledOnTouchOutside(false)

    d.findViewById<ImageButton>(ViewIds.dialogAppConfigClose)!!.setOnClickListener {
        d.dismiss()
    }
    // Server text carries the two-character sequence backslash-n, which becomes a real line break,
    // e.g. "Hi\\nthere" shows on two lines.
    d.findViewById<TextView>(ViewIds.dialogAppConfigTitle)!!.setVisibleText(popup.title?.replace("\\n", "\n"))
    d.findViewById<TextView>(ViewIds.dialogAppConfigMessage)!!.setVisibleText(popup.message?.replace("\\n", "\n"))
    d.findViewById<MaterialButton>(ViewIds.dialogAppConfigBtn)!!.also { btn ->
        btn.setVisibleText(popup.btnText)
        btn.setOnClickListener {
            d.performPopupAction(popup)
        }
    }
}

/**
 * Runs the server-defined button action. The context is captured before dismiss, and an unknown
 * action only closes the dialog.
 */
private fun AlertDialog.performPopupAction(popup: AppConfig.Popup) {
    val ctx = context
    dismiss()

    // For "link" with no URL, the return happens after the dismiss, so the popup just closes.
    when (popup.btnAction) {
        "link" -> BrowserLauncher.openLink(ctx, popup.link ?: return)
        "update" -> ctx.updateApp()
        "show_lot" -> LotDetailActivity.Starter.start(ctx, popup.lotId)
        "buy_karma" -> KarmaPurchasesFragment.start(context)
        "create_lot" -> LotCreateFragment.Starter.startCreate(ctx, "app_config_popup")
    }
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun FragmentActivity.showLotUpDialog(lot: Lot) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_lot_up)
        .show()
    val ctx = this

    val text: String
    val btnText: String
    val btnClick: (View) -> Unit
    // upCount picks the next hint: 0 asks for a share, 1 for keywords, 2 for photos, and any other
    // value suggests creating a new lot.
    when (lot.upCount) {
        0 -> {
            text = R.string.up_lot_hint_share.getString2()
            btnText = ctx.getString(R.string.share_get_bonus)
            // This is the only branch that leaves the dialog open after the tap.
            btnClick = {
                shareLot(lot, "lot_up_popup")
            }
        }

        1 -> {
            text = R.string.up_lot_hint_keywords.getString2()
            btnText = R.string.edit.getString2()
            btnClick = {
                LotCreateFragment.Starter.startEdit(it.context, "lot_up_popup", lot.id)
                d.dismiss()
            }
        }

        2 -> {
            text = R.string.up_lot_hint_photos.getString2()
            btnText = R.string.edit.getString2()
            btnClick = {
                LotCreateFragment.Starter.startEdit(it.context, "lot_up_popup", lot.id)
                d.dismiss()
            }
        }

        else -> {
            text = R.string.up_lot_all.getString2()
            btnText = R.string.add_lot.getString2()
            btnClick = {
                LotCreateFragment.Starter.startCreate(it.context, "lot_up_popup")
                d.dismiss()
            }
        }
    }
    d.findViewById<TextView>(ViewIds.dialogUpLotText)!!.text = text
    d.findViewById<MaterialButton>(ViewIds.dialogUpLotBtn)!!.also { tv ->
        tv.text = btnText
        tv.setOnClickListener(btnClick)
    }
}

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
fun Context.showLotTakeDialog(lot: Lot, body: (Boolean) -> Unit) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_take_lot)
        .show()

    bindTakeLotDialog(d, lot, body)

    // The price is the current karma plus one, e.g. 4 becomes 5; a null karma gives 0, which
    // selects the free title below.
    val takeLotKarma = lot.karma?.plus(1) ?: 0
    d.findViewById<TextView>(ViewIds.dialogTakeLotTitle)!!.text =
        if (takeLotKarma == 0) R.string.take_lot_title_free_karma.getString2()
        else R.string.take_lot_title_format.getStringFormatted(takeLotKarma)

    // Lifetime buckets: up to 1 uses the first text, 2 to 8 the second, anything above 8 the
    // third.
    val leaveDay = when {
        lot.lifetime <= 1 -> R.string.take_lot_duration_1.getString2()
        lot.lifetime <= 8 -> R.string.take_lot_duration_2.getString2()
        else -> R.string.take_lot_duration_3.getString2()
    }

    val karmaHold = lot.karmaHold ?: 0

    if (!lot.isPromo) {
        val hc = d.findViewById<LinearLayout>(ViewIds.dialogTakeLotHoldContainer)!!
        val tv = hc.findViewById<TextView>(ViewIds.dialogTakeLotHold)!!
        hc.setVisibleBy(true)
        if (takeLotKarma == 0) {
            // Free case: the limit is the user's karma plus 3, capped at 10; karma 2 gives 5 and
            // karma 20 gives 10. The plural form follows that same number.
            val lotLimit = min(10, Realtime.karma + 3)
            val lotCount = app.resources.getQuantityString(R.plurals.lot_count, lotLimit, lotLimit)
            tv.text = R.string.take_lot_message_free_karma_format.getStringFormatted(lotCount)
        } else {
            // With karma already on hold, only the extra amount is shown, e.g. price 5 and hold 3
            // give "+2"; with no hold the full price "5" is shown.
            val krStr = if (karmaHold > 0) "+" + (takeLotKarma - karmaHold) else takeLotKarma.toString()
            val message = R.string.take_lot_message_format.getStringFormatted(krStr)
            tv.text = message + R.string.more_suffix.getString2()
            // The first tap removes this listener, so the extra text is added only once, and it
            // animates the size change through a delayed transition on the container's parent.
            tv.setOnClickListener { v ->
                v.setOnClickListener(null)
                val p = hc.parentViewGroup!!
                TransitionManager.beginDelayedTransition(p)
                tv.text = message + "\n\n" + R.string.take_lot_message_2.getString2()
            }
        }
    }
    // Bold pickup label followed by " — " and the lifetime text chosen above.
    val taking = R.string.pickup.getString2().pickTime()
    d.findViewById<TextView>(ViewIds.dialogTakeLotTime)!!.text = taking.append(" — $leaveDay")

    var distanceStr: String? = lot.distanceLabel()
    // A distance label containing '?' is dropped, leaving no distance prefix.
    if (distanceStr?.contains('?') == true) distanceStr = null
    val distance = if (distanceStr != null) "$distanceStr — " else ""
    d.findViewById<AppCompatTextView>(ViewIds.dialogTakeLotDistanceBtn)!!.run {
        text = "$distance${R.string.view_on_map.getString2()}"
        setOnClickListener {
            Analytics.logEvent("Check Lot Location Clicked", mapOf("source" to "bid_popup"))
            LotLocationFragment.start(this@showLotTakeDialog, lot.id)
        }

        // Trying to get address
        GlobalScope.launch(Dispatchers.Main) {
            val loc = getAddressInfoOrEmpty(lot.toLatLng()).ifBlank { null }

            if (loc != null) {
                // Without a known user location the distance falls back to 9999 km, so the full
                // address is kept.
                val distanceToLot = Locator.instance.result.value?.location?.distanceKm(lot.toLatLng().toLocation()) ?: 9999.0f
                // Within 50 km only the part before the first ", " is kept, e.g. "Street 1, City"
                // becomes "Street 1".
                val trimmedLoc = if (distanceToLot < 50) loc.substringBefore(", ") else loc
                // An address that starts with ", " would trim to blank, so the current text is
                // kept instead.
                if (trimmedLoc.isBlank()) return@launch

                text = "$distance$trimmedLoc"
            }
        }
    }
}

private fun bindTakeLotDialog(d: Dialog, lot: Lot, body: (Boolean) -> Unit) {
    // body(false) runs on every cancel path: the Cancel button, back, or an outside tap. The Take
    // button uses dismiss, which does not fire this listener, so each path reports exactly one
    // result.
    d.setOnCancelListener {
        body(false)
    }
    d.findViewById<ImageView>(ViewIds.dialogTakeLotImage)!!.also { iv ->
        iv.clipToOutline = true
        iv.loadImage(lot.imageUrl, 70.toDp())
    }
    d.findViewById<TextView>(ViewIds.dialogTakeLotKarma)!!.text = lot.karmaLabel()
    d.findViewById<MaterialButton>(ViewIds.dialogTakeLotCancelBtn)!!.setOnClickListener {
        d.cancel()
    }
    d.findViewById<MaterialButton>(ViewIds.dialogTakeLotBtn)!!.setOnClickListener {
        d.dismiss()
        body(true)
    }
}

fun Context.showComplainDialog(lotId: Long) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.complaint_reason)
    val items = listOf(
        R.string.complaint_forbidden.getString2() to "forbidden",
        R.string.complaint_repeat.getString2() to "repeat",
        R.string.complaint_duplicate.getString2() to "duplicate",
        R.string.complaint_wrong.getString2() to "wrong",
        R.string.complaint_other.getString2() to "other",
    )

    // The tapped index maps back to the server code next to each label. The toast appears at once,
    // without waiting for the report's result.
    builder.setItems(items.map { it.first }.toTypedArray()) { d, num ->
        d.dismiss()
        R.string.complaint_applied.showToastRes()
        Repository.reportComplaint(lotId, items[num].second)
    }
    builder.show()
}

fun Activity.showFinishedViralLotDialog(lot: Lot) {
    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_finished_viral_lot)
        .show()


    // The winner is the user of the last bet; when null, the avatar and name taps do nothing and
    // the name shows as "?".
    val winner = lot.lastBet?.user

    val onWinnerClick: (View) -> Unit = { view ->
        winner?.also { user ->
            val intent = AnotherProfileActivity.createIntent(view.context, user.id)
            val items = arrayListOf<Intent>(intent)

            // From MainActivity, the navigation intent goes first in the array, so the profile
            // opens on top of it.
            if (this is MainActivity)
                items.add(0, navigationPointIntent())

            startActivities(items.toTypedArray())
        }
    }

    d.findViewById<CircleImageView>(ViewIds.viralWinnerAvatar)!!.run {
        setOnClickListener(onWinnerClick)
        loadImage(lot.lastBet?.user?.avatar, 60.toDp())
    }


    // Spaces become non-breaking so the name does not wrap across lines.
    val winnerName = winner?.username?.replace(" ", NBSP) ?: "?"
    val underlineName = winnerName.underline()
    val msg = SpannableStringBuilder(R.string.winner_format.getStringFormatted(winnerName))
    // Underlines the first place the name appears in the formatted message.
    msg.setSpan(UnderlineSpan(), msg.indexOf(winnerName), msg.indexOf(winnerName) + winnerName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    d.findViewById<TextView>(ViewIds.viralWinnerName)!!.setOnClickListener(onWinnerClick)
    d.findViewById<TextView>(ViewIds.viralWinnerName)!!.text = msg


    d.findViewById<TextView>(ViewIds.viralTerms)!!.apply {
        // LinkMovementMethod is needed for the link spans in the terms text to receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        text = getAnnotatedText(R.string.viral_terms) { v, link ->
            if (link == "rules")
                WebActivity.start(v.context, WebUrls.howToWinUrl)
            if (link == "random")
                BrowserLauncher.openLink(v.context, lot.promoParams!!.randomLink!!)
        }

    }
}

fun FragmentActivity.showFinishedLotDialog(lot: Lot) {
    Analytics.logEvent("Given Lot Button Pressed")
    // The tap is logged for every lot type; viral lots then get their own dialog and the rest of
    // this function is skipped.
    when (lot.type) {
        "viral" -> return showFinishedViralLotDialog(lot)
        else -> { /* plain lot goes below */
        }
    }

    val d = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
        .setView(R.layout.dialog_finished_lot)
        .show()

    // Promotion lots have no finish message, so their title is hidden.
    if (lot.isPromotionLot)
        d.findViewById<TextView>(ViewIds.dialogFinishedLotTitle)!!.setVisibleBy(false)
    else
        d.findViewById<TextView>(ViewIds.dialogFinishedLotTitle)!!.text = lot.finishMessage

    d.findViewById<MaterialButton>(ViewIds.dialogFinishedLotAddBtn)!!.setOnClickListener {
        d.dismiss()
        LotCreateFragment.Starter.startCreate(this, "given_lot_popup")
    }
    val lotCountTv = d.findViewById<TextView>(ViewIds.dialogFinishedLotCount)!!
    // INVISIBLE keeps the row's space reserved until the first count arrives.
    lotCountTv.visibility = View.INVISIBLE
    val realtime = Realtime.observeLotCount()
    // Dismissing cancels the subscription, which ends the consumeEach loop below.
    d.setOnDismissListener { realtime.cancel() }
    launchInActivity {
        // Each count that arrives shows the row and rewrites its text.
        realtime.consumeEach { count ->
            lotCountTv.setVisibleBy(true)
            lotCountTv.text = R.string.given_count_format.getStringFormatted(count)
        }
    }
}
