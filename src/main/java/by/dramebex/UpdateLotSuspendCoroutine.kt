/*
 * Saves a lot and its users to the local database in one withAppDatabase block, writing the users
 * before the lot row.
 */
package by.dramebex

import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.models.Lot
import kotlinx.coroutines.CoroutineScope

class UpdateLotSuspendCoroutine(private val scope: CoroutineScope, private val lot: Lot) {
    suspend operator fun invoke() {
        withAppDatabase {
            insertUsers(*Repository.getLotUsers(lot))
            insertLots(lot.toEntity())
        }
    }
}
