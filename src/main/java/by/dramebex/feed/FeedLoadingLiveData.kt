/*
 * Loads one page of lots for the feed named by setId, choosing the endpoint by setId prefix, then
 * stores users, lots and set membership in the app database and returns which list state to show.
 * Offset 0 replaces the stored set. For category feeds it also notifies FeedUpdateWatcher and logs
 * a list-shown event. Analytics keeps a last-seen lot id per setId.
 */
package by.dramebex.feed

import by.dramebex.Repository
import by.dramebex.database.withAppDatabase
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.analytics.Analytics
import by.dramebex.feed.update.FeedUpdateWatcher
import by.dramebex.feed.update.isOwnLot
import by.dramebex.feed.update.locationKey
import by.dramebex.getSettings
import by.dramebex.models.Location
import by.dramebex.models.Lot
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.realtime.Realtime
import by.dramebex.ui.progress.LoadingLiveData
import by.dramebex.ui.progress.LoadingLiveData.LoadingState

internal class FeedLoadingLiveData(val setId: String, val categoryId: Long) : LoadingLiveData() {

    private val currentLocation: Location? get() = getSettings().locationGps

    override suspend fun loadData(offset: Long): LoadingState {
        // Prefix order matters: "FEED_USER_" also matches the ACTIVE and GIVEN ids, so it must
        // come after them. Any other id gets the general feed, filtered by the GPS location key,
        // which may be null.
        val response = when {
            setId.startsWith("FEED_USER_ACTIVE_") -> Services.INSTANCE.mainService.getUserFeedByStatus(categoryId, offset, Services.FeedType.create, "1").await()
            setId.startsWith("FEED_USER_GIVEN_") -> Services.INSTANCE.mainService.getUserFeedByStatus(categoryId, offset, Services.FeedType.create, "3").await()
            setId.startsWith("FEED_USER_") -> Services.INSTANCE.mainService.getUserFeed(categoryId, offset, Services.FeedType.create).await()
            setId.startsWith("SIMILAR_LOTS_") -> Services.INSTANCE.mainService.getSimilarLots(categoryId, offset).await()
            else -> Services.INSTANCE.mainService.getLotFeed(offset, categoryId, currentLocation?.locationKey()).await()
        }

        _analytics(offset, response)

        withAppDatabase(true) {
            // Clearing only on the first page lets later offsets append to the set. An empty
            // response passes id 0 to the watcher.
            if (offset == 0L) {
                deleteSetObjects(setId)
                if (setId.startsWith("FEED_CATEGORY_")) {
                    FeedUpdateWatcher.onFeedUpdated(categoryId, response.firstOrNull()?.id ?: 0)
                }
            }
            // Stores both lot authors and last bidders, drops nulls and collapses duplicates
            // through the set.
            putUsers(
                response.flatMap { listOf(it.user, it.lastBet?.user) }.mapNotNull { it?.toEntity() }.toSet()
            )
            putLots(response.map { it.toEntity() })
            putSetObjects(response.map { SetObjects.create(setId, it.id) })
        }
        // Example: a 12-lot user-feed page sets isShowContent, but a 12-lot category page does
        // not. isShowEmpty needs an empty first page.
        return LoadingState(
            isShowEmpty = response.isEmpty() && offset == 0L,
            isShowContent = response.isEmpty() || (response.size < 20 && !setId.startsWith("FEED_CATEGORY_"))
        )
    }

    private suspend fun _analytics(offset: Long, response: Array<Lot>) {
        // Send analytics ONLY for category feeds
        if (offset == 0L && setId.startsWith("FEED_CATEGORY_") && !Realtime.isAnalyticsDisabled) {
            // Own lots are left out of every count below.
            val lots = response.filterNot { it.isOwnLot }
            val userKarma = getSettings().userProfile?.karma ?: 0
            val categories = Repository.getCategories()
            val categoryName = categories.find { it.id == categoryId }?.title ?: "category_$categoryId"

            val lastSeenId = Analytics.getLastId(setId)
            // Example: last seen id 100 and lots 98, 101 and 105 give new_lots 2, and 105 is
            // stored. An empty or all-own page keeps the old id.
            val newLotsCount = lots.count { it.id > lastSeenId }

            val maxId = lots.maxByOrNull { it.id }?.id
            if (maxId != null) {
                Analytics.setLastId(setId, maxId)
            }

            // available_lots: lots with status 1 whose karma is within the user's karma
            val availableLotsCount = lots.count { it.status == 1 && (it.karma ?: 0) <= userKarma }

            Analytics.logEvent("Category Lots List shown", mapOf(
                "category" to categoryName,
                "lots_count" to lots.size,
                "new_lots" to newLotsCount,
                "available_lots" to availableLotsCount,
            ))
        }
    }
}
