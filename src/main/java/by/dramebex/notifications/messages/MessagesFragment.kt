/*
 * Shows the chat list from MessagesViewModel through two LiveData streams. The first carries the
 * loading status and one-off messages, and drives the refresh spinner and toasts. The second
 * carries the ready rows with their diff callback for the adapter. Clicks are routed by row tag:
 * chat rows open the chat screen and group headers go back to the view model. The adapter is
 * attached on the first list state and detached when the view is destroyed.
 */
package by.dramebex.notifications.messages

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import by.dramebex.analytics.setDiffItems
import by.dramebex.app.R
import by.dramebex.models.Chat
import by.dramebex.notifications.messages.chat.ChatMessagesFragment
import by.dramebex.ui.GroupViewHolder.GroupItem
import by.dramebex.ui.Selectable
import by.dramebex.ui.empty.EmptyMessagesItem
import bz.cyleria.libs.showToast
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import bz.cyleria.libs.updatePadding
import kotlinx.android.synthetic.main.common_refresh_list.*

/**
 * The chat list: active, cancelled and finished chats in collapsible groups, each group loading
 * more on reaching its end. A chat opens the chat screen.
 */
class MessagesFragment : Fragment(R.layout.common_refresh_list), ListAdapter.OnItemClickListener {

    private val viewModel by lazy { ViewModelProvider(this).get(MessagesViewModel::class.java) }
    private val adapter by lazy { ChatsAdapter(this) }
    private val emptyView by lazy { EmptyMessagesItem() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a fresh start triggers the first load. After recreation the retained view model
        // still holds its data, so nothing is reloaded.
        if (savedInstanceState == null) {
            viewModel.getGroupItems().reset()
        }
        (activity as? Selectable)?.let {
            // Inside a Selectable activity, the value returned by getSelectedIndex is added to the
            // list's existing bottom padding.
            recyclerView.updatePadding(bottom = recyclerView.paddingBottom + it.getSelectedIndex())
        }
        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        refreshLayout.setOnRefreshListener { viewModel.getGroupItems().reset() }

        viewModel.getGroupItems().observe(viewLifecycleOwner) {
            it ?: return@observe
            it.message?.let { message ->
                showToast(message)
                // Cleared so a redelivered state does not toast again.
                it.message = null
            }
            refreshLayout.isRefreshing = it.isReloading
        }
        viewModel.getState().observe(viewLifecycleOwner) {
            it ?: return@observe
            if (recyclerView.adapter == null) {
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = adapter
            }
            adapter.setDiffItems(it.items, it.callback)
            // The empty placeholder is toggled on the fragment's root view, shown exactly when the
            // new row list has no items.
            emptyView.setVisible(requireView() as ViewGroup, it.items.isEmpty())
        }
    }

    override fun onItemClick(item: TaggedValue, view: View) {
        when (item.index) {
            1 -> ChatMessagesFragment.start(view.context, (item.value as Chat).id, false)
            2 -> viewModel.onGroupClick(item.value as GroupItem)
        }
    }

    override fun onDestroyView() {
        // Clearing the adapter when the view is destroyed drops the RecyclerView's link to it,
        // because the lazy adapter field lives as long as the fragment does.
        recyclerView.adapter = null
        super.onDestroyView()
    }
}
