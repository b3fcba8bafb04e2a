/*
 * Shows one page of search results inside a SearchView2 parent fragment, which supplies the query
 * and item flows, the progress indicator, the search input and a shared view pool. Once the view
 * exists, the page forwards the parent's query and item updates to a SearchViewModel. The view
 * model's item list goes back into the list adapter, and its loading state drives the parent's
 * progress view. scrollToTop is the SearchCallback entry point for returning the list to its first
 * item.
 */
package by.dramebex.feed.search

import adapters.SearchListAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import common.SearchCallback
import common.from
import common.setId
import common.to
import kotlinx.android.synthetic.main.fragment_search_page.*
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.flow.collect
import links.LinkOpener
import recycler.BaseListAdapter
import recycler.setListItems
import search.SearchView2
import search.SearchViewModel
import search.fab
import utils.ArgsViewModelFactory
import utils.LazyViewModel
import utils.ViewModelArgs
import utils.bundleOf
import utils.fragmentScope
import utils.getWithKey
import utils.launch
import utils.observeData
import utils.setVisible

class FeedSearchPageFragment : Fragment(R.layout.fragment_search_page), SearchCallback {

    // The view model is shared with the parent fragment and keyed by the set id of this page
    private val viewModel: SearchViewModel by LazyViewModel {
        val args = ViewModelArgs()
        // requireArguments throws when the fragment has no arguments, so pages must be created
        // through newInstance, which always sets setId.
        args.withArguments(requireArguments())
        args.withKey(requireArguments().setId)
        val parent = requireParentFragment()
        val id = args.id()
        val arguments = args.arguments()
        val key = args.key()
        ViewModelProvider(parent, ArgsViewModelFactory(id, arguments))
            .getWithKey(SearchViewModel::class.java, key)
    }
    private val searchListId = "search_list"

    override fun scrollToTop() {
        // A list with no adapter or no items has nothing to scroll, so the call does nothing.
        if ((recyclerView.adapter?.itemCount ?: 0) > 0) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val iVisible = linearLayoutManager.findFirstVisibleItemPosition()
                .takeIf { it != RecyclerView.NO_POSITION }
            if (iVisible != null) {
                // For example, a first visible position of 3 smooth-scrolls directly, while 40
                // jumps to position 5 and then animates only the last five rows.
                if (iVisible < 5) {
                    recyclerView.smoothScrollToPosition(0)
                } else {
                    // Jump close to the top first so the smooth scroll stays short
                    launch {
                        recyclerView.scrollToPosition(5)
                        // Waits one frame so the jump is applied before the smooth scroll starts
                        // from the new position.
                        awaitFrame()
                        recyclerView.smoothScrollToPosition(0)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = parentFragment
        // The page cannot run without this parent, since all its inputs and the progress view come
        // from it.
        if (parent !is SearchView2) throw IllegalStateException("parent !is ISearchView")

        // Reusing the parent's pool lets sibling pages share recycled item views.
        recyclerView.setRecycledViewPool(parent.viewPool())
        recyclerView.setHasFixedSize(true)
        // create adapter
        val adapter =
            SearchListAdapter(
                fragmentScope,
                parent as BaseListAdapter.AttachCallback,
                searchListId,
                null,
                parent.arguments?.fab == true,
            )
        recyclerView.adapter = adapter
        LinkOpener.bind(recyclerView)

        // Collection is tied to the view lifecycle and suspended below STARTED, so the view model
        // receives queries only while the view is started.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            parent.queryFlow().collect { args ->
                viewModel.onQuery(args.first, args.second)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            parent.itemsFlow().collect {
                viewModel.onItems(it)
            }
        }

        viewModel.loadState.observeData(viewLifecycleOwner) { state ->
            parent.progressView().setVisible(state.isLoading)
        }

        viewModel.items.observeData(viewLifecycleOwner, adapter::setListItems)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                // 1 is RecyclerView's dragging state, so the search input loses focus when the
                // user starts dragging the list, but not during the programmatic scrolls in
                // scrollToTop.
                if (newState == 1) {
                    parent.searchInput().clearFocus()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * from and to default to 0 and, like fab, are only stored in this page's arguments here,
         * while the adapter reads fab from the parent's arguments.
         */
        fun newInstance(setId: String, fab: Boolean = false, from: Long = 0L, to: Long = 0L): Fragment =
            FeedSearchPageFragment().apply {
                arguments = bundleOf {
                    this.setId = setId
                    this.fab = fab
                    this.from = from
                    this.to = to
                }
            }
    }
}
