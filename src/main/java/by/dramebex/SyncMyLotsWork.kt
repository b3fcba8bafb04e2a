/*
 * Replaces the cached per-status sets of the user's lots with freshly loaded rows. It then saves
 * those lots and every user they reference.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.UserEntity
import by.dramebex.database.entity.toEntity
import by.dramebex.feed.my.FeedPage
import by.dramebex.models.Lot
import kotlin.jvm.internal.Ref

internal class SyncMyLotsWork(
    private val pages: List<FeedPage>,
    private val prefix: String,
    private val setObjects: ArrayList<SetObjects>,
    private val counts: Ref.ObjectRef<Map<String, Int>?>,
    private val lots: ArrayList<Lot>
) {
    lateinit var db: AppDao

    fun invokeSuspend() {
        // Old rows for each page's status are deleted first, so lots no longer returned do not
        // linger.
        pages.forEach {
            db.deleteSetObjects(prefix + it.lotStatus)
        }
        db.putSetObjects(setObjects)
        // Clear cached sets of statuses that have no lots.
        counts.element!!.forEach {
            // counts must already be filled; a null map throws here.
            if (it.value == 0) db.deleteSetObjects(prefix + it.key)
        }

        val users = arrayListOf<UserEntity>()
        lots.forEach { users.addAll(Repository.getLotUsers(it)) }
        // toSet drops users that compare equal, such as one user appearing in several lots.
        db.putUsers(users.toSet())
        db.putLots(lots.map { it.toEntity() })
    }
}
