/*
 * Shows a pull-to-refresh list of promotion lots that are fetched page by page from
 * Api.getPromotionLots. The fragment gets an activity-scoped MyPromotionsViewModel through the key
 * stored in its arguments. It subscribes to the view model's state to show messages, the refresh
 * spinner and the empty view, and passes the view model's lots to a SearchListAdapter. The nested
 * view model keeps its page counter in the arguments bundle and labels each Lot among the items it
 * is given.
 */
package by.dramebex.feed.my

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import by.dramebex.models.Lot
import by.dramebex.network.Services
import by.dramebex.ui.BottomInsetProvider
import core.SearchCallback
import core.putKey
import data.Api
import kotlinx.android.synthetic.main.fragment_feed_page.*
import kotlinx.coroutines.android.awaitFrame
import lists.RecycledPoolProvider
import lists.SearchListAdapter
import paging.PagedViewModel
import paging.readPage
import paging.writePage
import recycler.ListItem
import recycler.setListItems
import utils.ArgsHolder
import utils.LazyViewModel
import utils.ViewModelFactory
import utils.bundleOf
import utils.getViewModel
import utils.launch
import utils.showMessage
import utils.subscribe
import utils.uiScope
import widgets.StateRenderer

class MyPromotionsFragment : Fragment(R.layout.fragment_feed_page), SearchCallback {

    init {
        // The key is built from the promotion feed type, so every instance of this fragment
        // resolves to the same view model key.
        arguments = bundleOf { putKey("FEED_USER_PREVIEW_" + Services.FeedType.promotion) }
    }

    // Shared with the activity, keyed by the holder's key
    private val viewModel by LazyViewModel {
        val holder = ArgsHolder()
        holder.args = requireArguments()
        val activity = requireActivity()
        val id = holder.id
        val args = holder.args
        val key = holder.key
        getViewModel(ViewModelProvider(activity, ViewModelFactory(id, args)), MyPromotionsViewModel::class.java, key)
    }
    private val stateRenderer = StateRenderer()
    private val adapter by lazy { SearchListAdapter(uiScope(), null, "promotion_lots_list") }

    override fun scrollToTop() {
        if (adapter.itemCount > 0) {
            val layout = recyclerView.layoutManager as LinearLayoutManager
            val currentPosition = layout.g2()
            if (currentPosition != RecyclerView.NO_POSITION) {
                // Far down the list: jump close to the top first, then scroll the rest
                if (currentPosition < 5) recyclerView.s1(0) else launch {
                    recyclerView.k1(5)
                    awaitFrame()
                    recyclerView.s1(0)
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh only on a first creation, because the view model lives in the activity and still
        // holds its loaded pages after the fragment is recreated.
        if (savedInstanceState == null) viewModel.state.refresh()
        val activity = activity
        if (activity is BottomInsetProvider) {
            // The activity's bottom inset becomes the list's bottom padding, so the last items can
            // be scrolled clear of whatever covers the bottom edge.
            activity.bottomInset().observe(viewLifecycleOwner) {
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    it
                )
            }
        }
        if (activity is RecycledPoolProvider) {
            recyclerView.setRecycledViewPool(activity.recycledViewPool())
        }
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh)
        swipeRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeRefresh.setOnRefreshListener { viewModel.state.refresh() }

        viewModel.state.subscribe(viewLifecycleOwner) { state ->
            if (state.message != null) {
                showMessage(state.message)
                // Clearing the message on the state object means a later delivery of the same
                // object does not show it again.
                state.message = null
            }
            swipeRefresh.isRefreshing = state.isRefreshing
            stateRenderer.render(root, state.isEmpty)
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        viewModel.lots.subscribe(viewLifecycleOwner, adapter::setListItems)
    }

    override fun onDestroyView() {
        // The adapter lives as long as the fragment, not the view, so it is detached here before
        // the view is torn down.
        recyclerView.adapter = null
        super.onDestroyView()
    }


    class MyPromotionsViewModel(private val args: Bundle) : PagedViewModel(args) {
        override suspend fun loadLots(lastId: Long): Page {
            // A lastId of 0 marks a fresh load. For example, the page counter is reset to 1, page
            // 1 is requested and the counter becomes 2, so the next load with a nonzero lastId
            // requests page 2.
            if (lastId == 0L) page = 1
            val result = Api.getPromotionLots(page)
            page += 1
            // The second argument is true when fewer than 20 lots came back. The third is true
            // only when the first page is empty.
            return Page(result, result.size < 20, result.isEmpty() && lastId == 0L)
        }

        override suspend fun setLotLabels(items: List<ListItem>) {
            items
                .asSequence()
                .mapNotNull { it.item() as? Lot }
                .forEach { it.label = "feedPromotions" }
        }


        // Current page number, kept in the arguments bundle
        private var page: Int
            get() = readPage(args)
            set(value) {
                // Writing the counter to the bundle keeps it in the arguments that the view model
                // was created with.
                writePage(args, value)
            }
    }

    companion object
}
