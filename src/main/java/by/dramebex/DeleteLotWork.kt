/*
 * Writes the given lot and the users linked to it into the local database; db must be assigned
 * before invokeSuspend runs.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot

@DebugMetadata(c = "by.dramebex.Repository\$deleteLotSuspend\$2", f = "Repository.kt", l = [], m = "invokeSuspend")
internal class DeleteLotWork(
    private val lot: Lot
) {
    lateinit var db: AppDao


    fun invokeSuspend() {
        db.insertLots(lot.toEntity())
        db.insertUserSet(Repository.getLotUsers(lot))
    }
}
