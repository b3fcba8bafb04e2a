package by.dramebex.feed.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import app.prefs.BundleLongDelegate
import app.prefs.BundleStringDelegate
import app.prefs.IntentLongDelegate
import bz.cyleria.libs.AppAccessor
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getStringFormatted
import bz.cyleria.libs.launchInActivity
import bz.cyleria.libs.shareText
import by.dramebex.Repository
import by.dramebex.WebUrls
import by.dramebex.activity.MainActivity
import by.dramebex.activity.navigationPointIntent
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.BrowserLauncher
import by.dramebex.app.R
import by.dramebex.location.Locator
import by.dramebex.models.Location
import by.dramebex.models.Lot
import by.dramebex.models.LotBet
import by.dramebex.network.exceptionHandler
import by.dramebex.notifications.messages.chat.ChatMessagesFragment
import by.dramebex.settings
import cyleria.libs.ui.color
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.nbsp
import cyleria.libs.ui.showProgress
import java.text.NumberFormat

private val setIdDelegate: BundleStringDelegate = BundleStringDelegate()
var Bundle.setId: String? by setIdDelegate

private val categoryIdIntentDelegate = IntentLongDelegate()
var Intent.categoryId: Long by categoryIdIntentDelegate

private val categoryIdBundleDelegate = BundleLongDelegate()
var Bundle.categoryId: Long by categoryIdBundleDelegate

private val lotIdBundleDelegate = BundleLongDelegate()
var Bundle.lotId: Long by lotIdBundleDelegate

private val lotIdIntentDelegate = IntentLongDelegate()
var Intent.lotId: Long by lotIdIntentDelegate

private val userIdIntentDelegate = IntentLongDelegate()
var Intent.userId: Long by userIdIntentDelegate

private val userIdBundleDelegate = BundleLongDelegate()
var Bundle.userId: Long by userIdBundleDelegate

fun Lot.descriptionFull(): CharSequence {
    val builder = SpannableStringBuilder(description)
    // The grey pickup line is added only to non-promo lots whose status is neither 3 nor 0.
    if (!isPromo && status != 3 && status != 0) {
        builder.append(color("\n\n" + getString2(R.string.pickup), 0xFF757575.toInt()))
    }
    if (WebUrls.extendedMode) {
        tags?.let { tags ->
            if (tags.isNotEmpty()) {
                // Tags ["a", "b"] become "#a #b", shown only in extended mode.
                builder.append("\n\n" + tags.joinToString(" #", "#"))
            }
        }
    }
    return builder
}

/**
 * Shared output buffer for distanceBetween, which writes the distance in metres into index 0.
 * Every call reuses it, so the value is read right after the call.
 */
private val distanceResult = FloatArray(1)

fun Lot.distanceGpsKm(useUserLocation: Boolean = false): Float? {
    // The saved user location is only a fallback, used when useUserLocation is true.
    var location = if (useUserLocation) settings.location else null
    // A live location from Locator, when present, always overrides the saved one.
    Locator.instance.locationData.value?.location?.let {
        location = it
    }
    location?.let {
        android.location.Location.distanceBetween(lat, lon, it.lat, it.lon, distanceResult)
        // Metres to kilometres, e.g. 2500 m gives 2.5.
        return distanceResult[0] / 1000
    }
    return null
}

/**
 * Exactly one fraction digit in the default locale, e.g. 3 gives "3.0" and 2.46 gives "2.5".
 */
private val kmFormat = NumberFormat.getNumberInstance().apply {
    minimumFractionDigits = 1
    maximumFractionDigits = 1
}

fun Lot.distanceGps(): String {
    val km = distanceGpsKm()
    // With no known location this reads "?" plus the unit. The non-breaking space keeps the number
    // and the unit on one line.
    return (km?.let { kmFormat.format(it) } ?: "?") + nbsp + getString2(R.string.measure_km)
}

/**
 * Viral is checked before finish, so a finished viral lot gets took_viral rather than took.
 */
fun Lot.finishText() = when {
    isViral() && isFinish -> getString2(R.string.took_viral)
    isViral() -> getString2(R.string.taking_viral)
    isFinish -> getString2(R.string.took)
    else -> getString2(R.string.taking)
}

fun Lot.image(): String? = media.getOrNull(0)?.url

fun Lot.karmaText(): String? = when {
    // A viral lot shows no karma text at all unless its status is 1.
    isViral() && status != 1 -> null
    isViral() -> getString2(R.string.raffle)
    karma == null -> getString2(R.string.karma_free)
    else -> "$karma ${getString2(R.string.karma)}"
}

fun Lot.promotionCount() = if (isPromotion()) {
    promoParams?.let { promo ->
        getStringFormatted(
            R.string.format_promotion_count, promo.count - promo.purchasedCount, promo.count
        )
    }
} else null

fun Lot.isCanDelete(): Boolean {
    return isMy() && (status == 1
            || (status == 0 && buttonActive)
            || status == 11
            || status == 2
            || status == 4)
}

fun Lot.isCanEdit(): Boolean = isMy() && (status == 1
        || status == 11
        || (isPromo && status != 0))

fun Lot.isCanQuestion(): Boolean = status == 1 && !isMy()

@Suppress("NOTHING_TO_INLINE")
inline fun Lot.isClosed() = status == 3

fun Lot.isComplaintToOwner(): Boolean {
    return lastBet?.user?.id == settings.userId
            && (status == 3 || status == 0 || status == 2)
}

fun Lot.isMy(): Boolean = user.id == settings.userId

fun Lot.isPromotion(): Boolean = type == "promotion"

fun Lot.isViral(): Boolean = type == "viral"

fun LotBet.isMy(): Boolean = user.id == settings.userId

fun Lot.chatIntents(withNavigationPoint: Boolean): Array<Intent> {
    // Without a chat id the result is a single MainActivity intent, never a chat screen.
    val chatId = chatId ?: return arrayOf(
        MainActivity.createIntent(
            AppAccessor.application, 5
        )
    )
    return if (withNavigationPoint) {
        arrayOf(
            navigationPointIntent(AppAccessor.application),
            ChatMessagesFragment.createIntent(AppAccessor.application, chatId)
        )
    } else {
        arrayOf(ChatMessagesFragment.createIntent(AppAccessor.application, chatId))
    }
}

fun Location.area(): String {
    // Flag 0 is Base64.DEFAULT, so the encoded "lat:lon" text is line-wrapped and ends with a
    // newline.
    return Base64.encodeToString("$lat:$lon".toByteArray(), 0)!!
}

fun inviteFriends(context: Context, source: String = "karma") {
    // The referral code may be null; it is logged and formatted as is.
    val referralCode = settings.userProfile?.referralCode
    Analytics.instance.logEvent(
        "Invite button clicked", mapOf("code" to referralCode, "source" to source)
    )
    Analytics.instance.increment("num_invites")
    BrowserLauncher.showChooser(
        context, "${context.getString(R.string.invite_app_format, Repository.referralLink)}\n\n" +
                getStringFormatted(R.string.format_use_promo, referralCode)
    )
}

fun FragmentActivity.shareLot(lot: Lot, source: String) {
    launchInActivity(this, exceptionHandler) {
        var link = Repository.getLotLink(lot.id)
        // The progress indicator appears only when no link exists yet and one must be created.
        if (link == null) {
            showProgress(this@shareLot)
            link = Repository.createLotShareLink(lot)
        }
        this@shareLot.shareLotLink(link, lot, source)
    }.invokeOnCompletion {
        hideProgress(this)
    }
}

fun Context.shareLotLink(link: String, lot: Lot, source: String) {
    val prefix = when {
        // An own promo lot is shared as the bare link with no prefix.
        lot.isMy() && lot.isPromo -> ""
        lot.isMy() -> "${getString2(R.string.share_lot_prefix_my)}\n"
        lot.isPromo -> "${getString2(R.string.share_lot_prefix_promo)} \uD83D\uDE42\n"
        else -> "${getString(R.string.share_lot_prefix_other)}\n"
    }
    shareText(this, prefix + link)
    Analytics.instance.logEvent(
        "Share Lot Clicked",
        mapOf("source" to source, "lot_id" to lot.id)
    )
}
