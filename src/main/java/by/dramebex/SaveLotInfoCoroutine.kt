/*
 * Saves a lot's details: it writes the given lots and users, calls removeById for the lot, and
 * inserts any reviews. It then rebuilds the lot's similar-lots set and its owner's preview set.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.LotEntity
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.UserEntity
import by.dramebex.database.entity.toEntity
import by.dramebex.models.LotInfo

suspend fun saveLotInfoCoroutine(
    database: AppDao,
    lotEntities: List<LotEntity>,
    userSet: Set<UserEntity>,
    lotId: Long,
    info: LotInfo
) {
    database.putLots(lotEntities)
    database.putUsers(userSet)
    database.removeById(lotId)
    info.reviews?.takeIf { it.isNotEmpty() }?.let {
        database.insertReviews(*it.map { it.toEntity() }.toTypedArray())
    }

    val similarSetKey = "SIMILAR_LOTS_$lotId"
    // Each set is deleted before the null-or-empty check, so a missing or empty list leaves the
    // set empty rather than stale.
    database.deleteSetObjects(similarSetKey)
    info.similar?.takeIf { it.isNotEmpty() }?.let {
        database.putSetObjects(it.map { SetObjects.create(similarSetKey, it.id) })
    }

    // This key uses the owner's user id, not lotId, so all of one user's lots share this set.
    val userSetKey = "FEED_USER_PREVIEW_${info.lot.user.id}"
    database.deleteSetObjects(userSetKey)
    info.active?.takeIf { it.isNotEmpty() }?.let {
        database.putSetObjects(it.map { SetObjects.create(userSetKey, it.id) })
    }
}
