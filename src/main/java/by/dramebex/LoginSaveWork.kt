package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.network.response.LoginResponse

@DebugMetadata(c = "by.dramebex.Repository\$login\$1\$1", f = "Repository.kt", l = [], m = "invokeSuspend")
internal class LoginSaveWork(
    private val response: LoginResponse
) {
    lateinit var db: AppDao

    fun invokeSuspend() {
        // Only response.user is written; the rest of the response is not stored here.
        db.insertUsers(response.user.toEntity())
    }
}
