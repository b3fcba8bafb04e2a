/*
 * Shows the favorites feed as a page nested in a parent fragment, backed by an activity-scoped
 * FeedViewModel built with a fixed set id and category id. onViewCreated wires the list,
 * swipe-to-refresh and three observers: loading state drives the spinner and toasts, item lists
 * fill the adapter and toggle the empty view, and Repository.lotLikedLiveData triggers a reload
 * when a like event arrives. onFeedUpdated, from FeedUpdateObserver, scrolls the list back to the
 * top and does nothing before the view exists with items.
 */
package by.dramebex.feed.my.favorites

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import by.dramebex.app.R
import by.dramebex.Repository
import by.dramebex.feed.FeedViewModel
import by.dramebex.feed.update.FeedUpdateObserver
import by.dramebex.feed.update.FeedItemClickListener
import by.dramebex.feed.update.setCategoryId
import by.dramebex.feed.update.setSetId
import by.dramebex.feed.adapter.FeedAdapter
import by.dramebex.feed.adapter.RecycledPoolProvider
import by.dramebex.ui.Selectable
import by.dramebex.ui.empty.EmptyGeneral

import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.showToast
import bz.cyleria.libs.toDp
import bz.cyleria.libs.updatePadding
import bz.cyleria.libs.viewLifecycleScope

import kotlinx.coroutines.android.awaitFrame

class FavoritesFragment : Fragment(R.layout.fragment_feed_page), FeedUpdateObserver {

    private val listKey = "favorite_lots_list"

    /**
     * Scoped to the hosting activity, so the loaded feed outlives this fragment's view; the bundle
     * carries the set id and category id to the factory.
     */
    private val viewModelLazy = lazy {
        val bundle = Bundle()
        bundle.setSetId("FEED_FAVORITES")
        bundle.setCategoryId(12L)
        ViewModelProvider(requireActivity(), ViewModelFactory(null, bundle))
            .getViewModel(FeedViewModel::class.java, null)
    }
    private val viewModel: FeedViewModel by viewModelLazy

    private val stateController = EmptyGeneral()

    private val adapterLazy = lazy {
        // Lazy because parentFragment exists only once attached. This throws unless the fragment
        // is nested in a parent that implements FeedItemClickListener.
        FeedAdapter(parentFragment!!.viewLifecycleScope, parentFragment as FeedItemClickListener, listKey, null)
    }
    private val adapter: FeedAdapter by adapterLazy

    /**
     * Returns early on an empty list or when no item is visible (-1). If the first visible item is
     * 3, it smooth-scrolls straight to 0; if it is 40, it jumps to 5 first.
     */
    override fun onFeedUpdated() {
        if (adapter.itemCount < 1)
            return

        val manager = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager as LinearLayoutManager
        val offset = manager.findFirstVisibleItemPosition()
        if (offset == -1) return

        if (offset < 5) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(0)
        } else {
            // jump near the top first so the smooth scroll stays short
            launchInFragment {
                requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(5)
                // Waits one frame so the jump is laid out before the smooth scroll measures from
                // the new position.
                awaitFrame()
                requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(0)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh start, or a restore with a pending like event, clears the event and restarts
        // loading; a plain restore keeps the view model's existing state.
        if (savedInstanceState == null || Repository.lotLikedLiveData.value != null) {
            Repository.lotLikedLiveData.value = null
            viewModel.loading.reset()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!

        (parentFragment as? RecycledPoolProvider)?.let {
            // Uses the parent's pool so item views can be reused by other lists sharing it.
            recyclerView.setRecycledViewPool(it.recycledViewPool)
        }

        (activity as? Selectable)?.let { activity ->
            recyclerView.updatePadding(bottom = recyclerView.paddingBottom + activity.selectedIndex + 26.toDp())
        }

        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        refreshLayout.setOnRefreshListener {
            viewModel.loading.reset()
        }
        // The message is cleared after showing so the same state object, re-delivered to a new
        // observer after recreation, does not toast again.
        viewModel.loading.observe(viewLifecycleOwner, Observer { state ->
            state ?: return@Observer
            state.message?.let {
                showToast(it)
                state.message = null
            }
            refreshLayout.isRefreshing = state.isReloading
        })

        viewModel.items.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            // The adapter is attached only on the first non-null list, so the lazy adapter is
            // built once parentFragment is available.
            if (recyclerView.adapter == null) {
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = adapter
            }
            adapter.items = it
            // Elvis binds before !=, so this is (index ?: 0) != 1: an empty list gives 0 and shows
            // the empty view; a first item with index 1 hides it.
            stateController.setVisible(requireView().findViewById<FrameLayout>(R.id.root)!!, it.getOrNull(0)?.index ?: 0 != 1)
        })
        // Clearing the value after reloading means each like event triggers one reload.
        Repository.lotLikedLiveData.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            viewModel.loading.reset()
            Repository.lotLikedLiveData.value = null
        })
    }
}
