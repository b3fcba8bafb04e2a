/*
 * Keeps a chat screen's item list current by merging the database's chat, lot and user with the
 * realtime chat state and message stream. Once the first chat row arrives it completes a deferred
 * that the lot and user flows wait on, so those two start only after the chat is known. The
 * combined state is debounced and turned into tagged rows: messages grouped by date, date headers,
 * a header item and an optional status banner. The view model also sends messages with analytics
 * counters and marks other people's unread messages as read.
 */
package by.dramebex.notifications.messages.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import by.dramebex.Repository
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.DateFormatter
import by.dramebex.database.AppDatabase
import by.dramebex.models.Chat
import by.dramebex.models.ChatMessage
import by.dramebex.models.ChatState
import by.dramebex.models.Lot
import by.dramebex.models.User
import by.dramebex.network.exceptionHandler
import by.dramebex.notifications.messages.chat.header.MessageViewHolder
import by.dramebex.realtime.Realtime
import by.dramebex.settings
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/** Server calls run off the main thread; a failed call is reported, not thrown. */
private val networkDispatcher = Dispatchers.IO + exceptionHandler

class ChatMessagesViewModel(private val chatId: Long) : ViewModel() {

    val stateLiveData = MutableLiveData<ChatState>()
    /**
     * Only the first chat completes this; later completions are ignored, so the lot and user ids
     * come from that first chat.
     */
    private val chatChannel = CompletableDeferred<Chat>()

    val sendingLiveData = MutableLiveData<Boolean>()
    val chatLiveData = MutableLiveData<Chat>()
    val lotLiveData = MutableLiveData<Lot>()
    val userLiveData = MutableLiveData<User>()

    /**
     * Both realtime channels are read once through consumeAsFlow and cancelled in onCleared.
     */
    private val stateChannel = Realtime.observeChatState(chatId)
    private val chatEventChannel = Realtime.observeMessages(chatId)
    val itemsLiveData = MutableLiveData<List<TaggedValue>>()

    /** Whether the last message batch came from the local cache (set by ChatMessagesCollector). */
    val complete = MutableLiveData<Boolean>()

    init {
        launchInViewModel(networkDispatcher) {
            // Only fetches the chat; the result reaches the screen through observeChat in
            // chatFlow.
            Repository.loadChat(chatId)
        }
    }

    private val stateFlow = stateChannel.consumeAsFlow().onEach {
        stateLiveData.value = it
    }
    /**
     * Emits nothing until the chat row exists in the database, and skips repeats of an equal chat.
     */
    private val chatFlow = AppDatabase.getInstance().dao().observeChat(chatId).asFlow().filterNotNull()
            .distinctUntilChanged().onEach {
                chatChannel.complete(it)
                chatLiveData.value = it
            }

    // Emits the lot cached in the chat first, then the database updates
    private val lotFlow = flow<Lot> {
        // Suspends until chatFlow has delivered its first chat.
        val chat = chatChannel.await()
        val lotId = chat.lot.id
        val emitFlow = AppDatabase.getInstance().dao().observeLot(lotId).asFlow()
                .distinctUntilChanged()
                .onStart { emit(chat.lot) }
                .onEach { lotLiveData.value = it }
        emitAll(emitFlow)
    }

    // Emits the user cached in the chat first, then the database updates
    private val userFlow = flow {
        val chat = chatChannel.await()
        val userId = chat.user.id
        val emitFlow = AppDatabase.getInstance().dao().observeUser(userId).asFlow()
                .distinctUntilChanged()
                .onStart { emit(chat.user) }
                .onEach { userLiveData.value = it }
        emitAll(emitFlow)
    }

    private val messagesFlow = object : Flow<List<ChatMessage>> {
        override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
            // ChatMessagesCollector turns realtime events into message lists for the collector.
            // Because the channel is consumed, this flow can be collected only once.
            chatEventChannel.consumeAsFlow().collect(ChatMessagesCollector(collector, this@ChatMessagesViewModel))
        }
    }

    init {
        launchInViewModel {
            // combine emits only after every source has emitted at least once. Each new chat or
            // lot builds a fresh ChatScreenState, and the later stages fill in its remaining
            // fields. debounce(250) publishes only a state followed by 250 ms with no newer one.
            chatFlow
                    .combine(lotFlow, { chat, lot ->
                        ChatScreenState(chat).also { it.lot = lot }
                    })
                    .combine(userFlow, { data, user ->
                        data.also { it.user = user }
                    })
                    .combine(stateFlow, { data, state ->
                        data.also { it.state = state }
                    })
                    .combine(messagesFlow, { data, messages ->
                        data.also { it.messages = messages }
                    })
                    .debounce(250)
                    .collect {
                        publishItems(it)
                    }
        }
    }

    private fun publishItems(state: ChatScreenState) {
        val items = buildItems(state)
        itemsLiveData.value = items
    }

    private fun buildItems(state: ChatScreenState): MutableList<TaggedValue> {
        val result = mutableListOf<TaggedValue>()
        val dateMessagesList = mutableMapOf<String, MutableList<ChatMessage>>()

        state.messages.forEach { message ->
            val date = DateFormatter.formatDate(message.createdAt * 1000L)
            dateMessagesList.getOrPut(date) { mutableListOf() }.add(message)
        }

        // mutableMapOf keeps insertion order, so date groups follow each date's first appearance
        // and each group's date header comes after its messages. Header id example: a hash of -1
        // gives 4294967295 unsigned, so the id is -4294967295. A hash of 5 gives -5.
        dateMessagesList.keys.forEach { date ->
            val messages = dateMessagesList.getValue(date)
            result += messages.map { message ->
                when {
                    // Tag 3 is for other senders' messages and carries the chat user. Tag 4 is for
                    // the current user's own messages.
                    message.sender != settings.userId -> TaggedValue(3, MessageViewHolder.UserMessage(state.user, message), message.id)
                    else -> TaggedValue(4, message, message.id)
                }
            }
            // Date header id: the negated unsigned hash of the date
            result += TaggedValue(2, date, -date.hashCode().toUInt().toLong())
        }

        // Tag 1 is the header item, always last, with id 0.
        result += TaggedValue(1, state, 0L)

        // Any status other than "active" puts a tag 5 banner with id -2 at the front.
        if (state.state.status != "active") {
            result.add(0, TaggedValue(5, state, -2L))
        }
        return result
    }

    override fun onCleared() {
        super.onCleared()
        stateChannel.cancel()
        chatEventChannel.cancel()
    }

    suspend fun sendMessage(message: String) {
        // Only spaces and newlines at either end are trimmed; tabs and inner whitespace stay.
        val text = message.trim { it == ' ' || it == '\n' }
        // True until the user has a message of their own here, so each chat counts once as written.
        val isWriter = itemsLiveData.value?.any { it.index == 4 } != true
        // isWriter is read before sending, so the new message cannot count itself. With no items
        // published yet it is true.
        Repository.sendMessage(chatId, text)
        Analytics.logEvent("Chat message sent")
        Analytics.increment("num_message_sent")
        if (isWriter) Analytics.increment("num_chat_writer")
    }

    fun markAsRead(items: List<TaggedValue>) {
        launchInViewModel {
            val messages = items.mapNotNull {
                // Only tag 3 rows are checked; the cast holds because buildItems always wraps
                // those in UserMessage.
                if (it.index == 3) {
                    val userMessage = it.value as MessageViewHolder.UserMessage
                    if (userMessage.message.read) null else userMessage.message.documentId
                } else null
            }

            // Skips both server calls when no other sender's message is unread.
            if (messages.isNotEmpty()) {
                Realtime.markMessagesRead(chatId, messages)
                Repository.loadLotUpdate(chatId)
            }
        }
    }
}
