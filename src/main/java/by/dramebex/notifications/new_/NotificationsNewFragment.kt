/*
 * Shows the paged notification list with pull-to-refresh. The view model comes from a provider
 * scoped to the activity and built from ArgsHolder's id, arguments and key. onViewCreated wires
 * everything in order: it may refresh, marks unread items read and sets insets and the shared
 * pool. It then watches the pager state for messages, the refresh spinner, the placeholder and the
 * scroll state, and watches the items, attaching the adapter on their first emission. A tap on a
 * row opens that notification's action link, and scrollToTop returns the list to position 0.
 */
package by.dramebex.notifications.new_

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.dramebex.app.R
import by.dramebex.ui.BottomInsetHost
import common.ArgsHolder
import common.SavedArgs
import common.ViewModelDelegate
import common.dpToPx
import common.obtainViewModel
import common.observeValues
import common.showMessage
import common.updatePaddings
import common.viewLifecycleScope
import core.UserSession
import core.ViewIds
import host.RecycledViewPoolOwner
import kotlinx.coroutines.android.awaitFrame
import listing.ListStateHelper
import listing.VisibleItemsTracker
import navigation.SearchCallback
import presenters.NotificationsPresenter
import presenters.NotificationsPresenterImpl
import recycler.BaseListAdapter
import recycler.ListItem
import routing.LinkOpener
import routing.ListConfigs
import state.UserData
import viewmodels.NotificationsViewModel

class NotificationsNewFragment : Fragment(R.layout.common_refresh_list), SearchCallback {
  private val viewModel: NotificationsViewModel by ViewModelDelegate {
    val argsHolder = ArgsHolder()
    val activity = requireActivity()
    val id = argsHolder.id()
    val arguments = argsHolder.arguments()
    val key = argsHolder.key()
    obtainViewModel(
      ViewModelProvider(
        activity,
        SavedArgs(id, arguments)
      ),
      NotificationsViewModel::class.java,
      key
    )
  }
  private val presenter: NotificationsPresenter by lazy { NotificationsPresenterImpl() }
  /**
   * Cleared in onDestroyView, so views from a destroyed layout are never returned after the view
   * is recreated.
   */
  private val viewCache = mutableMapOf<Int, View>()

  @Suppress("UNCHECKED_CAST")
  fun <T : View> findCachedView(
    id: Int
  ): T = (viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }) as T

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // A fresh start always refreshes. A restore refreshes only if the needsRefresh flag is true,
    // otherwise it keeps the pager's existing data.
    if (savedInstanceState == null || UserData.needsRefresh().value == true) viewModel.pager().refresh()
    (UserData.unreadCount().value ?: 0).takeIf { it > 0 }?.let {
      UserSession.current().markNotificationsRead(it)
    }
    // Keep the list clear of the bottom inset
    (activity as? BottomInsetHost)?.bottomInset()?.observe(viewLifecycleOwner) { padding ->
      findCachedView<RecyclerView>(ViewIds.recyclerView).updatePaddings(bottom = padding + 48.dpToPx())
    }
    // Without this interface the list keeps its own default pool.
    if (activity is RecycledViewPoolOwner) {
      findCachedView<RecyclerView>(ViewIds.recyclerView).setRecycledViewPool((activity as RecycledViewPoolOwner).sharedViewPool())
    }
    findCachedView<SwipeRefreshLayout>(ViewIds.swipeRefresh).setProgressBackgroundColorSchemeResource(R.color.swipe_refresh)
    findCachedView<SwipeRefreshLayout>(ViewIds.swipeRefresh).setColorSchemeResources(R.color.colorAccent)
    findCachedView<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener(::refreshList)
    val selectionHelper = VisibleItemsTracker(
      findCachedView(ViewIds.recyclerView)
    ) { id -> viewModel.pager().markSeen(id) }
    val scrollHelper = ListStateHelper(
      findCachedView(ViewIds.recyclerView)
    )
    viewModel.pager().observeValues(viewLifecycleOwner) { state ->
      state.message()?.let {
        it.showMessage()
        // Clearing the message right after showing it keeps a repeated state emission from showing
        // it twice.
        state.setMessage(null)
      }
      findCachedView<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = state.isRefreshing()
      presenter.render(requireView() as ViewGroup, state.placeholder())
      scrollHelper.setState(state.listState())
    }
    val adapter = BaseListAdapter.create(
      ::onListItemClick,
      ListConfigs.notifications()
    )
    viewModel.items()
      .observeValues(viewLifecycleOwner) { items ->
        if (findCachedView<RecyclerView>(ViewIds.recyclerView).adapter == null) {
          findCachedView<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
          findCachedView<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        }
        adapter.setItems(items)
        if (items.isNotEmpty()) selectionHelper.start()
      }
  }

  /**
   * Used as the swipe listener, so a pull runs the same pager refresh as a fresh start.
   */
  private fun refreshList() {
    viewModel.pager().refresh()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    viewCache.clear()
  }

  fun onListItemClick(
    item: ListItem,
    view: View
  ) {
    // Assumes every clicked row carries NotificationNewViewHolder.Data. Any other type throws a
    // ClassCastException here.
    val data = item.data() as NotificationNewViewHolder.Data
    LinkOpener.open(view.context, data.action, true, "notifications")
  }

  override fun scrollToTop() {
    // An empty or unattached list counts as 0 items, so nothing happens.
    if ((findCachedView<RecyclerView>(ViewIds.recyclerView).adapter?.itemCount ?: 0) > 0) {
      (findCachedView<RecyclerView>(ViewIds.recyclerView).layoutManager as LinearLayoutManager)
        .g2()
        .takeIf { it != RecyclerView.NO_POSITION }
        ?.let { position ->
          if (position < 12) {
            findCachedView<RecyclerView>(ViewIds.recyclerView).s1(0)
          } else {
            // Jump close to the top first so the smooth scroll stays short
            viewLifecycleScope {
              // 6 * 2 is 12, the same value as the threshold above, and awaitFrame lets one frame
              // pass before s1(0) runs.
              findCachedView<RecyclerView>(ViewIds.recyclerView).k1(6 * 2)
              awaitFrame()
              findCachedView<RecyclerView>(ViewIds.recyclerView).s1(0)
            }
          }
        }
    }
  }
}
