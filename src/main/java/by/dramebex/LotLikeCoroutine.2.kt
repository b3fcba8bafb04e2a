/*
 * Queues a favorite change for one lot, logs analytics for it, then rewrites the cached lot with
 * the new liked flag and like count.
 */
package by.dramebex

import by.dramebex.analytics.Analytics
import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.network.work.LotLikeWork
import kotlinx.coroutines.CoroutineScope

class LotLikeCoroutine(private val scope: CoroutineScope, private val lotId: Long, private val liked: Boolean, private val source: String?) {

    suspend operator fun invoke() {
        LotLikeWork.enqueue(lotId, liked)
        // If the lot is not cached, the network work stays queued but nothing is logged or saved.
        val lot = withAppDatabase {
            getLot(lotId)
        } ?: return
        // The event and counter names come from the stored state before the change, so a lot
        // stored as liked logs a delete.
        val name = if (lot.liked) "Delete From Favorites Clicked" else "Add To Favorites Clicked"
        Analytics.logEvent(
                name,
                mapOf("lot_id" to lotId, "source" to source)
        )
        val key = if (lot.liked) "delete_favorites_pressed" else "add_favorites_pressed"
        Analytics.increment(key)
        // The count moves against the stored flag: stored liked=false with 5 likes gives 6, then
        // liked takes the requested value.
        lot.likes += if (lot.liked) -1 else +1
        lot.liked = liked
        withAppDatabase {
            insertLots(lot.toEntity())
        }
    }
}
