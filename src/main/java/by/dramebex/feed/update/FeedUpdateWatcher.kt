/*
 * Polls the server about every three minutes for the first lot of each category and saves the
 * result, along with locally recorded feed refreshes, in one FeedUpdateInfo stored through
 * getSettings. The check job times itself from the saved checkUpdateTime, so a restart keeps the
 * same cadence instead of fetching at once. Each write reads, changes and saves the whole object
 * inside runWithLock, so feed updates and server checks do not overwrite each other.
 */
package by.dramebex.feed.update

import by.dramebex.getSettings
import by.dramebex.models.FeedCheckUpdate
import by.dramebex.models.FeedUpdateInfo
import by.dramebex.network.Services
import by.dramebex.network.await
import java.util.concurrent.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * В [FeedUpdateInfo] хранятся:
 * - время апдейта категории на фиде [FeedUpdateInfo.updatedTimeByCategoryId]
 *   и её первый лот [FeedUpdateInfo.updatedFirstLotIdByCategoryId].
 * - время последней проверки серверных апдейтов [FeedUpdateInfo.checkUpdateTime].
 *   Нужно чтобы понимать, когда, в целом, запрашивать сервер и пересоздать корутину, если
 *   она прокатила на уже прошедшее время.
 * - первый лот категории по данным сервера [FeedUpdateInfo.checkFirstLotIdByCategoryId].
 */
object FeedUpdateWatcher {

    /**
     * Holds the single check coroutine; each start cancels the previous one.
     */
    private var job: Job? = null

    private val mutex = Mutex()

    fun resetCheckJob(restart: Boolean) {
        job?.cancel()
        if (restart)
            startCheckJob()
    }

    private fun startCheckJob() {
        job?.cancel()
        job = GlobalScope.launch {
            val updateInfo = getSettings().getFeedUpdateInfo() ?: FeedUpdateInfo()
            // A zero time means no check has run yet, so the first fetch waits a full interval
            // from now.
            if (updateInfo.checkUpdateTime == 0L) {
                updateInfo.checkUpdateTime = System.currentTimeMillis()
                getSettings().setFeedUpdateInfo(updateInfo)
            }
            // Waits out the rest of the interval. A check saved 100 000 ms ago gives 80 000 ms;
            // one older than 180 000 ms gives a negative value and fetches at once.
            val estimated = updateInfo.checkUpdateTime + 180_000 - System.currentTimeMillis()
            if (estimated > 0)
                delay(estimated)
            try {
                val updates = Services.INSTANCE.mainService.getCheckUpdates().await()
                onCheckUpdates(updates)
                delay(180_000)
                startCheckJob()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                delay(60_000)
                startCheckJob()
            }
        }
    }

    fun onFeedUpdated(id: Long, firstLotId: Long) {
        runWithLock {
            val feedUpdateInfo = getSettings().getFeedUpdateInfo() ?: FeedUpdateInfo()
            feedUpdateInfo.updatedTimeByCategoryId.put(id, System.currentTimeMillis())
            feedUpdateInfo.updatedFirstLotIdByCategoryId.put(id, firstLotId)
            getSettings().setFeedUpdateInfo(feedUpdateInfo)
        }
    }

    private fun onCheckUpdates(updates: Array<FeedCheckUpdate>) {
        runWithLock {
            val feedUpdateInfo = getSettings().getFeedUpdateInfo() ?: FeedUpdateInfo()
            feedUpdateInfo.checkUpdateTime = System.currentTimeMillis()
            feedUpdateInfo.checkFirstLotIdByCategoryId.clear()
            updates.forEach { feedUpdateInfo.checkFirstLotIdByCategoryId.put(it.categoryId, it.lotId) }
            getSettings().setFeedUpdateInfo(feedUpdateInfo)
        }
    }

    /**
     * The block runs in a new coroutine, so callers return before the settings are saved; the
     * mutex only keeps the blocks from running at the same time.
     */
    private fun runWithLock(block: suspend () -> Unit) {
        GlobalScope.launch {
            mutex.withLock {
                block.invoke()
            }
        }
    }
}
