/*
 * Reloads one chat by its id through the repository.
 */
package by.dramebex

import kotlinx.coroutines.CoroutineScope

internal class UpdateChatWork(
    private val chatId: Long,
) {
    lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        Repository.loadChat(chatId)
    }
}
