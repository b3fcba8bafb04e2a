/*
 * Inserts the lot entity through the given DAO, then stores the user set that
 * Repository.getLotUsers derives from the same lot.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

class LotAdditionalUpdateCoroutine(private val lot: Lot) {

    suspend fun invokeSuspend(database: AppDao) {
        database.insertLots(lot.toEntity())
        database.insertUserSet(Repository.getLotUsers(lot))
    }
}
