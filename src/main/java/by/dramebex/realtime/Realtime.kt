/*
 * Mirrors Firestore documents for the signed-in user, app configuration, chats and promo lots into
 * LiveData and conflated channels, and writes a few fields back. init must run first: it obtains
 * the Firestore instance, starts the app-config listener and observes the user profile. A new user
 * id attaches profile and last-push listeners, and a null profile removes them and clears the user
 * LiveData. Each observe method registers a snapshot listener that is removed when the caller
 * closes the returned channel. Every path starts with an environment segment, so dev and prod data
 * sit under separate roots.
 */
package by.dramebex.realtime

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import by.dramebex.WebUrls
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.awaitTask
import by.dramebex.fcm.PushHandler
import by.dramebex.getSettings
import by.dramebex.models.AppConfig
import by.dramebex.models.ChatMessage
import by.dramebex.models.ChatState
import by.dramebex.models.PromoLotState
import by.dramebex.models.Push
import by.dramebex.models.UserKarma
import by.dramebex.models.UserProfile
import by.dramebex.models.ViralParticipantData
import by.dramebex.network.AppRetrofit
import by.dramebex.notifications.messages.chat.ChatMessageBatch
import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.toObject
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

object Realtime {
    /**
     * Prefix of every document path in this object, taken from WebUrls.isDev.
     */
    private val environment = if (WebUrls.isDev) {
        "dev"
    } else {
        "prod"
    }
    /**
     * Assigned only in init, so any method that reaches Firestore before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firestore: FirebaseFirestore

    /**
     * User id whose listeners are attached, or 0 when none. The observer compares it with the
     * incoming profile id, so repeated emissions of the same user attach no duplicate listeners.
     */
    private var currentUserId: Long = 0

    /**
     * Assigned only when a non-null profile arrives, so clearNewNotification before that throws
     * because the lateinit is uninitialized.
     */
    private lateinit var profileRef: DocumentReference

    private lateinit var pushRef: DocumentReference
    /**
     * Holds only the per-user registrations, so sign-out can remove them; the app-config listener
     * is never added here and keeps running.
     */
    private val listeners = arrayListOf<ListenerRegistration>()

    val karmaLiveData = MutableLiveData<Int>()
    /**
     * Reads 0 until karma arrives and again after sign-out sets the LiveData to null.
     */
    val karma: Int get() = karmaLiveData.value ?: 0
    val karmaHoldLiveData = MutableLiveData<Int>()
    val newMessageLiveData = MutableLiveData<Boolean>()
    val newNotificationLiveData = MutableLiveData<Boolean>()
    val favoritesLiveData = MutableLiveData<Boolean>()
    val forceCreateLotLiveData = MutableLiveData<Boolean>()
    val appConfigLiveData = MutableLiveData<AppConfig>()
    /**
     * True while no config has arrived and when analyticsFull is null or false; only an explicit
     * true enables full analytics.
     */
    val isAnalyticsDisabled: Boolean get() = appConfigLiveData.value?.analyticsFull != true

    fun init() {
        firestore = Firebase.firestore
        startAppConfigListener()
        getSettings().userProfileLiveData.observeForever(UserChangeObserver)
    }

    fun clearNewNotification() {
        // Fire-and-forget: the returned task is not awaited, so a failed write goes unnoticed
        // here.
        profileRef.update("new_notification", false)
    }

    private fun attachProfileAndPushListeners() {
        listeners += profileRef.listen { documentSnapshot ->
            Log.i("Realtime", "realtimeProfile documentSnapshot: $documentSnapshot")

            // javaObjectType asks for a boxed Integer, so a missing field gives null instead of 0,
            // and null keeps the previous karma.
            val newKarma = documentSnapshot.get("karma", Int::class.javaObjectType)
            if (newKarma != null && newKarma != karmaLiveData.value) {
                karmaLiveData.value = newKarma
                Analytics.instance.setIntProperty("karma", newKarma)
            }
            val newKarmaHold = documentSnapshot.get("karma_hold", Int::class.javaObjectType)
            if (newKarmaHold != null && newKarmaHold != karmaHoldLiveData.value) {
                karmaHoldLiveData.value = newKarmaHold
                Analytics.instance.setIntProperty("karma_hold", newKarmaHold)
            }
            // Unlike karma, null passes through update, so a field removed from the document
            // clears these LiveData.
            newMessageLiveData.update(documentSnapshot.get("new_message", Boolean::class.javaObjectType))
            newNotificationLiveData.update(documentSnapshot.get("new_notification", Boolean::class.javaObjectType))
            favoritesLiveData.update(documentSnapshot.get("favorites", Boolean::class.javaObjectType))
            val forceCreateLot: Boolean? = documentSnapshot.get("force_create_lot", Boolean::class.javaObjectType)
            forceCreateLotLiveData.update(forceCreateLot)
            // A missing or null field is stored as false.
            getSettings().setForceCreateLot(forceCreateLot == true)
        }

        listeners += pushRef.listen { documentSnapshot ->
            Log.i(
                "Realtime",
                "realtimePush documentSnapshot: $documentSnapshot"
            )
            try {
                // Round-trips the document map through JSON so Push is built with AppRetrofit's
                // Gson; for a missing document the data is null, Gson writes "null" and reads back
                // null, hence the safe calls below.
                val push =
                    AppRetrofit.gson.fromJson(AppRetrofit.gson.toJson(documentSnapshot.data), Push::class.java)
                push?.source = "firestore"
                push?.let(PushHandler::onPush)
            } catch (e: Exception) {
                Crashlytics.log("realtimePush documentSnapshot")
                Crashlytics.logException(e)
            }
        }
    }

    fun observeLotCount(): Channel<Int> {
        // CONFLATED keeps only the newest value, so a slow receiver skips intermediate counts
        // instead of blocking the listener.
        val ch = Channel<Int>(Channel.CONFLATED)

        val ref = firestore.document("$environment/lot/0/data")
        val registration = ref.listen { snapshot ->
            snapshot.get("count", Int::class.javaObjectType)?.let {
                // Skips sending after the receiver has closed the channel but before the
                // registration removal below has taken effect.
                if (!ch.isClosedForSend) {
                    ch.trySend(it)
                }
            }
        }
        // Closing or cancelling the channel is the only thing that removes this listener; a
        // channel never closed keeps listening.
        ch.invokeOnClose {
            registration.remove()
        }
        return ch
    }

    fun incrementPromoLotField(field: String, lotId: Long) {
        val ref = firestore.document("$environment/promo_lot/$lotId/state")
        GlobalScope.launch {
            try {
                // A merge with a server-side increment creates the document or field when missing,
                // so the first call on a new lot stores 1, and concurrent calls from many clients
                // add up without a read.
                ref.set(mapOf(field to FieldValue.increment(1)), SetOptions.merge()).awaitTask()
            } catch (e: Exception) {
                // Firestore errors reach Crashlytics through logFirestoreError; any other
                // exception is only printed.
                if (e is FirebaseFirestoreException) {
                    logFirestoreError("incrementPromoLotField $field", e)
                } else {
                    e.printStackTrace()
                }
            }
        }
    }

    fun startShareViral(promoLotId: Long) {
        // The user id is read at call time, so the write goes to whichever user is signed in then.
        val ref = firestore.document("$environment/promo_lot/$promoLotId/participant/data/${getSettings().userId}")
        GlobalScope.launch {
            try {
                ref.set(mapOf("start_share" to true), SetOptions.merge()).awaitTask()
            } catch (e: Exception) {
                if (e is FirebaseFirestoreException) {
                    logFirestoreError("startShareViral", e)
                } else {
                    e.printStackTrace()
                }
            }
        }
    }

    fun observeChatState(chatId: Long): Channel<ChatState> {
        val ch = Channel<ChatState>(Channel.CONFLATED)

        val ref = firestore.document("$environment/chat/$chatId/state")
        val registration = ref.listen { snapshot ->
            snapshot.toObject<ChatState>()?.let {
                if (!ch.isClosedForSend) {
                    ch.trySend(it)
                }
            }
        }
        ch.invokeOnClose {
            registration.remove()
        }
        return ch
    }

    fun observePromoLot(lotId: Long): Channel<PromoLotState> {
        val ch = Channel<PromoLotState>(Channel.CONFLATED)

        val ref = firestore.document("$environment/promo_lot/$lotId/state")
        val registration = ref.listen { snapshot ->
            snapshot.toObject<PromoLotState>()?.let {
                if (!ch.isClosedForSend) {
                    ch.trySend(it)
                }
            }
        }
        ch.invokeOnClose {
            registration.remove()
        }
        return ch
    }

    fun observeMessages(chatId: Long): Channel<ChatMessageBatch> {
        val ch = Channel<ChatMessageBatch>(Channel.CONFLATED)

        // Each snapshot sends the whole collection, newest first by created_at, rather than only
        // the changed documents.
        val messagesRef = firestore.collection("$environment/chat/$chatId/data/message")
        val query = messagesRef
            .orderBy("created_at", Query.Direction.DESCENDING)
        // This listener includes metadata changes, so the same messages can be sent again when
        // only the cache or pending-write state changes.
        val registration =
            query.listen(printId = messagesRef.path) { snapshot ->
                val messages = arrayListOf<ChatMessage>()
                for (document in snapshot.documents) {
                    val chatMessage = try {
                        // A document missing created_at, sender or data fails a !! check, and an
                        // id that is not numeric fails toLong; either way only that message is
                        // dropped. created_at is narrowed to Int.
                        val createdAt = document.getLong("created_at")!!.toInt()
                        ChatMessage(
                            document.id,
                            document.id.toLong(),
                            document.getLong("sender")!!,
                            document.getString("data")!!,
                            createdAt,
                            document.getBoolean("read") ?: false,
                            document.getString("type")
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (chatMessage != null) {
                        messages.add(chatMessage)
                    }
                }
                if (!ch.isClosedForSend) {
                    // Lets the receiver tell a locally cached batch from one confirmed by the
                    // server.
                    val isCaching = snapshot.metadata.isFromCache
                    ch.trySend(ChatMessageBatch(messages, isCaching))
                }
            }
        ch.invokeOnClose {
            registration.remove()
        }
        return ch
    }

    fun markMessagesRead(chatId: Long, messageIds: List<String>) {
        Log.d("Realtime", "markAsReadMessages: $messageIds")
        // All updates share one transaction, so either every listed message is marked read or, if
        // any update fails, none is; the result is not awaited.
        firestore.runTransaction { transaction ->
            messageIds.forEach { messageId ->
                val messageRef =
                    firestore.document("$environment/chat/$chatId/data/message/$messageId")
                transaction.update(messageRef, "read", true)
            }
        }
    }

    /**
     * Returns null on a listener error, a null snapshot or a missing field, and throws
     * TimeoutCancellationException when nothing completes within 10 seconds.
     */
    suspend fun getCurrencyRate(currency: String): Double? {
        val deferred = CompletableDeferred<Double?>()
        val ref = firestore.document("$environment/currency")
        // Metadata changes are included so a cached snapshot and the later server snapshot both
        // arrive here.
        val registration = ref.addSnapshotListener(MetadataChanges.INCLUDE) { snapshot, error ->
            error?.let {
                // CompletableDeferred.complete returns false once completed, so the first result
                // wins and later calls are no-ops.
                deferred.complete(null)
                logFirestoreError(ref.path, it)
                return@addSnapshotListener
            }
            if (snapshot == null) {
                deferred.complete(null)
            } else if (snapshot.metadata.isFromCache) {
                // The cached value is used only if no server snapshot completes the result within 5 seconds
                CoroutineScope(GlobalScope.coroutineContext).launch(listenerContext) {
                    delay(5000)
                    // Example: cache at 0 s and server at 2 s gives the server rate, and this call
                    // then does nothing; with no server snapshot the cached rate completes at 5 s,
                    // inside the 10-second timeout.
                    deferred.complete(snapshot.getDouble(currency))
                }
            } else if (!snapshot.metadata.isFromCache) {
                val result = snapshot.getDouble(currency)
                Log.i("Realtime", "rate from remote: $result $currency")
                deferred.complete(result)
            }
        }
        // The listener is removed once the deferred completes, by whichever path completes it
        // first.
        deferred.invokeOnCompletion {
            registration.remove()
        }
        return withTimeout(10_000) { deferred.await() }
    }

    // Listens to the current user's participant data of a promo lot
    fun observeViralParticipant(lotId: Long): Channel<ViralParticipantData> {
        val ch = Channel<ViralParticipantData>(Channel.CONFLATED)
        val ref =
            firestore.document("$environment/promo_lot/$lotId/participant/data/${getSettings().userId}")
        val registration = ref.listen { snapshot ->
            snapshot.toObject<ViralParticipantData>()?.let {
                if (!ch.isClosedForSend) {
                    ch.trySend(it)
                }
            }
        }
        ch.invokeOnClose {
            registration.remove()
        }
        return ch
    }

    /**
     * Works for any user id, not only the signed-in user, and maps the whole profile document onto
     * UserKarma.
     */
    fun observeUserKarma(userId: Long): Channel<UserKarma> {
        val ch = Channel<UserKarma>(Channel.CONFLATED)

        val ref = firestore.document("$environment/user/$userId/profile")
        val registration = ref.listen { snapshot ->
            snapshot.toObject<UserKarma>()?.let {
                if (!ch.isClosedForSend) {
                    ch.trySend(it)
                }
            }
        }
        ch.invokeOnClose {
            Log.i("rom", "channel closed $userId")
            registration.remove()
        }
        return ch
    }

    /**
     * A different non-null id repoints both references and attaches new listeners, while the same
     * id is ignored; null signs out by removing the stored registrations and clearing the per-user
     * LiveData.
     */
    private val UserChangeObserver = Observer<UserProfile?> {
        if (it != null) {
            if (currentUserId != it.id) {
                currentUserId = it.id
                val userData = firestore.collection("$environment/user/$currentUserId")
                profileRef = userData.document("profile")
                pushRef = userData.document("last_push")
                attachProfileAndPushListeners()
            }
        } else {
            currentUserId = 0
            listeners.forEach { it.remove() }
            listeners.clear()
            // Set to null rather than 0; the karma getter still reports 0.
            karmaLiveData.value = null
            karmaHoldLiveData.value = null
            newMessageLiveData.value = null
            newNotificationLiveData.value = null
            favoritesLiveData.value = null
            forceCreateLotLiveData.value = null
        }
    }

    private fun startAppConfigListener() {
        // The registration is not kept, so this listener stays attached for the life of the
        // process.
        val ref = firestore.document("$environment/app_config")
        ref.listen { documentSnapshot ->
            Log.i(
                "Realtime",
                "appConfig documentSnapshot: $documentSnapshot",
            )
            // data is null for a missing document, which yields no config and leaves the last
            // value in appConfigLiveData.
            val appConfig = documentSnapshot.data?.let<Map<String, Any?>, AppConfig> { it ->
                val data = AppRetrofit.gson.toJson(it)
                AppRetrofit.gson.fromJson(data, AppConfig::class.java)
            }
            Log.d("Realtime", "appConfig: $appConfig")
            appConfig?.let {
                appConfigLiveData.update(it)
            }
        }
    }
}

/*
 * Listen helpers (they were in Realtime.2.kt, the earlier form of this file). Each snapshot runs
 * its block in a new coroutine on the main thread, so blocks may set LiveData values; a failure in
 * a block goes to Crashlytics instead of crashing the process. Listening continues until the
 * returned registration is removed.
 */

private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    Crashlytics.logException(throwable)
}

/**
 * Listener blocks run on the main dispatcher so they can set LiveData values directly, with
 * uncaught failures going to Crashlytics.
 */
private val listenerContext = Dispatchers.Main + exceptionHandler

/**
 * Each snapshot launches its own coroutine, so the Firestore callback returns at once. On an error
 * only logging happens here, and Firestore delivers no further events to that listener.
 */
private fun DocumentReference.listen(block: CoroutineScope.(DocumentSnapshot) -> Unit): ListenerRegistration =
    addSnapshotListener(EventListener<DocumentSnapshot> { documentSnapshot, firestoreException ->
        if (firestoreException != null) {
            logFirestoreError(path, firestoreException)
        } else if (documentSnapshot != null) {
            GlobalScope.launch(listenerContext) { block(documentSnapshot) }
        } else {
            Log.w("Realtime", "documentSnapshot is null: $path")
        }
    })

/**
 * printId serves only to name the query in log messages.
 */
private fun Query.listen(printId: String, block: CoroutineScope.(QuerySnapshot) -> Unit): ListenerRegistration =
    addSnapshotListener(MetadataChanges.INCLUDE, EventListener<QuerySnapshot> { querySnapshot, err ->
        if (err != null) {
            logFirestoreError(printId, err)
        } else if (querySnapshot != null) {
            GlobalScope.launch(listenerContext) { block(querySnapshot) }
        } else {
            Log.w("Realtime", "querySnapshot is null: $printId")
        }
    })

/**
 * Writes the same error to logcat, a Crashlytics breadcrumb and a Crashlytics non-fatal report.
 */
fun logFirestoreError(path: String, firebaseError: FirebaseFirestoreException) {
    Log.w("Realtime", path, firebaseError)
    Crashlytics.log("Firestore: $path")
    Crashlytics.logException(firebaseError)
}

/** Sets the value only if it differs from the current one. */
private fun <T> MutableLiveData<T>.update(value: T?) {
    // Compares with equals, so an equal value, including null over null, does not notify observers
    // again.
    if (this.value != value) {
        this.value = value
    }
}

