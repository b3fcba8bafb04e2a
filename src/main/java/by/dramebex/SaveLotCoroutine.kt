/*
 * Writes the lot entity, then its user's entity, as two separate DAO inserts.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

suspend fun saveLotCoroutine(database: AppDao, lot: Lot) {
    database.insertLots(lot.toEntity())
    database.insertUsers(lot.user.toEntity())
}
