/*
 * Runs one chat screen from ChatMessagesViewModel, built for the chat id read from the arguments.
 * Observers fill the message list and mark shown items read. They also fill the toolbar from the
 * lot and the other user, create the quick-reply strip once the lot is known, and show the send
 * area according to the chat status. Every send goes through send(), which raises sendingLiveData
 * so the button stays disabled until the coroutine ends. The companion tracks the chat currently
 * in the foreground and builds the intent that hosts this fragment in GeneralFragmentActivity.
 */
package by.dramebex.notifications.messages.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.popToNavigationPoint
import by.dramebex.app.R
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.withAppDatabase
import by.dramebex.feed.update.isOwnLot
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.network.exceptionHandler
import by.dramebex.notifications.messages.chat.header.ChatAdapter
import by.dramebex.notifications.messages.chat.header.MessageViewHolder
import by.dramebex.notifications.messages.chat.shortanswer.ShortAnswerChatView
import by.dramebex.profile.AnotherProfileActivity
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.onTextChanged
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * One chat: live messages with day headers, the other user's card on top, sending by text or by
 * quick reply, the chat menu, and the deal result with a review button once the chat has ended.
 */
class ChatMessagesFragment : Fragment(R.layout.fragment_chat_messages), ListAdapter.OnItemClickListener {

    /**
     * Read on first use from the arguments written by createIntent. The same id keys the view
     * model, the stored quick-reply set and the foreground-chat tracking.
     */
    private val chatId by lazy { ChatArgs.getChatId(requireArguments()) }
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(chatId, null)).get(ChatMessagesViewModel::class.java)
    }
    private val adapter by lazy { ChatAdapter(this) }
    /**
     * Created at most once per view, when the first lot arrives, and dropped in onDestroyView so
     * that a new view builds a fresh one.
     */
    private var shortAnswers: ShortAnswerChatView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messages = view.findViewById<RecyclerView>(R.id.messages)
        val message = view.findViewById<EditText>(R.id.message)
        val send = view.findViewById<ImageButton>(R.id.btnSend)
        val menu = view.findViewById<ImageButton>(R.id.toolbarMenu)

        view.findViewById<ImageButton>(R.id.toolbarBtn).setOnClickListener { close() }
        view.findViewById<TextView>(R.id.toolbarTitle).setOnClickListener {
            viewModel.lotLiveData.value?.let { lot -> LotDetailActivity.start(it.context, lot.id) }
        }
        // Hidden until the lot arrives, because the menu click does nothing without a lot.
        menu.setVisibleBy(false)
        menu.setOnClickListener {
            val lot = viewModel.lotLiveData.value ?: return@setOnClickListener
            // The menu's owner actions apply only while the deal is on.
            ChatMenu.showChatMenu(this, lot, chatId, viewModel.stateLiveData.value?.status == "active")
        }

        messages.adapter = adapter
        viewModel.itemsLiveData.observe(viewLifecycleOwner) { items ->
            items ?: return@observe
            adapter.items = items
            // Each new item list is passed on to be marked read, including messages that arrive
            // while the screen is open.
            viewModel.markAsRead(items)
        }
        viewModel.lotLiveData.observe(viewLifecycleOwner) { lot ->
            lot ?: return@observe
            view.findViewById<TextView>(R.id.toolbarTitle).text = lot.description
            menu.setVisibleBy(true)
            if (shortAnswers == null) {
                // The winner gets the winner's replies, the giver the giver's.
                shortAnswers = ShortAnswerChatView(
                    viewLifecycleOwner, !lot.isOwnLot, chatId,
                    view.findViewById(R.id.answersRecyclerView)
                ) { answer -> send(answer.text, answer.id) }
            }
        }
        viewModel.userLiveData.observe(viewLifecycleOwner) { user ->
            view.findViewById<TextView>(R.id.toolbarInfo).text = user?.username
        }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            // Messages can be written only while the chat is active.
            view.findViewById<View>(R.id.sendMessageContainer).setVisibleBy(state?.status == "active")
        }
        viewModel.sendingLiveData.observe(viewLifecycleOwner) {
            // Re-evaluated when sending ends, so text typed during the send can enable the button
            // again.
            send.isEnabled = it != true && message.text.isNotBlank()
        }

        send.isEnabled = false
        // Both checks are needed in both listeners. Typing must not enable the button during a
        // send, and the end of a send must not enable it for an empty field.
        message.onTextChanged { send.isEnabled = viewModel.sendingLiveData.value != true && it.isNotBlank() }
        send.setOnClickListener {
            send(message.text.toString(), null)
            message.setText("")
        }
    }

    /** Sends a message; a quick reply is remembered as used in this chat so it is not offered again. */
    private fun send(text: String, answerId: Long?) {
        // Set synchronously before the launch, so the button is disabled at once, even before the
        // coroutine starts.
        viewModel.sendingLiveData.value = true
        launchInFragment(exceptionHandler = exceptionHandler) {
            viewModel.sendMessage(text)
            if (answerId != null) {
                // Recorded only after sendMessage returns. If it throws, the block stops before
                // this line and the reply stays on offer.
                withAppDatabase { insertSetObjects(SetObjects.create("SHORT_ANSWERS_$chatId", answerId)) }
            }
        }.invokeOnCompletion {
            // Runs on success, failure or cancellation alike. postValue is used because the
            // completion callback may run off the main thread.
            viewModel.sendingLiveData.postValue(false)
        }
    }

    override fun onItemClick(item: TaggedValue, view: View) {
        // Tag 1 rows hold a ChatScreenState and tag 3 rows hold a UserMessage. Both open that
        // user's profile; rows with other tags do nothing.
        val userId = when (item.index) {
            1 -> (item.value as ChatScreenState).user.id
            3 -> (item.value as MessageViewHolder.UserMessage).user.id
            else -> return
        }
        AnotherProfileActivity.start(view.context, userId)
    }

    override fun onResume() {
        super.onResume()
        // Pushes for this chat are not shown while it is on screen.
        currentChatId = chatId
    }

    override fun onPause() {
        super.onPause()
        // Cleared only while it still names this chat, so a value set by another chat screen is
        // left alone.
        if (currentChatId == chatId) currentChatId = 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        shortAnswers = null
    }

    private fun close() {
        val activity = activity ?: return
        // With the flag from createIntent set, the back stack is first unwound to the navigation
        // point. The activity finishes in either case.
        if (ChatArgs.getWithNavigationPoint(requireArguments())) activity.popToNavigationPoint()
        activity.finish()
    }

    companion object {
        /**
         * Static state shared by every instance, so only the most recently resumed chat screen is
         * tracked.
         */
        private var currentChatId = 0L

        /** The id of the chat on screen, 0 when none. */
        fun getCurrentChatId(): Long = currentChatId

        fun createIntent(context: Context, chatId: Long, withNavigationPoint: Boolean = false): Intent {
            val args = Bundle().apply {
                ChatArgs.setChatId(this, chatId)
                ChatArgs.setWithNavigationPoint(this, withNavigationPoint)
            }
            return GeneralFragmentActivity.newIntent(
                context, ChatMessagesFragment::class.java, null, args, theme = R.style.AppTheme_NoActionBar
            )
        }

        fun start(context: Context, chatId: Long, withNavigationPoint: Boolean) {
            context.startActivity(createIntent(context, chatId, withNavigationPoint))
        }
    }
}
