/*
 * Returns whatever the DAO's getLotEntity yields for the stored lot id.
 */
package by.dramebex

import by.dramebex.database.AppDao

class LotLoadCoroutine(private val lotId: Long) {
    suspend fun invokeSuspend(database: AppDao) = database.getLotEntity(lotId)
}
