/*
 * Saves a reposted lot and the lot's user to the database, lot first.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

/**
 * [AppDao.insertLots]
 * [AppDao.insertUsers]
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun AppDao.postLotAgainAction(lot: Lot) {
    insertLots(lot.toEntity())
    insertUsers(lot.user.toEntity())
}
