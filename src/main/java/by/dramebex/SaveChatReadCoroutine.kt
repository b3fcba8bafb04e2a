/*
 * Stores one chat, then its lot, then its users, as three separate DAO inserts.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Chat

suspend fun saveChatReadCoroutine(database: AppDao, chat: Chat) {
    database.insertChats(chat.toEntity())
    database.insertLots(chat.lot.toEntity())
    database.insertUserSet(Repository.getChatUsers(chat))
}
