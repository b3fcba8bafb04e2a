/*
 * Builds the grouped chat list for a messages screen from three status sections: active, cancelled
 * and finished. Each section's chats come from its own database observer, and every change feeds a
 * delayed rebuild that flattens headers, chats and a per-section progress row into tagged items,
 * then publishes them with a DiffUtil result. Expanding a group, or binding its progress row, asks
 * Repository.loadChatCount for the next page, and the list is rebuilt again when that finishes.
 * Push messages are passed to Repository.updateChatAsync.
 */
package by.dramebex.notifications.messages

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import by.dramebex.analytics.getErrorMessage
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.fcm.PushHandler
import by.dramebex.ui.GroupViewHolder.GroupItem
import by.dramebex.ui.DefaultColorPair
import by.dramebex.ui.progress.LoadingLiveData
import by.dramebex.ui.progress.ProgressViewHolder
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import by.dramebex.Repository
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay

class MessagesViewModel : ViewModel() {

    private val activeSection = ChatListModel(
        "active",
        GroupItem(getString2(R.string.chat_header_title), DefaultColorPair(), 0, true),
        ProgressViewHolder.State(null, false, 0, false, ::bind)
    )
    private val cancelledSection = ChatListModel(
        "cancel",
        GroupItem(getString2(R.string.group_last_canceled), DefaultColorPair(), 0, false),
        ProgressViewHolder.State(null, false, 0, false, ::bind)
    )
    private val finishedSection = ChatListModel(
        "finish",
        GroupItem(getString2(R.string.group_last_finished), DefaultColorPair(), 0, false),
        ProgressViewHolder.State(null, false, 0, false, ::bind)
    )

    /**
     * The order of this array is the order of the sections in the list, and bind and onGroupClick
     * look sections up in it by identity.
     */
    private val sections = arrayOf(activeSection, cancelledSection, finishedSection)

    private val groupItems: LoadingLiveData = MessagesLoadingLiveData(sections, viewModelScope)

    private val state = MediatorLiveData<ChatItemList>()

    init {
        sections.forEach { section ->
            state.addSource(AppDatabase.getInstance().dao().observeChats("CHATS_${section.chatStatus}")) {
                section.chats = it
                updateItems()
            }
        }

        state.addSource(groupItems) {
            // The list is rebuilt only when the loading data reports no error and shows content.
            if (it.message == null && it.isShowContent)
                updateItems()
        }

        launchInViewModel {
            // A new message refreshes that chat's row.
            PushHandler.newChatMessageChannel.openSubscription().consumeEach {
                Repository.updateChatAsync(it)
            }
        }
    }


    private fun buildItems(): List<TaggedValue> {
        val list = mutableListOf<TaggedValue>()
        // A section is hidden while it has no chats and its count is still zero.
        val visibleSections = sections.filter { it.chats.isNullOrEmpty().not() || it.data.count > 0 }
        for (section in visibleSections) {
            val chats = section.chats!!
            // The count is taken from the first non-empty load and then kept.
            if (section.data.count == 0)
                section.data.count = chats.size
            list.add(section.dataItem)
            if (section.data.isExpanded) {
                // Only chats whose status matches the section are listed, with view type 1 and the
                // chat id as the key.
                list.addAll(chats.filter { it.status == section.chatStatus }.map { TaggedValue(1, it, it.id) })
                list.add(section.stateItem)
            }
        }
        return list
    }

    private var loadJob: Job? = null
    private fun updateItems() {
        // No list is built until every section has had its first database emission.
        if (sections.any { it.chats == null })
            return
        // Cancelling the pending job means that, of several calls within 200 ms, only the last one
        // publishes.
        loadJob?.cancel()
        loadJob = launchInViewModel {
            // debounce bursts of source updates
            delay(200)
            val list = buildItems()
            val currentList = state.value?.items?.toTypedArray() ?: emptyArray()
            val newList = list.toTypedArray()
            // The first time, the old list is empty, so every item counts as inserted.
            val diff = DiffUtil.calculateDiff(MessagesDiffCallback(currentList, newList))
            state.value = ChatItemList(list, diff)
        }
    }

    fun getGroupItems(): LoadingLiveData = groupItems

    fun getState(): MediatorLiveData<ChatItemList> = state

    private fun bind(state: ProgressViewHolder.State) {
        // The progress row starts a load only when it is idle, has no error and has not reached
        // the end.
        if (state.loading || state.message != null || state.indeterminate)
            return
        val section = sections.find { it.state === state }!!
        loadGroupChats(section)
    }

    private fun loadGroupChats(section: ChatListModel) {
        val requestState = section.state
        requestState.loading = true
        // The same items are published again without a diff, so the progress row is drawn in its
        // loading state.
        state.value = ChatItemList(state.value!!.items)
        launchInViewModel {
            try {
                // This requests page progress + 1. For example, at progress 2 it asks for page 3;
                // if that returns 12, progress becomes 3 and indeterminate becomes true, because
                // 12 is below 20, so no further loads start.
                val result = Repository.loadChatCount(section.chatStatus, requestState.progress + 1)
                requestState.progress += 1
                requestState.indeterminate = result < 20
            } catch (ex: Exception) {
                ex.printStackTrace()
                // On failure, progress stays the same and the stored message blocks later loads.
                requestState.message = ex.getErrorMessage()
            }
            requestState.loading = false
            updateItems()
        }
    }

    fun onGroupClick(data: GroupItem) {
        data.isExpanded = !data.isExpanded
        updateItems()
        if (data.isExpanded) {
            val section = sections.find { it.data === data }!!
            val currentState = section.state
            // Only expanding a group loads, and it uses the same guards as bind.
            if (currentState.loading || currentState.message != null || currentState.indeterminate)
                return
            loadGroupChats(section)
        }
    }


}
