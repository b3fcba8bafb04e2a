/*
 * Saves a batch of chats under a category, along with each chat's membership record and its users.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Chat

/**
 * [AppDao.deleteSetObjects]
 * [AppDao.replaceSetObjects]
 * [AppDao.insertChats]
 * [AppDao.insertUserSet]
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun AppDao.loadChatsAction(clean: Boolean, category: String, chats: Array<out Chat>) {
    if (clean) deleteSetObjects(category)
    val set = chats.map { SetObjects.create(category, it.id) }
    putSetObjects(set)
    insertChats(*chats.map { it.toEntity() }.toTypedArray())
    // toSet removes duplicates, so a user who appears in several chats is saved once.
    putUsers(chats.flatMap(Repository::getChatUsers).toSet())
}
