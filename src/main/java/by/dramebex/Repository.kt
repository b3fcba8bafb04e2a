package by.dramebex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import by.dramebex.app.R
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.database.entity.UserEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.feed.my.FeedPage
import by.dramebex.models.Chat
import by.dramebex.models.DeepLinkInfo
import by.dramebex.models.FeedCategory
import by.dramebex.models.ImageData
import by.dramebex.models.Location
import by.dramebex.models.Lot
import by.dramebex.models.LotInfo
import by.dramebex.models.User
import by.dramebex.models.UserProfile
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.network.exceptionHandler
import by.dramebex.network.request.AddMessageRequest
import by.dramebex.network.request.BetRequest
import by.dramebex.network.request.ChatRequest
import by.dramebex.network.request.CreateLotRequest
import by.dramebex.network.request.DeepLinkRequest
import by.dramebex.network.request.LikeRequest
import by.dramebex.network.request.LotUpRequest
import by.dramebex.network.request.ReviewCreateRequest
import by.dramebex.network.request.SaveInviteRequest
import by.dramebex.network.request.UpdateAdditionalRequest
import by.dramebex.network.request.UpdateProfileRequest
import by.dramebex.network.work.SendLotComplaintWork
import by.dramebex.network.work.SendLotQuestionWork
import by.dramebex.realtime.Realtime
import bz.cyleria.libs.app
import bz.cyleria.libs.asBase64String
import bz.cyleria.libs.getString2
import bz.cyleria.sociallogin.LoginResult
import com.facebook.AccessToken
import com.facebook.GraphRequest
import by.dramebex.analytics.Analytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.NetworkInterface
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

/**
 * The app's data facade: server calls, the Room cache, settings and the channels that tell
 * screens to reload.
 */
object Repository {

    private val feedChangeChannel: BroadcastChannel<Unit> by lazy(UnitChannelFactory)

    /** Carries the category id of each lot created or posted again here. */
    private val lotCreated: BroadcastChannel<Long> by lazy(LongChannelFactory)

    /** Set after a like reaches the server, so the favorites list reloads. */
    val lotLikedLiveData: MutableLiveData<Unit> by lazy(UnitLiveDataFactory)

    /** Share links made in this process, by lot id. */
    private val lotLinks = HashMap<Long, String>()

    private val blackList by lazy(BlackListPattern)
    private val phoneNumber by lazy(PhoneNumberPattern)

    private val service: Services.MainService get() = Services.INSTANCE.mainService

    /** Feeds reload each time this channel fires. */
    fun getFeedChangeChannel2(): BroadcastChannel<Unit> = feedChangeChannel

    fun getLotCreatedChannel(): BroadcastChannel<Long> = lotCreated

    fun notifyFeedChange() {
        GlobalScope.launch { feedChangeChannel.send(Unit) }
    }

    fun refreshFeeds() = notifyFeedChange()

    /** The feed picks its giver tab again once the user chose to give. */
    fun notifyFeedGiverDefault() = notifyFeedChange()

    // ---- account

    /** Signs in on the server with a social login; failures are shown as a toast. */
    fun loginWithSocial(loginResult: LoginResult, referralCode: String?): Job =
        GlobalScope.launch(exceptionHandler) { LoginCoroutine(loginResult, referralCode).invokeSuspend() }

    /** Forgets the tokens and the profile, and drops the cache. */
    fun logout() {
        with(getSettings()) {
            accessToken = null
            refreshToken = null
            userProfile = null
        }
        clearCache()
    }

    /** Drops every cached table, then works out this device's id again. */
    fun clearCache() {
        GlobalScope.launch(Dispatchers.IO) {
            LogoutCoroutine().invokeSuspend()
            mineDeviceId()
        }
    }

    /** Refreshes the profile, categories, push topics and invite link of a signed-in user. */
    fun refreshLotsIfLoggedIn() {
        if (settings.accessToken != null) GlobalScope.launch { UpdateProfileCoroutine(this)() }
    }

    suspend fun loadFacebookProfile() {
        fetchFbUserDetails(GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), null).apply {
            parameters = parameters.apply { putString("fields", "email,name") }
        })
    }

    suspend fun loadUser(userId: Long): User = service.getUser(userId).await()

    suspend fun editProfile(
        username: String?,
        avatar: String? = null,
        instagram: String? = null,
        youtube: String? = null,
        bonus: Boolean? = null
    ) {
        // A picked image goes as a JPEG body; an address already on the server is not sent again.
        val image = avatar?.takeUnless { it.startsWith("http") }?.let {
            val body = withContext(Dispatchers.IO) { app.contentResolver.openInputStream(Uri.parse(it))!!.asBase64String }
            ImageData(body, "jpg", null, "image")
        }
        val params = if (instagram != null || youtube != null || bonus != null) {
            User.Params(youtube, instagram, bonus ?: false, settings.excludeCategories)
        } else null
        updateProfile(UpdateProfileRequest(username, image, null, null, null, params, null))
    }

    suspend fun setLocation(location: Location, distance: Int) {
        updateProfile(UpdateProfileRequest(null, null, null, location, distance, null, null))
    }

    suspend fun updateExcludeCategories(ids: List<Long>) {
        updateProfile(UpdateProfileRequest(null, null, null, null, null, null, ids))
        notifyFeedChange()
    }

    private suspend fun updateProfile(request: UpdateProfileRequest): UserProfile {
        val profile = service.updateProfile(request).await()
        settings.userProfile = profile
        withAppDatabase { ProfileSaveCoroutine(profile).invokeSuspend(this) }
        return profile
    }

    fun isLocationEnabled(): Boolean {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    // ---- push topics, links and device ids

    fun getUserKeyOf(userId: Long): String = "user_$userId"

    fun getGroupName(userId: Long): String = "group_${userId % 10}"

    val referralLink: String? get() = settings.inviteLink

    val faqUrl: String get() = WebUrls.faqUrl

    val debugMode: Boolean = false

    private val shareUrl: String
        get() = Realtime.appConfigLiveData.value?.baseShareUrl ?: getString2(R.string.base_share_url)

    suspend fun createInviteLink(referralCode: String): String =
        service.createDeepLink(
            DeepLinkRequest("$shareUrl?referrer=$referralCode&source=invite", getString2(R.string.app_name), null)
        ).await().url

    fun getLotLink(lotId: Long): String? = synchronized(lotLinks) { lotLinks[lotId] }

    suspend fun createLotShareLink(lot: Lot): String {
        val link = "$shareUrl?lot_id=${lot.id}&source=share_lot&referrer=${settings.userProfile?.referralCode ?: ""}"
        val url = service.createDeepLink(DeepLinkRequest(link, lot.description, lot.media.firstOrNull()?.url)).await().url
        synchronized(lotLinks) { lotLinks[lot.id] = url }
        return url
    }

    /** Keeps the link the app was opened with, so it is followed after intro or login. */
    fun handleLaunchIntent(activity: Activity, intent: Intent?) {
        val uri = intent?.data ?: return
        settings.deepLinkInfo = DeepLinkInfo.fromUri(uri)
    }

    fun extractLotId(activity: Activity, intent: Intent?): Long? = intent?.data?.let { DeepLinkInfo.fromUri(it).lotId }

    fun md5Hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun getMacAddress(): String? = try {
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02X".format(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** The warning to show for a text with a phone number or a blocked word, else null. */
    fun validateMessage(text: String): CharSequence? {
        if (phoneNumber.matcher(text).find()) return getString2(R.string.warn_phone_in_text)
        val matcher = blackList.matcher(text)
        if (matcher.find()) {
            Analytics.eventBlockWord(text, matcher.group())
            return app.getString(R.string.warn_blocked_word, matcher.group())
        }
        return null
    }

    fun validateText(text: String): CharSequence? = validateMessage(text)

    // ---- categories

    suspend fun loadCategories(): Array<FeedCategory> =
        service.getCategories().await().also { settings.categories = it }

    suspend fun getCategories(): Array<FeedCategory> = settings.categories ?: loadCategories()

    /** The feed's tabs: every category the user has not turned off in the feed settings. */
    suspend fun getFilteredCategories(): List<FeedCategory> {
        val excluded = settings.excludeCategories
        return getCategories().filter { !it.isSelectable || it.id !in excluded }
    }

    // ---- lots

    fun getLotUsers(lot: Lot): Set<UserEntity> =
        setOfNotNull(lot.user.toEntity(), lot.lastBet?.user?.toEntity())

    fun getChatUsers(chat: Chat): Set<UserEntity> = getLotUsers(chat.lot) + chat.user.toEntity()

    suspend fun loadLot(lotId: Long): Lot = service.getLot(lotId).await().also { saveLot(it) }

    suspend fun updateLot(lotId: Long): Lot = loadLot(lotId)

    suspend fun getAndUpdateLot(lotId: Long): Lot = loadLot(lotId)

    suspend fun updateLot(request: CreateLotRequest): Lot = service.updateLot(request).await().also { saveLot(it) }

    /** Reloads the lot in the background; a failure is only printed. */
    fun refreshLot(lotId: Long) {
        GlobalScope.launch { UpdateLotAsyncCoroutine(this, lotId)() }
    }

    /** A lot that is not stored yet is loaded for its screen. */
    fun subscribeChat(lotId: Long) = refreshLot(lotId)

    suspend fun createLot(request: CreateLotRequest): Lot {
        val lot = service.createLot(request).await()
        withAppDatabase { postLotAgainAction(lot) }
        lotCreated.send(lot.categoryId)
        return lot
    }

    /** Posts the lot once more with the chosen lifetime in hours. */
    suspend fun postLotAgain(lot: Lot, lifetime: Int): Lot = createLot(
        CreateLotRequest(
            null, lot.description, lot.meetingTime, lot.isPickup, lot.categoryId,
            lot.media.map { ImageData("", null, it.url, "image") }, lot.lat, lot.lon, lifetime,
            lot.isPromo, lot.promoParams, lot.distance, lot.type, null
        )
    )

    suspend fun loadLotInfo(lotId: Long): LotInfo {
        val info = service.getLotInfo(lotId).await()
        val lots = listOf(info.lot) + info.similar.orEmpty() + info.active.orEmpty()
        withAppDatabase(true) {
            saveLotInfoCoroutine(this, lots.map { it.toEntity() }, lots.flatMap(::getLotUsers).toSet(), lotId, info)
        }
        return info
    }

    suspend fun makeBet(lotId: Long, amount: Int): Lot {
        val lot = service.placeBet(BetRequest(lotId, amount)).await()
        withAppDatabase { makeBetAction(lot) }
        return lot
    }

    suspend fun lotUp(lotId: Long): Lot {
        val lot = service.upLot(lotId, LotUpRequest(lotId)).await()
        withAppDatabase { makeBetAction(lot) }
        return lot
    }

    suspend fun updateLotAdditional(lotId: Long, description: String): Lot {
        val lot = service.updateAdditional(UpdateAdditionalRequest(lotId, description)).await()
        withAppDatabase { makeBetAction(lot) }
        return lot
    }

    /** Marks the like at once and sends it through a worker. */
    fun likeLotAsync(lotId: Long, liked: Boolean, source: String?) {
        GlobalScope.launch { LotLikeCoroutine(this, lotId, liked, source)() }
    }

    suspend fun likeLot(lotId: Long, liked: Boolean) {
        saveLot(service.favoriteLot(LikeRequest(lotId, liked)).await())
        lotLikedLiveData.postValue(Unit)
    }

    fun sendLotQuestion(lotId: Long, type: String) = SendLotQuestionWork.enqueue(lotId, type)

    fun reportComplaint(lotId: Long, type: String) = SendLotComplaintWork.enqueue(lotId, type)

    suspend fun getLotCount(lat: Double, lon: Double, distance: Int): Int =
        service.getFeedCount(lat, lon, distance).await().count

    /** A page of lots like this one, after the lot id given as cursor. */
    suspend fun loadLotsPage(lotId: Long, cursor: Long): Array<Lot> = service.getSimilarLots(lotId, cursor).await()

    /** The user's active lots, as the full list of the same set asks them. */
    suspend fun loadLotsCreatedByType(userId: Long, cursor: Long): Array<Lot> =
        service.getUserFeedByStatus(userId, cursor, Services.FeedType.create, "1").await()

    /** The user's given lots, as the full list of the same set asks them. */
    suspend fun loadLotsCreated(userId: Long, cursor: Long): Array<Lot> =
        service.getUserFeedByStatus(userId, cursor, Services.FeedType.create, "3").await()

    /** The user's lots given to the viewer, for the review lot picker. */
    suspend fun loadLotsGiven(userId: Long, cursor: Long): Array<Lot> =
        service.getUserFeed(userId, cursor, Services.FeedType.give).await()

    suspend fun loadLotsByGet(userId: Long, cursor: Long): Array<Lot> =
        service.getUserFeed(userId, cursor, Services.FeedType.get).await()

    suspend fun loadLotCounts(userId: Long): Map<String, Int> =
        service.getUserFeedCount(userId, Services.FeedType.create).await()

    // ---- my lots

    private fun myLotsPrefix(type: Services.FeedType) =
        if (type == Services.FeedType.create) SetObjects.FEED_MY_PREFIX else SetObjects.FEED_WANT_PREFIX

    /** Loads the first page of each given group, and the counts when none are given. */
    suspend fun loadMyLotsCounts(type: Services.FeedType, pages: List<FeedPage>, counts: Map<String, Int>?): Map<String, Int> {
        val lots = ArrayList<Lot>()
        val setObjects = ArrayList<SetObjects>()
        val countsRef = Ref.ObjectRef<Map<String, Int>?>().apply { element = counts }
        val prefix = myLotsPrefix(type)
        coroutineScope {
            LoadMyLotsWork(pages, type, lots, setObjects, prefix, countsRef).also { it.scope = this }.invokeSuspend()
        }
        withAppDatabase(true) {
            SyncMyLotsWork(pages, prefix, setObjects, countsRef, lots).also { it.db = this }.invokeSuspend()
        }
        return countsRef.element!!
    }

    /** The next page of one group, after the lot id given. */
    suspend fun loadMyLots(type: Services.FeedType, page: FeedPage, lotId: Long): Array<Lot> {
        val lots = service.getUserFeedByStatus(settings.userId, lotId, page.feedType ?: type, page.tag ?: page.lotStatus).await()
        withAppDatabase(true) { saveMyLotsCoroutine(this, lotId, myLotsPrefix(type) + page.lotStatus, lots) }
        return lots
    }

    // ---- chats

    /** The first page of each chat list and the count of each status. */
    suspend fun loadChats(chatNames: List<String>) {
        val chats = ArrayList<Chat>()
        val setObjects = ArrayList<SetObjects>()
        val statuses = Ref.ObjectRef<Map<String, Number>>()
        coroutineScope { loadChatsCoroutine(chatNames, chats, setObjects, statuses) }
        withAppDatabase(true) { saveChatsCoroutine(this, chatNames, setObjects, statuses, chats) }
    }

    /** Loads one page of a chat list and returns how many chats it held. */
    suspend fun loadChatCount(status: String, page: Int): Int {
        val chats = service.getChats(status, page).await()
        withAppDatabase(true) { loadChatsAction(page == 0, SetObjects.CHATS_PREFIX + status, chats) }
        return chats.size
    }

    suspend fun loadChat(chatId: Long): Chat {
        val chat = service.getChat(chatId).await()
        withAppDatabase { loadChatAction(chat) }
        return chat
    }

    fun updateChatAsync(chatId: Long) {
        GlobalScope.launch { UpdateChatWork(chatId).invokeSuspend() }
    }

    /** A new message reloads its chat. */
    fun unsubscribeChat(chatId: Long) = updateChatAsync(chatId)

    suspend fun sendMessage(chatId: Long, text: String) {
        val message = service.addMessage(AddMessageRequest(chatId, text)).await()
        withAppDatabase { addMyMessageToChat(chatId, message) }
    }

    suspend fun setChatReadSuspend(chatId: Long) {
        val chat = service.readChat(ChatRequest(chatId)).await()
        withAppDatabase { loadChatAction(chat) }
    }

    suspend fun setChatRead(chatId: Long) = setChatReadSuspend(chatId)

    /** Tells the server the chat was read, which also brings its lot up to date. */
    fun loadLotUpdate(chatId: Long) {
        GlobalScope.launch { setChatReadCoroutine(chatId) }
    }

    // ---- reviews and invites

    suspend fun deleteReview(lotId: Long, reviewId: Long, userId: Long) {
        service.deleteReview(reviewId).await()
        withAppDatabase { DeleteReviewWork(userId, reviewId, lotId).also { it.db = this }.invokeSuspend() }
        // The user's review count and rating come from the server.
        updateUser(userId)
    }

    /** Creates the review of a lot, or edits it when reviewId is not 0. */
    suspend fun updateCreateReview(lotId: Long, reviewId: Long, rating: Int, message: String?) {
        val request = ReviewCreateRequest(lotId, rating, message)
        val review = if (reviewId == 0L) service.createReview(request).await()
        else service.updateReview(reviewId, request).await()
        withAppDatabase(true) {
            UpdateReviewWork(LotLoadCoroutine(lotId).invokeSuspend(this), review).also { it.db = this }.invokeSuspend()
        }
    }

    suspend fun saveInvite(lotId: Long, referrer: String) {
        service.saveInvite(SaveInviteRequest(lotId, referrer)).await()
    }
}
