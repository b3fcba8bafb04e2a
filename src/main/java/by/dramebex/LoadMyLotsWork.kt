/*
 * Loads the current user's lots for several feed pages in parallel coroutines and collects the
 * lots and their set rows into shared lists. It also fetches per-status counts, but only if none
 * are held yet.
 */
package by.dramebex

import by.dramebex.database.entity.SetObjects
import by.dramebex.feed.my.FeedPage
import by.dramebex.models.Lot
import by.dramebex.network.Services
import by.dramebex.network.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class LoadMyLotsWork(
    private val pages: List<FeedPage>,
    private val feedType: Services.FeedType,
    private val lots: ArrayList<Lot>,
    private val setObjects: ArrayList<SetObjects>,
    private val prefix: String,
    private val counts: Ref.ObjectRef<Map<String, Int>?>
) {
    /**
     * Must be set before invokeSuspend; the launched jobs are not awaited, so invokeSuspend can
     * return before the lists are filled.
     */
    lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        pages.forEach {
            scope.launch {
                LoadLotsItemWork(it, scope).invokeSuspend()
            }
        }

        // A count map left in the shared holder by an earlier run is reused rather than fetched
        // again.
        if (counts.element == null) {
            scope.launch {
                counts.element = Services.INSTANCE.mainService.getUserFeedCount(settings.userId, feedType).await()
            }
        }
    }

    inner class LoadLotsItemWork(
        private val page: FeedPage,
        var scope: CoroutineScope,
    ) {

        suspend fun invokeSuspend() {
            val userId = settings.userId
            // The page's own feed type and tag override the defaults; a page with no tag filters
            // by its lot status.
            val response = Services.INSTANCE.mainService.getUserFeedByStatus(
                userId,
                0,
                page.feedType ?: feedType,
                page.tag ?: page.lotStatus
            )
                .await()
            // Several page jobs may append at once, so both lists are extended under one lock.
            synchronized(lots) {
                setObjects.addAll(response.map { SetObjects.create(prefix + page.lotStatus, it.id) })
                lots.addAll(response)
            }
        }
    }
}
