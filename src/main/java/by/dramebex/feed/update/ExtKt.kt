/*
 * Extension helpers used across the app, with no state beyond a shared distance buffer and a
 * number format. The typed id getters and setters store values under fixed extra keys, so a value
 * round-trips only through the same carrier (Intent or Bundle) and key. The Lot helpers build
 * display strings and permission checks from status, type and the owner compared against
 * settings.userId. The sharing flow fetches or creates a link in a coroutine, then hands it to
 * shareLotLink, which builds the text and logs analytics.
 */
@file:JvmName("ExtKt")

package by.dramebex.feed.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Base64
import androidx.fragment.app.FragmentActivity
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

fun Bundle.getSetId(): String? = getString("setId")
fun Bundle.setSetId(value: String?) = putString("setId", value)

/**
 * Returns 0 when the extra is absent, so a stored 0 cannot be told apart from a missing id; the
 * other Long getters on Intent and Bundle behave the same.
 */
fun Intent.getCategoryId(): Long = getLongExtra("categoryId", 0L)
fun Intent.setCategoryId(value: Long) { putExtra("categoryId", value) }

fun Bundle.getCategoryId(): Long = getLong("categoryId")
fun Bundle.setCategoryId(value: Long) = putLong("categoryId", value)

fun Bundle.getLotId(): Long = getLong("lotId")
fun Bundle.setLotId(value: Long) = putLong("lotId", value)

fun Intent.getLotId(): Long = getLongExtra("lotId", 0L)
fun Intent.setLotId(value: Long) { putExtra("lotId", value) }

fun Intent.getUserId(): Long = getLongExtra("userId", 0L)
fun Intent.setUserId(value: Long) { putExtra("userId", value) }

fun Bundle.getUserId(): Long = getLong("userId")
fun Bundle.setUserId(value: Long) = putLong("userId", value)

/**
 * Appends a pickup note unless the lot is promo or its status is 0 or 3. In extended mode it then
 * adds a hashtag line: tags ["a","b"] join to "#a #b". Null or empty tags add nothing.
 */
fun Lot.fullDescription(): CharSequence {
    val builder = SpannableStringBuilder(description)
    if (!isPromo && status != 3 && status != 0) {
        builder.append(("\n\n" + getString2(R.string.pickup)).color(0xFF757575.toInt()))
    }
    if (WebUrls.extendedMode) {
        tags?.let { tags ->
            if (tags.isNotEmpty()) {
                builder.append("\n\n" + tags.joinToString(" #", "#"))
            }
        }
    }
    return builder
}

/**
 * One-element buffer reused by every distanceKm call; distanceBetween writes metres into index 0,
 * which is read right after.
 */
private val distanceResult = FloatArray(1)

/**
 * A Locator result, when present, always wins; useUserLocation only lets settings.locationGps
 * serve as the fallback. Returns null with no location, and 2500 m gives 2.5.
 */
fun Lot.distanceKm(useUserLocation: Boolean = false): Float? {
    var location = if (useUserLocation) settings.locationGps else null
    Locator.instance.result.value?.location?.let {
        location = it
    }
    location?.let {
        android.location.Location.distanceBetween(lat, lon, it.lat, it.lon, distanceResult)
        return distanceResult[0] / 1000
    }
    return null
}

/**
 * Formats with exactly one decimal in the default locale, so 1.234 becomes "1.2" or "1,2".
 */
private val kmFormat = NumberFormat.getNumberInstance().apply {
    minimumFractionDigits = 1
    maximumFractionDigits = 1
}

fun Lot.distanceLabel(): String {
    val km = distanceKm()
    return (km?.let { kmFormat.format(it) } ?: "?") + nbsp + getString2(R.string.measure_km)
}

fun Lot.finishLabel() = when {
    isViralLot && isFinish -> getString2(R.string.took_viral)
    isViralLot -> getString2(R.string.taking_viral)
    isFinish -> getString2(R.string.took)
    else -> getString2(R.string.taking)
}

val Lot.imageUrl: String? get() = media.getOrNull(0)?.url

/**
 * Viral lots get the raffle label only at status 1 and null otherwise. Other lots get the free
 * label when karma is null, else the amount followed by the unit.
 */
fun Lot.karmaLabel(): String? = when {
    isViralLot && status != 1 -> null
    isViralLot -> getString2(R.string.raffle)
    karma == null -> getString2(R.string.karma_free)
    else -> "$karma ${getString2(R.string.karma)}"
}

/**
 * Null for non-promotion lots or when promoParams is missing; count 10 with 3 purchased passes 7
 * and 10.
 */
fun Lot.promotionCountLabel() = if (isPromotionLot) {
    promoParams?.let { promo ->
        getStringFormatted(
            R.string.format_promotion_count, promo.count - promo.purchasedCount, promo.count
        )
    }
} else null

/**
 * Only the owner can delete, and status 0 also needs buttonActive.
 */
fun Lot.canDelete(): Boolean {
    return isOwnLot && (status == 1
            || (status == 0 && buttonActive)
            || status == 11
            || status == 2
            || status == 4)
}

fun Lot.canEdit(): Boolean = isOwnLot && (status == 1
        || status == 11
        || (isPromo && status != 0))

fun Lot.canQuestion(): Boolean = status == 1 && !isOwnLot

@Suppress("NOTHING_TO_INLINE")
inline fun Lot.isLotClosed() = status == 3

/**
 * True only when the current user placed the last bet; a missing lastBet yields false.
 */
fun Lot.canComplainToOwner(): Boolean {
    return lastBet?.user?.id == settings.userId
            && (status == 3 || status == 0 || status == 2)
}

val Lot.isOwnLot: Boolean get() = user.id == settings.userId

val Lot.isPromotionLot: Boolean get() = type == "promotion"

val Lot.isViralLot: Boolean get() = type == "viral"

val LotBet.isOwnBet: Boolean get() = user.id == settings.userId

/**
 * Without a chatId this returns only a MainActivity intent; otherwise the chat intent comes after
 * the navigation-point intent when one is requested.
 */
fun Lot.chatIntents(withNavigationPoint: Boolean): Array<Intent> {
    val chatId = chatId ?: return arrayOf(
        MainActivity.createIntent(
            AppAccessor.getApplication(), 5
        )
    )
    return if (withNavigationPoint) {
        arrayOf(
            AppAccessor.getApplication().navigationPointIntent(),
            ChatMessagesFragment.createIntent(AppAccessor.getApplication(), chatId)
        )
    } else {
        arrayOf(ChatMessagesFragment.createIntent(AppAccessor.getApplication(), chatId))
    }
}

/**
 * Encodes "lat:lon" with flag 0 (Base64.DEFAULT), so equal coordinates give equal keys.
 */
fun Location.locationKey(): String {
    return Base64.encodeToString("$lat:$lon".toByteArray(), 0)!!
}

/**
 * The logged referral code may be null; the chooser text is the invite link, a blank line, then
 * the promo-code line.
 */
fun inviteFriends(context: Context, source: String = "karma") {
    val referralCode = settings.userProfile?.referralCode
    Analytics.logEvent(
        "Invite button clicked", mapOf("code" to referralCode, "source" to source)
    )
    Analytics.increment("num_invites")
    BrowserLauncher.showChooser(
        context, "${context.getString(R.string.invite_app_format, Repository.referralLink)}\n\n" +
                getStringFormatted(R.string.format_use_promo, referralCode)
    )
}

/**
 * Uses a cached link when there is one and shows progress only while creating a new link.
 * invokeOnCompletion runs on success, failure or cancellation, so progress is always hidden.
 */
fun FragmentActivity.shareLot(lot: Lot, source: String) {
    launchInActivity(exceptionHandler) {
        var link = Repository.getLotLink(lot.id)
        if (link == null) {
            this@shareLot.showProgress()
            link = Repository.createLotShareLink(lot)
        }
        this@shareLot.shareLotLink(link, lot, source)
    }.invokeOnCompletion {
        hideProgress()
    }
}

/**
 * An own promo lot gets no prefix, and the other owner and promo combinations each get their own
 * prefix line before the link.
 */
fun Context.shareLotLink(link: String, lot: Lot, source: String) {
    val prefix = when {
        lot.isOwnLot && lot.isPromo -> ""
        lot.isOwnLot -> "${getString2(R.string.share_lot_prefix_my)}\n"
        lot.isPromo -> "${getString2(R.string.share_lot_prefix_promo)} \uD83D\uDE42\n"
        else -> "${getString(R.string.share_lot_prefix_other)}\n"
    }
    shareText(this, prefix + link)
    Analytics.logEvent(
        "Share Lot Clicked",
        mapOf("source" to source, "lot_id" to lot.id)
    )
}
