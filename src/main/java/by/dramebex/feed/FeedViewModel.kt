/*
 * Builds the rows for one feed screen: lots observed from the database for the feed key become
 * tagged rows, and a progress row is added at the end. The loading state drives that row's spinner
 * and retry action. Binding the progress row anchors the next load at the last lot. Category feeds
 * also report whether newer lots exist. A lot-created event for the matching category resets
 * loading.
 */
package by.dramebex.feed

import android.os.Bundle
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import by.dramebex.Repository
import by.dramebex.settings
import by.dramebex.database.AppDatabase
import by.dramebex.feed.update.getCategoryId
import by.dramebex.feed.update.getSetId
import by.dramebex.feed.update.FeedUpdateUtils
import by.dramebex.models.FeedUpdateInfo
import by.dramebex.models.Lot
import by.dramebex.ui.progress.LoadingLiveData
import by.dramebex.ui.progress.ReloadState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedViewModel(args: Bundle) : ViewModel() {
    /**
     * Construction throws NullPointerException when the arguments carry no set id.
     */
    private val feedKey = args.getSetId()!!
    private val categoryId = args.getCategoryId()

    private val reloadState = ReloadState { bindProgressState() }
    val loading: LoadingLiveData = FeedLoadingLiveData(feedKey, categoryId)

    /**
     * Tag 4 with fixed id 0 keeps the progress row distinct from lot rows, which use tag 1 and the
     * lot's own id.
     */
    private val progressItem = TaggedValue(4, reloadState, 0L)

    val items = MediatorLiveData<List<TaggedValue>>().also {
        it.addSource(loading) {
            // Once content shows, the anchor is cleared so a later bind picks the new last lot.
            if (it.isShowContent) reloadState.itemId = null
            reloadState.loading = it.isRefreshing
            reloadState.retryAction = if (it.isFailed) this::reloadSelected else null
            reloadState.triggerReload()
        }
        it.addSource(AppDatabase.getInstance().dao().observeLots(feedKey)) { lots ->
            if (lots != null) {
                run {
                    it.postValue(lots.mapNotNull {
                        // Favorites keep only liked lots, e.g. lots A (liked) and B (not liked)
                        // yield row A, then the progress row.
                        if (feedKey == "FEED_FAVORITES" && !it.liked) {
                            return@mapNotNull null
                        }
                        TaggedValue(1, it, it.id)
                    }.toMutableList().also {
                        it.add(progressItem)
                    })
                }
            }
        }
    }

    val hasNewLots = MediatorLiveData<Boolean>()

    init {
        if (feedKey.startsWith("FEED_CATEGORY_")) {
            var loaded = true
            var updateInfo: FeedUpdateInfo? = settings.feedUpdateInfo

            fun updateFeedInfo() {
                // Reports no new lots while the state is reloading, and before the first state
                // arrives, since loaded starts true.
                val value = if (loaded) false else updateInfo?.let { FeedUpdateUtils.hasNewLots(it, categoryId) } ?: false
                if (hasNewLots.value != value) {
                    hasNewLots.postValue(value)
                }
            }

            hasNewLots.addSource(settings.feedUpdateInfoLiveData) { info ->
                if (info != null) {
                    updateInfo = info
                    updateFeedInfo()
                }
            }
            hasNewLots.addSource(loading) { state ->
                if (state != null) {
                    loaded = state.isReloading
                    updateFeedInfo()
                }
            }
        }

        launchInViewModel(Dispatchers.Default) {
            val channel = Repository.getLotCreatedChannel().openSubscription()
            try {
                for (createdCategoryId in channel) {
                    // Category id 0 matches lot creations in every category.
                    if (categoryId == 0L || categoryId == createdCategoryId) {
                        loading.reset()
                    }
                }
            } finally {
                // Runs on normal exit and on scope cancellation, ending the channel subscription
                // either way.
                channel.cancel()
            }
        }
    }

    private fun selectLastLot() {
        // Tag 1 marks lot rows, so the trailing progress row is skipped.
        val lot = items.value?.findLast { it.index == 1 }?.value as? Lot
        if (lot != null) {
            // Storing the id first lets reloadSelected retry from this same lot after a failure.
            reloadState.itemId = lot.id
            loading.loadIfIdle(lot.id)
        }
    }

    private fun reloadSelected() {
        reloadState.itemId?.let { id ->
            loading.load(id)
        }
    }

    private fun bindProgressState() {
        selectLastLot()
    }
}
