/*
 * Saves a lot's users to the database, then inserts the lot itself, in one database block.
 */
package by.dramebex

import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.models.Lot

suspend fun saveLot(lot: Lot) {
    withAppDatabase {
        putUsers(Repository.getLotUsers(lot))

        insertLots(
            lot.toEntity()
        )
    }
}
