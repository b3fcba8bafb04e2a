/*
 * Launches one child coroutine per chat name, each fetching that name's chats into the caller's
 * lists, plus one coroutine that stores chat counts in the shared reference.
 */
package by.dramebex

import by.dramebex.database.entity.SetObjects
import by.dramebex.models.Chat
import by.dramebex.network.Services
import by.dramebex.network.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

fun CoroutineScope.loadChatsCoroutine(
    chatNames: List<String>,
    chatList: ArrayList<Chat>,
    setObjects: ArrayList<SetObjects>,
    statuses: Ref.ObjectRef<Map<String, Number>>
): Job {
    for (chatName in chatNames) {
        launch {
            val chats = Services.INSTANCE.mainService.getChats(chatName, 0).await()

            // One lock on chatList guards both lists, so each name's set entries and chats are
            // appended together.
            synchronized(chatList) {
                setObjects.addAll(chats.map { SetObjects.create("CHATS_$chatName", it.id) })
                chatList.addAll(chats)
            }
        }
    }

    // Only the counts job is returned; the per-name jobs are not tracked here.
    return launch {
        statuses.element = Services.INSTANCE.mainService.getChatCount().await()
    }
}
