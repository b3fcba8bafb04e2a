/*
 * Refreshes one lot through Repository.loadLot; any Exception is printed and swallowed, so callers
 * see no failure from it.
 */
package by.dramebex

import kotlinx.coroutines.CoroutineScope

class UpdateLotAsyncCoroutine(private val scope: CoroutineScope, private val lotId: Long) {
    suspend operator fun invoke() {
        try {
            Repository.loadLot(lotId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
