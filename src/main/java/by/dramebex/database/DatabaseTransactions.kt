/*
 * Runs a block against the app's DAO on the IO dispatcher and returns its result, optionally
 * inside a single database transaction.
 */
@file:JvmName("DatabaseTransactions")

package by.dramebex.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable

suspend fun <T> withAppDatabase(
        inTransaction: Boolean = false,
        block: suspend AppDao.() -> T
): T {
    return if (inTransaction) withContext(Dispatchers.IO) {
        // runInTransaction is blocking, so the suspend block is run blocking inside it
        AppDatabase.getInstance().runInTransaction(Callable<T> {
            // The Callable's return value is the block's result, so the transaction hands it back
            // unchanged to the caller.
            runBlocking { AppDatabase.getInstance().dao().block() }
        })
    } else withContext(Dispatchers.IO) {
        AppDatabase.getInstance().dao().block()
    }
}
