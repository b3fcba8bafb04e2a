/*
 * After a bet, saves the updated lot first, then the users that Repository.getLotUsers finds in
 * it.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

/**
 * [AppDao.insertLots]
 * [AppDao.insertUserSet]
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun AppDao.makeBetAction(lot: Lot) {
    insertLots(lot.toEntity())
    putUsers(Repository.getLotUsers(lot))
}
