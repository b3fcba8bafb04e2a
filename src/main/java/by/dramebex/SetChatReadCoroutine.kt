/*
 * Marks a chat read; on any exception, it logs the error and passes the chat id to
 * ChatReadWork.enqueue.
 */
package by.dramebex

import by.dramebex.network.work.ChatReadWork

suspend fun setChatReadCoroutine(chatId: Long) {
    try {
        Repository.setChatReadSuspend(chatId)
    } catch (e: Exception) {
        e.printStackTrace()
        ChatReadWork.enqueue(chatId)
    }
}
