/*
 * Saves a lot to the local database together with the users that Repository.getLotUsers returns
 * for it, writing the lot row first, inside one withAppDatabase block.
 */
package by.dramebex

import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.models.Lot
import kotlinx.coroutines.CoroutineScope

class LotLikeSuspendCoroutine(private val scope: CoroutineScope, private val lot: Lot) {
    suspend operator fun invoke() {
        withAppDatabase {
            insertLots(lot.toEntity())
            insertUsers(*Repository.getLotUsers(lot))
        }
    }
}
