package by.dramebex

import kotlinx.coroutines.CoroutineScope

@DebugMetadata(c = "by.dramebex.Repository\$updateChatAsync\$1", f = "Repository.kt", l = [532], m = "invokeSuspend")
internal class UpdateChatWork(
    private val chatId: Long,
) {
    /**
     * Never read here; invokeSuspend only suspends until loadChat(chatId) returns.
     */
    lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        Repository.loadChat(chatId)
    }
}
