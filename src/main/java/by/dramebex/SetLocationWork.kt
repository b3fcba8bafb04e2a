package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.UserProfile

@DebugMetadata(c = "by.dramebex.Repository\$setLocation\$2\$1", f = "Repository.kt", l = [], m = "invokeSuspend")
internal class SetLocationWork(
    private val profile: UserProfile
) {
    /**
     * Must be assigned before invokeSuspend runs, or lateinit throws on read.
     */
    lateinit var db: AppDao


    fun invokeSuspend() {
        db.insertUsers(profile.toEntity())
    }
}
