/*
 * Refreshes a stored chat with the user's own outgoing message and saves it again.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Chat
import by.dramebex.models.ChatMessage

/**
 * [AppDao.getChat]
 * [AppDao.insertChats]
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun AppDao.addMyMessageToChat(id: Long, message: ChatMessage) {
    val chat = getChat(id)?.apply {
        updatedAt = message.createdAt
        this.message = message
        // The user's own message leaves nothing unread, so the count resets.
        unreadMessages = 0
    }
    chat ?: return
    insertChats(chat.toEntity())
}
