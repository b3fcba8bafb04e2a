/*
 * Writes only the lot entity into the DAO and leaves its related users untouched.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

class LotLikeCoroutine(private val lot: Lot) {
    suspend fun invokeSuspend(database: AppDao) {
        database.insertLots(lot.toEntity())
    }
}
