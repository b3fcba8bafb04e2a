/*
 * Stores one page of lots under a named set, writing users, then lots, then set entries.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

suspend fun saveMyLotsCoroutine(database: AppDao, offset: Long, setKey: String, lots: Array<Lot>) {
    // Offset zero starts a fresh set; later offsets append to it.
    if (offset == 0L) {
        database.deleteSetObjects(setKey)
    }

    database.putUsers(lots.flatMap { Repository.getLotUsers(it) }.toSet())
    database.putLots(lots.map { it.toEntity() })
    database.putSetObjects(lots.map { SetObjects.create(setKey, it.id) })
}
