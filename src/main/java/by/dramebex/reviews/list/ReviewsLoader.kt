/*
 * Pages a user's reviews from the network into the local database and exposes them as a list of
 * tagged recycler items. ReviewsLoadingLiveData fetches the page after a given review id, stores
 * users, subjects, reviews and set membership under the cache key, and returns a loading state.
 * The outer class merges that state with a database observation of the same key. Stored reviews
 * become items of view type 1 followed by one progress item, whose ReloadState carries the loading
 * flag, the retry action and the id to page from.
 */
package by.dramebex.reviews.list

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import by.dramebex.Repository
import by.dramebex.database.AppDatabase
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.models.Review
import by.dramebex.network.Services
import by.dramebex.network.awaitResponse
import by.dramebex.network.getHeaderInt
import by.dramebex.ui.progress.LoadingLiveData
import by.dramebex.ui.progress.LoadingLiveData.LoadingState
import by.dramebex.ui.progress.ReloadState
import bz.cyleria.libs.showToast
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReviewsLoader(
    val scope: CoroutineScope,
    private val userId: Long
) {
    /**
     * The loader's writes and the database observation both use this key, so they must agree on
     * it.
     */
    private val cacheKey = "REVIEWS_USER_$userId"
    val reviewsAvailable = MutableLiveData<Boolean>()
    val reviewsLoadingLiveData: LoadingLiveData = ReviewsLoadingLiveData(userId, cacheKey, reviewsAvailable)
    val reviewsLiveData = MediatorLiveData<List<TaggedValue>>()

    private val progressState = ReloadState { reviewsBindProgressState() }
    // view type 4: progress item, view type 1: review
    private val progressItem = TaggedValue(4, progressState, 0L)

    init {
        reviewsLoadingLiveData.reset()

        val retryAction = { loadNextPage() }
        reviewsLiveData.addSource(reviewsLoadingLiveData) {
            // Showing content drops the stored page anchor, so retry does nothing until the
            // progress item binds again and sets a new one.
            if (it.isShowContent) progressState.itemId = null
            it.message?.let { message ->
                showToast(message)
                // The message is cleared after it is shown, so a repeated emission of the same
                // state does not show it twice.
                it.message = null
            }

            progressState.loading = it.isRefreshing
            // Retry is offered only on failure, and it reloads from progressState.itemId.
            progressState.retryAction = if (it.isFailed) retryAction else null
            progressState.triggerReload()
        }

        reviewsLiveData.addSource(AppDatabase.getInstance().dao().observeReviews(cacheKey)) {
            if (it == null) return@addSource
            if (it.isEmpty()) {
                reviewsLiveData.value = emptyList()
                // An empty set shows the empty state only when no load is running, so an empty
                // table seen during a request does not show it early.
                val state = (reviewsLoadingLiveData as ReviewsLoadingLiveData).value ?: return@addSource
                if (!state.isLoading) {
                    (reviewsLoadingLiveData as ReviewsLoadingLiveData).updateState(
                        LoadingState(isShowEmpty = true)
                    )
                }
            } else {
                scope.launch {
                    reviewsLiveData.postValue(it.map {
                        TaggedValue(1, it, it.id)
                    }.toMutableList().apply {
                        add(progressItem)
                    })
                }
            }
        }
    }

    /**
     * The next page is anchored at the last item of view type 1. For example, items [review 5,
     * review 9, progress] give 9, and the loader is asked for the page after it.
     */
    private fun reviewsBindProgressState() {
        val items = reviewsLiveData.value
        val lastReview = items?.lastOrNull { it.index == 1 }?.value as? Review
        if (lastReview != null) {
            progressState.itemId = lastReview.id
            reviewsLoadingLiveData.loadIfIdle(lastReview.id)
        }
    }

    private fun loadNextPage() {
        progressState.itemId?.let { reviewsLoadingLiveData.load(it) }
    }

    private class ReviewsLoadingLiveData(
        val userId: Long,
        val setId: String,
        private val reviewsAvailableLiveData: MutableLiveData<Boolean>
    ) :
        LoadingLiveData() {

        /**
         * A lastId of 0 requests the first page.
         */
        override suspend fun loadData(lastId: Long): LoadingState {
            val response = awaitResponse(Services.INSTANCE.mainService.getUserReviews(userId, lastId))
            response.getHeaderInt("has-reviews")?.let {
                reviewsAvailableLiveData.postValue(it == 1)
            }
            val items = response.body()!!

            // For an empty first page, the user is fetched again unless the cached user already
            // reports zero reviews.
            val user = if (lastId == 0L && items.isEmpty()) {
                val currentUser = withAppDatabase { getUser(userId) }
                if (currentUser == null || currentUser.reviewsCount != 0) {
                    Repository.loadUser(userId)
                } else {
                    null
                }
            } else {
                null
            }

            withAppDatabase(true) {
                // The first page replaces the stored set instead of adding to it.
                if (lastId == 0L) {
                    deleteSetObjects(setId)
                }
                if (user != null) {
                    insertUsers(user.toEntity())
                }
                if (items.isNotEmpty()) {
                    // distinct drops repeated user and subject entities, since several reviews can
                    // share them.
                    insertUsers(*items.flatMap { listOf(it.user.toEntity(), it.subject.toEntity()) }
                        .distinct().toTypedArray())
                    insertReviews(*items.map { it.toEntity() }.toTypedArray())
                    putSetObjects(items.map { SetObjects.create(setId, it.id) })
                }
            }
            // isShowContent is set when fewer than 20 items arrive: 7 items set it and 20 do not.
            // An empty first page also sets isShowEmpty.
            return LoadingState(
                isShowEmpty = items.isEmpty() && lastId == 0L,
                isShowContent = items.size < 20
            )
        }

        /**
         * This override is made public so that init can post the empty state.
         */
        public override fun updateState(state: LoadingState) {
            super.updateState(state)
        }
    }
}
