/*
 * Persists a loaded batch of chats: it replaces each named CHATS_ set, clears sets whose count is
 * zero, then writes chats, lots and deduplicated users. statuses must already hold the counts.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Chat
import kotlin.jvm.internal.Ref

suspend fun saveChatsCoroutine(
    database: AppDao,
    chatNames: List<String>,
    setObjects: List<SetObjects>,
    statuses: Ref.ObjectRef<Map<String, Number>>,
    chats: List<Chat>
) {
    // Deleting first means the new set entries replace each name's previous set instead of adding
    // to it.
    for (chatName in chatNames) database.deleteSetObjects("CHATS_$chatName")
    database.putSetObjects(setObjects)

    // Chat sets whose status is zero are cleared
    statuses.element!!.forEach { (k, v) ->
        if (v.toInt() == 0) {
            database.deleteSetObjects("CHATS_$k")
        }
    }

    database.insertChats(*chats.map { it.toEntity() }.toTypedArray())
    database.putLots(chats.map { it.lot.toEntity() })
    database.putUsers(chats.flatMap { Repository.getChatUsers(it) }.toSet())
}
