/*
 * Backs a lot detail screen: it watches the lot, its reviews and its seller in the local database,
 * and loads lot info, similar lots and the seller's other lots over the network. The map on lot
 * only runs while lot is observed, and it completes lotDeferred with the first non-null lot. The
 * user stream and the second init coroutine wait on that deferred. Each OtherLotsLoader is handed
 * out through a CompletableDeferred, so the lot-info coroutine can refresh it once it exists.
 * Promo lots stream live state through promoChannel, which onCleared cancels.
 */
package by.dramebex.lot.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import by.dramebex.Repository
import by.dramebex.WebUrls
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.appMessage
import by.dramebex.database.AppDatabase
import by.dramebex.feed.update.isOwnLot
import by.dramebex.models.Lot
import by.dramebex.models.LotInfo
import by.dramebex.models.PromoLotState
import by.dramebex.models.Review
import by.dramebex.models.User
import by.dramebex.network.exceptionHandler
import by.dramebex.realtime.Realtime
import by.dramebex.realtime.TrackingEvents
import by.dramebex.settings
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.showToast
import bz.cyleria.libs.ui.recycler.TaggedValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach

class LotDetailsViewModel(
    val lotId: Long,
) : ViewModel() {
    private var promoChannel: Channel<PromoLotState>? = null
    private val lotDeferred = CompletableDeferred<Lot>()

    //TODO переделать
    val lot: LiveData<Lot> = Transformations.map(AppDatabase.getInstance().dao().observeLot(lotId)) {
        // Later lots also call complete, which does nothing once the deferred is done, so
        // everything waiting on it sees only the first lot.
        it?.also { lot ->
            lotDeferred.complete(lot)
        }
    }

    val user: LiveData<User> = liveData {
        val lot = lotDeferred.await()
        // The user embedded in the lot is emitted first, so the screen has a value before the
        // database query for that user answers.
        emit(lot.user)
        emitSource(AppDatabase.getInstance().dao().observeUser(lot.user.id))
    }

    val reviews: LiveData<List<Review>> = AppDatabase.getInstance().dao().observeReviewsByLot(lotId)

    val promoState: MutableLiveData<PromoLotState> = MutableLiveData()

    val loadingState: MutableLiveData<Boolean> = MutableLiveData(false)

    val otherLots = MediatorLiveData<List<TaggedValue>>()
    val similarLots = MediatorLiveData<List<TaggedValue>>()

    private val activeLotsJob: CompletableDeferred<OtherLotsLoader> = CompletableDeferred()
    private val similarLotsJob: CompletableDeferred<OtherLotsLoader> = CompletableDeferred()


    init {
        launchInViewModel(exceptionHandler) {
            val loadInfoResult: LotInfo? = try {
                Repository.loadLotInfo(lotId)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops; any other failure shows a toast
                // and gives null, which skips the refreshes below.
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(e.appMessage())
                null
            }
            loadInfoResult?.also { likeInfo ->
                if (likeInfo.similar?.size == 20 && !lotDeferred.await().isPromo) {
                    similarLotsJob.await().refresh(false)
                }
                if (likeInfo.active?.size == 20) {
                    activeLotsJob.await().refresh(false)
                }
            }
        }
        launchInViewModel {
            val lot = lotDeferred.await()
            // handlePromo is called last because consuming the channel suspends until the channel
            // closes.
            if (!lot.isPromo) startLoadSimilarLots()
            startLoadOtherLots(lot.user.id)
            handlePromo(lot)
        }

        // The loading indicator is shown only while isFirstLoad still returns false, and the flag
        // is then set so later screens skip it.
        if (!settings.isFirstLoad()) {
            settings.setFirstLoad(true)
            loadingState.value = true
            // hide the loading indicator again after three seconds
            launchInViewModel {
                delay(3000)
                loadingState.postValue(false)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the channel ends the consumeEach loop in handlePromo.
        promoChannel?.cancel()
    }

    fun refreshLot() {
        Analytics.logEvent("Lot detail refresh")
        loadingState.postValue(true)
        launchInViewModel(exceptionHandler) {
            Repository.updateLot(lotId)
        }.invokeOnCompletion {
            loadingState.postValue(false)
        }
    }

    private suspend fun handlePromo(lot: Lot) {
        if (!lot.isPromo) return
        TrackingEvents.seen(lot.id)
        // A seen event is sent for every promo lot, but live updates are only observed for the
        // user's own lots or when observeAnyPromo is set.
        if (!lot.isOwnLot && !WebUrls.observeAnyPromo) return

        promoChannel = Realtime.observePromoLot(lot.id)
        promoChannel?.consumeEach {
            promoState.postValue(it)
        }
    }

    private fun startLoadSimilarLots() {
        val loader = OtherLotsLoader(
            scope = viewModelScope,
            setId = "SIMILAR_LOTS_$lotId",
            excludedIds = longArrayOf(lotId),
            restoreState = false,
            load = { o -> Repository.loadLotsPage(lotId, o) }
        )
        // Completing the deferred first lets the waiting lot-info coroutine refresh this loader.
        similarLotsJob.complete(loader)
        similarLots.addSource(loader.lots) {
            // Null emissions from the loader are ignored, so the last list stays on screen.
            if (it != null) {
                similarLots.value = it
            }
        }
    }

    private fun startLoadOtherLots(userId: Long) {
        val loader = OtherLotsLoader(
            scope = viewModelScope,
            setId = "FEED_USER_PREVIEW_$userId",
            excludedIds = longArrayOf(lotId),
            restoreState = false,
            load = { o -> Repository.loadLotsCreatedByType(userId, o) }

        )
        activeLotsJob.complete(loader)
        otherLots.addSource(loader.lots) {
            if (it != null) {
                otherLots.value = it
            }
        }
    }
}
