/*
 * Delegates refreshing the lot with the stored id to Repository.updateLot.
 */
package by.dramebex

class LotUpdateCoroutine(private val lotId: Long) {
    suspend fun invokeSuspend() {
        Repository.updateLot(lotId)
    }
}
