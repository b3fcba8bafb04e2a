/*
 * Shows one page of the messages list for the chat status stored in its arguments. screenState
 * drives error toasts, the refresh spinner and the content renderer, and items feed a list adapter
 * made on first delivery. Clicking a chat row opens that chat, and scrollToTop returns the list to
 * its first row.
 */
package by.dramebex.notifications.messages

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.dramebex.app.R
import by.dramebex.models.Chat
import by.dramebex.notifications.messages.chat.ChatMessagesFragment
import bz.cyleria.libs.ui.recycler.BaseListAdapter
import bz.cyleria.libs.ui.recycler.ListItem
import bz.cyleria.libs.ui.recycler.ListItemBinder
import callbacks.SearchCallback
import chats.ChatItemBinder
import chats.MessagesViewModel
import chats.chatStatus
import common.ViewIds
import feed.RecycledViewPoolOwner
import kotlinx.coroutines.android.awaitFrame
import states.ActiveStateRenderer
import states.DefaultStateRenderer
import states.StateRenderer
import utils.ArgsHolder
import utils.LazyValue
import utils.ViewModelFactory
import utils.bundleOf
import utils.getWithKey
import utils.launchInView
import utils.showToast
import utils.subscribe

class MessagesPageFragment : Fragment(R.layout.fragment_feed_page), SearchCallback {

    /**
     * Only the status "active" uses ActiveStateRenderer, and every other value falls back to
     * DefaultStateRenderer.
     */
    private val content: StateRenderer by lazy {
        if (requireArguments().chatStatus == "active") {
            ActiveStateRenderer()
        } else {
            DefaultStateRenderer()
        }
    }

    private val viewModel: MessagesViewModel by LazyValue {
        ArgsHolder().apply {
            args = requireArguments()
            key = requireArguments().chatStatus
        }.run {
            val provider = ViewModelProvider(requireActivity(), ViewModelFactory(id, args))

            // The provider belongs to the activity and the key is the status. Pages with different
            // statuses therefore get separate models, while a recreated page gets its earlier one
            // back.
            provider.getWithKey(MessagesViewModel::class.java, key)
        }
    }

    override fun scrollToTop() {
        val rvFeed = requireView().findViewById<RecyclerView>(ViewIds.rvFeed)
        val feedCount = rvFeed.adapter?.itemCount ?: 0

        if (feedCount > 0) {
            val manager = (rvFeed.layoutManager as LinearLayoutManager)
            // A result of -1 cancels the scroll entirely.
            val position = manager.g2().takeIf { it != -1 } ?: return

            // Below row 10, a plain smooth scroll is short enough. From position 40, for example,
            // the list first jumps to row 5 and then smooth-scrolls the remaining five rows.
            if (position < 10) {
                rvFeed.smoothScrollToPosition(0)
            } else {
                launchInView {
                    // Jump near the top first so the smooth scroll stays short
                    rvFeed.scrollToPosition(5)
                    // Waiting one frame lets the jump lay out, so the smooth scroll starts from
                    // row 5.
                    awaitFrame()
                    rvFeed.smoothScrollToPosition(0)
                }
            }
        }
    }

    private fun onListItemClick(item: ListItem, view: View) {
        val binder = item.type

        // Only chat rows open a screen, and any other item type just shows a toast.
        if (binder == ListItemBinder.typeOf(ChatItemBinder::class.java)) {
            val chat = item.data as Chat

            ChatMessagesFragment.start(view.context, chat.id, true)
        } else {
            showToast("FIXME")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = parentFragment
        val rvFeed = requireView().findViewById<RecyclerView>(ViewIds.rvFeed)

        // Using the parent's pool lets sibling pages reuse one another's view holders.
        if (parent is RecycledViewPoolOwner) {
            rvFeed.setRecycledViewPool(parent.sharedPool())
        }

        val srlFeed = requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlFeed).apply {
            setProgressBackgroundColorSchemeResource(R.color.swipe_refresh)
            setColorSchemeResources(R.color.colorAccent)
        }

        srlFeed.setOnRefreshListener { refreshFeed() }

        viewModel.screenState.subscribe(viewLifecycleOwner) { screen ->
            screen.error?.let {
                showToast(it)
                // Clearing the error marks it as shown, so a later delivery of the same state does
                // not toast it again.
                screen.error = null
            }

            srlFeed.isRefreshing = screen.isRefreshing

            content.render(
                requireView().findViewById<FrameLayout>(ViewIds.root),
                screen.contentState
            )
        }

        viewModel.items.subscribe(viewLifecycleOwner) { items ->
            val rvFeed = requireView().findViewById<RecyclerView>(ViewIds.rvFeed)

            // The adapter is created on the first delivery only, and later deliveries just submit
            // new items to it.
            if (rvFeed.adapter == null) {
                rvFeed.apply {
                    setHasFixedSize(true)

                    adapter = BaseListAdapter.create(::onListItemClick)
                }
            }

            (rvFeed.adapter as BaseListAdapter).submitItems(items)
        }
    }

    private fun refreshFeed() {
        // The spinner then follows screen.isRefreshing from the next state.
        viewModel.screenState.refresh()
    }

    companion object {
        /**
         * Both content and viewModel read the status stored here.
         */
        fun newInstance(chatStatus: String) = MessagesPageFragment().apply {
            arguments = bundleOf { this.chatStatus = chatStatus }
        }
    }
}
