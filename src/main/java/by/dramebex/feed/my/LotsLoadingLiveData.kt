/*
 * Loads the per-status counts behind the grouped lots feed, first resetting paging state for every
 * group. On the first load from the start, it fetches counts from the network service and expands
 * only the last visible group with lots. It then marks expanded, idle groups as loading and gets
 * counts through the repository. Finally it writes the counts to the headers and records one
 * loaded page for those groups.
 */
package by.dramebex.feed.my

import by.dramebex.Repository
import by.dramebex.getSettings
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.ui.progress.LoadingLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import by.dramebex.analytics.appMessage

internal class LotsLoadingLiveData(
        val type: Services.FeedType,
        private val groups: Array<FeedPage>,
        coroutineScope: CoroutineScope
) : LoadingLiveData(coroutineScope) {

    private var firstLoad = true

    override suspend fun loadData(lastId: Long): LoadingState {
        // Resetting progress makes the next page request for each group start again from id 0.
        groups.forEach { group ->
            group.state.progress = 0
            group.state.message = null
            group.state.indeterminate = false
        }
        var counts: Map<String, Int>? = null
        // Runs at most once per instance, and only for a load from the start.
        if (firstLoad && lastId == 0L) {
            firstLoad = false
            val userId = getSettings().userId
            counts = withContext(Dispatchers.IO) {
                Services.INSTANCE.mainService.getUserFeedCount(userId, type).await()
            }
        }
        if (counts != null) {
            // expand only the last visible group that has lots
            val group = groups.indices
                    .asSequence()
                    .map { i -> groups[i] }
                    .filter { it.isVisible }
                    .filter { (counts!![it.lotStatus] ?: 0) > 0 }
                    .lastOrNull()
            // For example, counts a 0, b 3, c 5 with c hidden expands only b; if no group
            // qualifies, all collapse.
            groups.forEach { it.header.isExpanded = it == group }
        }
        val loadGroups = groups
                .filter { it.header.isExpanded && !it.state.loading }
        loadGroups.forEach {
            it.state.loading = true
        }
        counts = try {
            Repository.loadMyLotsCounts(type, loadGroups, counts)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure, each requested group gets the error message, which blocks paging until
            // the next reset.
            loadGroups.forEach { it.state.loading = false }
            loadGroups.forEach { it.state.message = e.appMessage() }
            throw e
        }

        groups.forEach { it.header.count = counts!![it.lotStatus] ?: 0 }
        loadGroups.forEach {
            it.state.loading = false
            it.state.progress = 1
            // Twenty or fewer lots means one page holds them all, so 20 gives true and 21 gives
            // false.
            it.state.indeterminate = (counts!![it.lotStatus] ?: 0) <= 20
        }
        // The empty block shows only when every count is zero.
        val empty = counts!!
                .values
                .sum() == 0
        return LoadingState(isShowEmpty = empty, isShowContent = true)
    }
}
