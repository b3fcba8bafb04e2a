/*
 * Stores one loaded chat in the database: first the users Repository.getChatUsers finds in it,
 * then the chat, then its lot.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Chat

/**
 * [AppDao.insertUserSet]
 * [AppDao.insertChats]
 * [AppDao.insertLots]
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun AppDao.loadChatAction(chat: Chat) {
    putUsers(Repository.getChatUsers(chat))
    insertChats(chat.toEntity())
    insertLots(chat.lot.toEntity())
}
