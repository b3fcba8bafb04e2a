/*
 * Shows a chat's quick replies in a RecyclerView and lets the user send, add and delete them. The
 * init block merges two sources through a MediatorLiveData: the user's saved answers from
 * settings, and the ids recorded in the database under this chat's key or the shared default key.
 * Each change from either source schedules a debounced rebuild on a coroutine. The rebuilt list is
 * posted to itemsLiveData, whose lifecycle-bound observer attaches the adapter on the first list
 * and then swaps its items. Clicks either hand a reply to answerListener or open a dialog that
 * stores a new answer in settings, while long clicks confirm and delete one.
 */
package by.dramebex.notifications.messages.chat.shortanswer

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import bz.cyleria.libs.getString2
import bz.cyleria.libs.onTextChanged2
import androidx.appcompat.app.AlertDialog
import bz.cyleria.libs.showKeyboard
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import by.dramebex.ViewIds
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.withAppDatabase
import by.dramebex.settings
import by.dramebex.ui.showDeleteDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShortAnswerChatView(
    private val lifecycleOwner: LifecycleOwner,
    private val useDefaultAnswers: Boolean,
    private val chatId: Long,
    val recycler: RecyclerView,
    val answerListener: (QuickReply) -> Unit
) {

    /**
     * Per-chat database key; for chat id 42 it is SHORT_ANSWERS_42, and it is observed together
     * with the shared default key.
     */
    private val cacheKey = "SHORT_ANSWERS_$chatId"

    /**
     * The reply is read from the view's tag, so every item view must carry a TaggedValue that
     * wraps a QuickReply; returning true consumes the long press.
     */
    private val itemLongClickListener = View.OnLongClickListener { v ->
        val answer = (v.tag as TaggedValue).value as QuickReply

        val context = v.context
        context.showDeleteDialog(getString2(R.string.remove_from_answers), answer.text) {
            deleteAnswer(answer)
        }

        return@OnLongClickListener true
    }

    private val itemClickListener: ListAdapter.OnItemClickListener = object : ListAdapter.OnItemClickListener
    {
        override fun onItemClick(item: TaggedValue, view: View)
        {
            // Indexes 0, 1 and 4 send the reply at once, 2 opens an empty dialog for a new answer,
            // 3 opens the dialog seeded with that reply as a template, and any other index is
            // ignored.
            when (item.index) {
                0 ->            answerListener(item.value as QuickReply)
                1 ->            answerListener(item.value as QuickReply)
                2 ->            showAnswerDialog(view.context, null)
                3 ->            showAnswerDialog(view.context, item.value as QuickReply)
                4 ->            answerListener(item.value as QuickReply)
            }
        }
    }

    /**
     * Created on first use by the observer below, so the recycler has no adapter until the first
     * list arrives.
     */
    private val adapterLazy = lazy { QuickReplyAdapter(itemClickListener, itemLongClickListener) }

    private val adapter by adapterLazy
    val itemsLiveData = MediatorLiveData<List<TaggedValue>>()

    init
    {
        /** Setup items LiveData  */
        /** Don't show already sent answers */
        val defaultQuickReplies = if (useDefaultAnswers)
            QuickReplies.getLotWinnerReplies()  else  QuickReplies.getLotOwnerReplies()
        // Both stay null until their LiveData source first emits; loadItems reads whatever values
        // were captured last.
        var userQuickReplies: Array<QuickReply>? = null
        var usedQuickRepliesIds: LongArray? = null

        /** Additional item to add button to open dialog for user's quick replies */
        val addCustomAnswersTaggedValue = TaggedValue(QuickReply.getDefault().type, QuickReply.getDefault(), QuickReply.getDefault().id)

        /**
         * Rebuild the items whenever the user's answers or the used answer ids change
         */
        var itemsJob: Job? = null
        fun loadItems()
        {
            // Cancelling the previous job during its 100 ms delay means a burst of updates, such
            // as both sources emitting at startup, produces one rebuild.
            itemsJob?.cancel()
            itemsJob = GlobalScope.launch {
                /** Debounce: a newer call cancels this job during the delay */
                delay(100)

                /**
                 * Assemble items list for adapter from 3 sources:
                 * 1) Default answers that are not used yet
                 * 2) User's own answers that are not used yet
                 * 3) The item that opens the custom answer dialog
                 */
                val items = arrayListOf<TaggedValue>()

                var toRemove = defaultQuickReplies
                    .mapNotNull {
                        when (it.type) {
                            // Comparing with false also drops the reply while the used ids are
                            // still null, so only the add item is listed until the database emits.
                            0, 4 -> if (usedQuickRepliesIds?.contains(it.id) == false) it else null
                            3 -> {
                                // A type 3 template is replaced by the user's answer whose delay
                                // holds the template's id. For example, template id 7 and a user
                                // answer with delay 7 show the user's text, and whichever one is
                                // listed must itself be unused.
                                val imgTemplate = userQuickReplies?.find { userIt -> userIt.delay == it.id }
                                    ?: it

                                if (usedQuickRepliesIds?.contains(imgTemplate.id) == false) imgTemplate else null
                            } else -> null
                        }
                    }
                    .toMutableList()


                // User answers with delay 0 are standalone answers, not template edits; the unused
                // ones follow the defaults.
                userQuickReplies?.filter { it.delay == 0L && usedQuickRepliesIds?.contains(it.id) == false }
                    ?.run(toRemove::addAll)


                items.addAll(
                    toRemove
                        .map { TaggedValue(it.type, it, it.id) }
                )
                // The add item always comes last, even when every other reply is filtered out.
                items.add(addCustomAnswersTaggedValue)

                // postValue is used because the coroutine runs off the main thread.
                itemsLiveData.postValue(items)
            }
        }

        itemsLiveData.addSource(settings.answersData) { newAnswers ->
            userQuickReplies = newAnswers
            loadItems()
        }
        val chatCacheKeys = listOf(cacheKey, "SHORT_ANSWERS_DEFAULT")
        itemsLiveData.addSource(AppDatabase.getInstance().dao().observeLotIds(chatCacheKeys)) { lotIds ->
            usedQuickRepliesIds = lotIds
            loadItems()
        }

        itemsLiveData.observe(lifecycleOwner, object : Observer<List<TaggedValue>> {
            override fun onChanged(value: List<TaggedValue>?)
            {
                if (value == null)
                    return

                if (recycler.adapter == null) {
                    recycler.adapter = adapter
                }
                adapter.items = value
            }
        })
    }

    /**
     * The positive button gets a null listener here and its real listener after show. This keeps
     * the dialog open on invalid input, and it is dismissed only after a non-blank answer is
     * saved.
     */
    private fun showAnswerDialog(context: Context, initialValue: QuickReply?)
    {
        /** Open answer dialog */
        val dialog = AlertDialog.Builder(context)
            .setView(R.layout.dialog_custom_answer)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.done, null)
            .show()

        /** Show keyboard */
        val editText = dialog.findViewById<EditText>(ViewIds.dialogEditText)!!
        editText.showKeyboard()

        /** Disable "Add" button until there is input */
        val addButton = dialog.findViewById<View>(android.R.id.button1)!!
        addButton.isEnabled = false

        /** Listen for click */
        addButton.setOnClickListener {

            // Only spaces and newlines are trimmed; the blank check below still rejects input made
            // only of tabs or other whitespace.
            val newQuickReplyText = editText.text?.toString()?.trim(' ', '\n') ?: return@setOnClickListener
            if (!newQuickReplyText.isNotBlank())
                return@setOnClickListener

            // The current time in milliseconds serves as the new answer's id.
            val newQuickReplyId = System.currentTimeMillis()
            var imgResourceName: String? = null
            var delay = 0L

            // Editing a template links the new answer to it through delay and derives its
            // placeholder, so placeholder greet becomes greet_text. The link is what lets
            // loadItems swap the template for the user's text.
            if (initialValue != null)
            {
                imgResourceName = "${initialValue.placeholder}_text"
                delay = initialValue.id
            }

            val newQuickReply = QuickReply(newQuickReplyId, newQuickReplyText, 1, imgResourceName, null, delay)
            settings.answers = (settings.answers ?: emptyArray()) + newQuickReply
            dialog.dismiss()

            val eventText = newQuickReply.placeholder ?: newQuickReply.text.take(10)
            Analytics.logEvent("Hot Message Added",
                mapOf("text" to eventText))

            // A template edit is sent right away; a brand-new answer is only saved.
            if (initialValue != null)
            {
                answerListener(newQuickReply)
            }
        }

        /** Enable the button only while the input isn't blank */
        editText.onTextChanged2 { text -> addButton.isEnabled = !text.isBlank() }
    }

    private fun deleteAnswer(quickReply: QuickReply)
    {
        val eventText = quickReply.placeholder ?: quickReply.text.take(10)
        Analytics.logEvent("Hot Message Deleted",
            mapOf("text" to eventText))

        /** Type 1 is the user's own answer; other answers are hidden via the database */
        if (quickReply.type != 1)
        {
            // Answers that are not type 1 are hidden by recording their id under the shared
            // default key, which every view of this class observes as used.
            GlobalScope.launch {
                withAppDatabase {
                    insertSetObjects(SetObjects.create("SHORT_ANSWERS_DEFAULT", quickReply.id))
                }
            }
        }
        else
        {
            // Own answers are removed from the settings array by id; if no answers are stored, the
            // value stays null.
            settings.answers = settings.answers
                ?.filter { it.id != quickReply.id }
                ?.toTypedArray()
        }
    }
}
