/*
 * Turns incoming push messages into system notifications. onPush hands each Push to a background
 * coroutine, where handlePush drops stale pushes by comparing createdAt with a stored high-water
 * mark. It then builds a PushNotificationData with the message, title and a circular image, and
 * sets the channel, notification id and tap intent by push type. Lot and chat types also refresh
 * data, log analytics or publish to newChatMessageChannel. After that, pushes with no message are
 * dropped, a missing title or intent gets a default, and showNotification posts the result.
 */
package by.dramebex.fcm

import android.app.PendingIntent
import android.graphics.Bitmap
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import bz.cyleria.libs.app
import bz.cyleria.libs.getLaunchIntent
import bz.cyleria.libs.getString2
import bz.cyleria.libs.toDp

import by.dramebex.Repository
import by.dramebex.analytics.Analytics
import by.dramebex.activity.MainActivity
import by.dramebex.activity.navigationPointIntent
import by.dramebex.app.R
import by.dramebex.feed.update.isOwnLot
import by.dramebex.settings
import by.dramebex.lot.addition.LotAdditionFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.Push
import by.dramebex.notifications.messages.chat.ChatMessagesFragment
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.reviews.list.ReviewsFragment
import by.dramebex.ui.CircleTransformation

import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.math.roundToLong

@Suppress("BlockingMethodInNonBlockingContext")
object PushHandler {

    /**
     * Carries the chat ids of incoming messages for chats that are not open on screen. It is
     * created on first use, and each subscriber receives the ids sent after it subscribes.
     */
    val newChatMessageChannel by lazy { Channel<Long>().broadcast() }

    fun onPush(push: Push) {
        // Runs on GlobalScope so the caller returns at once, while the image load and data refresh
        // happen afterwards.
        GlobalScope.launch {
            handlePush(push)
        }
    }

    private suspend fun handlePush(push: Push) {
        Log.i("PushHandler", "onPush: $push")

        // A createdAt of 0.0 skips the ordering check entirely, so such pushes are never treated
        // as stale and never move the stored mark.
        if (push.createdAt != 0.0) {
            // When no mark is stored yet, a firestore push seeds the mark with its own time, so
            // the next check drops it. For example, mark 0 and createdAt 500 give mark 500, and
            // 500 <= 500 ignores the push. A non-firestore push in the same state is shown and
            // sets the mark to 500.
            if (settings.lastPushId == 0.0 && push.source == "firestore")
                settings.lastPushId = push.createdAt

            // Equal timestamps count as stale, so a push delivered twice (possibly through two
            // sources) is shown at most once.
            if (push.createdAt <= settings.lastPushId) {
                Log.i("PushHandler", "ignore: lastPushId=${settings.lastPushId}")
                return
            }

            settings.lastPushId = push.createdAt
        }

        // loadImage suspends here for up to two seconds before the type is examined.
        val n = PushNotificationData().apply {
            message = push.message
            title = push.title
            image = loadImage(push.data?.image)
            // Id 0 stays for TEST, USER_REVIEW and unknown types, so their notifications replace
            // one another.
            notificationId = 0
            channel = NotificationChannels.INSTANCE.generalChannel
        }

        val type = push.type
        // Each push.data!! throws if the push has no data. The exception is caught below and
        // handling continues, so the default title and intent still apply.
        try {

            when (type) {
                "USER_INFO" -> {
                    val userId = push.data!!.userId
                    // toInt keeps only the low 32 bits of the id. The same value is the
                    // PendingIntent request code, so different users get distinct intents, and a
                    // repeat for the same user updates the existing one through
                    // FLAG_UPDATE_CURRENT.
                    n.notificationId = userId.toInt()
                    // getActivities builds a back stack, with MainActivity under the profile, so
                    // Back from the profile lands in the main screen.
                    n.contentIntent = PendingIntent.getActivities(
                            app, n.notificationId,
                            arrayOf(
                                    MainActivity.createIntent(app),
                                    AnotherProfileActivity.createIntent(app, userId)
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }

                "LOT_INFO", "LOT_WINNER_TRIGGER", "LOT_PROMO_NOTIFICATION", "LOT_BLOCKED", "LOT_CHANGE_WINNER",
                "LOT_BET_INTERRUPTED", "LOT_RESTORE", "LOT_OWNER_TRIGGER", "LOT_FINISH_NO_MONEY",
                "LOT_FIRST_BET", "LOT_FINISH" -> {
                    val lotId = push.data!!.lotId
                    n.channel = NotificationChannels.INSTANCE.lotChannel
                    n.notificationId = lotId.toInt()
                    n.contentIntent = PendingIntent.getActivities(
                            app, n.notificationId,
                            arrayOf(
                                    MainActivity.createIntent(app),
                                    navigationPointIntent(app),
                                    LotDetailActivity.createIntent(app, lotId)
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    // Only the two finish types fetch the lot for analytics. All other lot types
                    // just ask the repository to refresh it.
                    if (type != "LOT_FINISH" && type != "LOT_FINISH_NO_MONEY") {
                        Repository.refreshLot(lotId)
                    } else {
                        // The fetch runs in its own coroutine, so posting the notification does
                        // not wait for it. A failed fetch only skips the analytics.
                        GlobalScope.launch {
                            val lot = try {
                                Repository.getAndUpdateLot(lotId)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                return@launch
                            }
                            // A finished lot that isn't the user's own is logged as a win.
                            // have_enough_karma is true for LOT_FINISH and false for
                            // LOT_FINISH_NO_MONEY.
                            if (!lot.isOwnLot) {
                                Analytics.instance.increment("num_lot_win")
                                Analytics.instance.logEvent("Won lot push", mapOf(
                                        "karma_count" to lot.karma,
                                        "have_enough_karma" to (type == "LOT_FINISH")
                                ))
                            } else {
                                Analytics.instance.logEvent("Lot finish time push", mapOf(
                                        "karma_count" to lot.karma,
                                        "have_enough_karma" to (type == "LOT_FINISH")
                                ))
                            }
                        }
                    }

                    if (type == "LOT_BLOCKED") {
                        Analytics.instance.logEvent("Lot blocked push")
                        Analytics.instance.increment("num_lot_blocked")
                    }

                    if (type == "LOT_FIRST_BET") {
                        Analytics.instance.logEvent("Lot start time push", mapOf(
                                "source" to "android",
                                "lot_id" to lotId
                        ))
                    }
                }

                "LOT_REQUIREMENT" -> {
                    // This tap intent opens only LotAdditionFragment, with nothing beneath it in
                    // the back stack.
                    val lotId = push.data!!.lotId
                    n.channel = NotificationChannels.INSTANCE.lotChannel
                    n.notificationId = lotId.toInt()
                    n.contentIntent = PendingIntent.getActivities(
                            app, n.notificationId,
                            arrayOf(
                                    LotAdditionFragment.createIntent(app, lotId, "question_push")
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }

                "TEST" -> {
                    // Sets no id or intent, so defaults apply. The logged id is createdAt divided
                    // by 1000 and rounded; for example 1500.6 gives 1.5006, which rounds to 2.
                    Analytics.instance.logEvent("Test push received", mapOf(
                            "id" to (push.createdAt / 1000).roundToLong(),
                            "source" to push.source
                    ))
                }

                "USER_REVIEW" -> {
                    // Keeps notification id and request code 0, and opens the reviews of the
                    // signed-in user above the main screen.
                    n.contentIntent = PendingIntent.getActivities(
                            app, n.notificationId,
                            arrayOf(
                                    MainActivity.createIntent(app),
                                    navigationPointIntent(app),
                                    ReviewsFragment.newIntent(app, settings.currentUserId)
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }

                "KARMA_MOVEMENT" -> {
                    n.channel = NotificationChannels.INSTANCE.generalChannel
                    // A fixed id of 1 makes each karma notification replace the previous one.
                    n.notificationId = 1
                    n.contentIntent = PendingIntent.getActivity(app, n.notificationId,
                            MainActivity.createIntent(app, 4), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }

                "CHAT_NEW_MESSAGE" -> {
                    val chatId = push.data!!.chatId
                    Analytics.instance.logEvent("Chat message received")
                    // When that chat is already open, only the analytics event is logged. No id is
                    // broadcast and no notification is shown.
                    if (ChatMessagesFragment.getCurrentChatId() == chatId) {
                        // ignore, not create notification
                        return
                    }
                    // trySend never suspends. It fails instead of waiting when the value cannot be
                    // taken.
                    newChatMessageChannel.trySend(chatId)
                    // Chat notifications use one id per chat, so new messages in the same chat
                    // replace the earlier notification.
                    n.channel = NotificationChannels.INSTANCE.messagesChannel
                    n.notificationId = chatId.toInt()
                    n.contentIntent = PendingIntent.getActivities(
                            app, n.notificationId,
                            arrayOf(
                                    MainActivity.createIntent(app, 5),
                                    ChatMessagesFragment.createIntent(app, chatId, true)
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
                else -> {
                    // ignore
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This check comes after the type handling, so a push without a message still triggers
        // refreshes, analytics and chat broadcasts but shows nothing.
        if (n.message.isNullOrBlank()) {
            Log.w(javaClass.name, "Empty notification message!!!")
            return
        }

        if (n.title.isNullOrBlank())
            n.title = getString2(R.string.app_name)

        if (n.contentIntent == null)
            // The fallback intent uses request code 0 and opens the app's launch activity.
            n.contentIntent = PendingIntent.getActivity(app, 0, getLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        showNotification(n)
    }

    private fun showNotification(n: PushNotificationData) {
        // The channel spec chosen in handlePush decides which notification channel the builder
        // targets.
        val builder: NotificationCompat.Builder = NotificationChannels.createBuilder(app, n.channel)
        builder.color = ContextCompat.getColor(app, R.color.colorAccent)
        builder.setSmallIcon(R.drawable.ic_notif)

        builder.setStyle(NotificationCompat.BigTextStyle().bigText(n.message))
        builder.setContentTitle(n.title)
        builder.setContentText(n.message)
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true)
        builder.setLargeIcon(n.image)
        // VISIBILITY_SECRET keeps every part of the notification off a secure lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
        builder.setContentIntent(n.contentIntent)
        builder.setTicker(n.message)

        NotificationManagerCompat.from(app).apply {
            // Posting with an id already on screen replaces that notification instead of adding
            // another.
            notify(n.notificationId, builder.build())
        }
    }

    /**
     * Mutable holder that handlePush fills step by step before showNotification reads it. The
     * defaults are the general channel, id 0, and no intent, image or text.
     */
    private class PushNotificationData {
        var title: String? = null
        var message: String? = null
        var notificationId = 0
        var contentIntent: PendingIntent? = null
        var image: Bitmap? = null
        var channel: NotificationChannels.ChannelSpec = NotificationChannels.INSTANCE.generalChannel
    }

    /**
     * Returns null for a blank URL, a load failure or a timeout. The notification is then shown
     * without a large icon.
     */
    private suspend fun loadImage(url: String?, size: Int = 56.toDp()): Bitmap? {
        if (url.isNullOrBlank()) return null
        // Picasso's get() blocks, so the load runs on the IO dispatcher. Any exception is printed
        // and turns into null.
        val res = GlobalScope.async(Dispatchers.IO) {
            try {
                return@async Picasso.get()
                        .load(url)
                        .resize(size, size)
                        .centerCrop()
                        .transform(CircleTransformation())
                        .get()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return@async null
        }
        // Waits at most 2000 ms for the bitmap. withTimeoutOrNull yields null on timeout.
        return withTimeoutOrNull(2000) { res.await() }
    }
}
