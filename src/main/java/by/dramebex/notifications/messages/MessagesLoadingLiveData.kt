package by.dramebex.notifications.messages

import by.dramebex.Repository
import by.dramebex.ui.progress.LoadingLiveData
import kotlinx.coroutines.CoroutineScope

/** Loads the first page of every chat group; later pages load per group in MessagesViewModel. */
class MessagesLoadingLiveData(
    private val sections: Array<ChatListModel>,
    coroutineScope: CoroutineScope
) : LoadingLiveData(coroutineScope) {

    override suspend fun loadData(delay: Long): LoadingState {
        Repository.loadChats(sections.map { it.chatStatus })
        return LoadingState(isShowContent = true)
    }
}
