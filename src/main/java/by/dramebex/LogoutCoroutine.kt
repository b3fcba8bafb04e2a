/*
 * Empties all tables of the shared AppDatabase instance via clearAllTables.
 */
package by.dramebex

import by.dramebex.database.AppDatabase

class LogoutCoroutine {
    suspend fun invokeSuspend() {
        AppDatabase.getInstance().clearAllTables()
    }
}
