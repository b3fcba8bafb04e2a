/*
 * Shows a pull-to-refresh, paged list of given promotion lots for one status. newInstance stores a
 * status-specific key and the status in the arguments. The view model is scoped to the activity
 * under that key, so loaded state survives fragment recreation. onViewCreated starts a refresh
 * only on fresh creation and wires padding, the shared view pool and the swipe listener. It then
 * observes view-model state for events, the refreshing flag and the empty view, and observes lots
 * to attach the adapter and submit the list.
 */
package by.dramebex.feed.my

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.Api
import bundles.getStatusArg
import bundles.putStatusArg
import by.dramebex.app.R
import by.dramebex.network.Services
import by.dramebex.ui.BottomPaddingOwner
import items.ListItem
import kotlinx.coroutines.yield
import lists.RecycledViewPoolOwner
import lists.SearchListAdapter
import screens.SearchCallback
import screens.getKey
import screens.putKey
import states.StateHelper
import utils.ArgsViewModelFactory
import utils.SharedViewModelLazy
import utils.ViewModelParams
import utils.buildBundle
import utils.fragmentScope
import utils.getWithKey
import utils.handleEvent
import utils.launchCoroutine
import utils.observeValues
import viewmodels.PagedViewModel

class MyGivePromotionsFragment : Fragment(R.layout.fragment_feed_page), SearchCallback {

    companion object {

        fun newInstance(status: String) =
            MyGivePromotionsFragment().apply {
                arguments = buildBundle {
                    // The key includes the status, so each status gets its own view model in the
                    // activity's store.
                    putKey("FEED_USER_PREVIEW_${Services.FeedType.promotion_give}_$status")
                    putStatusArg(status)
                }
            }

    }

    // Shared with the activity, keyed by the arguments' key
    private val viewModel: MyGivePromotionsViewModel by SharedViewModelLazy {
        val params = ViewModelParams()
        params.args = requireArguments()
        params.key = requireArguments().getKey()
        // The provider uses requireActivity, so the view model outlives this fragment's view and
        // instance.
        ViewModelProvider(requireActivity(), ArgsViewModelFactory(params.id, params.args))
            .getWithKey(MyGivePromotionsViewModel::class.java, params.key)
    }

    private val stateHelper = StateHelper()

    private val adapter by lazy {
        SearchListAdapter(fragmentScope, null, "business_lots_list")
    }

    /**
     * The adapter is only set after the first lots emission, so the item count check also avoids
     * touching an unattached list.
     */
    override fun scrollToTop() {
        if (adapter.itemCount > 0) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            (recyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()
                .takeIf { it != RecyclerView.NO_POSITION }
                ?.let { position ->
                    if (position < 5)
                        recyclerView.smoothScrollToPosition(0)
                    else
                        launchCoroutine {
                            recyclerView.scrollToPosition(5)
                            // Suspends once so pending work, such as the layout after the jump,
                            // can run before the smooth scroll starts.
                            yield()
                            recyclerView.smoothScrollToPosition(0)
                        }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (null == savedInstanceState) {
            // After recreation the shared view model already holds data, so no reload is
            // triggered.
            viewModel.state.refresh()
        }
        (activity as? BottomPaddingOwner)?.let { activity ->
            activity.bottomPadding.observe(viewLifecycleOwner) { paddingBottom ->
                requireView().findViewById<RecyclerView>(R.id.recyclerView).let { view ->
                    view.setPadding(
                        view.paddingLeft,
                        view.paddingTop,
                        view.paddingRight,
                        paddingBottom
                    )
                }
            }
        }
        (activity as? RecycledViewPoolOwner?)?.let { owner ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setRecycledViewPool(owner.recycledViewPool)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            setProgressBackgroundColorSchemeResource(R.color.swipe_refresh)
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener {
                viewModel.state.refresh()
            }
        }
        viewModel.state.observeValues(viewLifecycleOwner) { state ->
            state.event?.let { e ->
                handleEvent(e)
                // Clears the event so it is handled once, even if the same state object is
                // delivered again.
                state.event = null
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                state.isRefreshing
            requireView().findViewById<FrameLayout>(R.id.root).let { view ->
                stateHelper.render(view, state.isEmpty)
            }
        }
        viewModel.lots.observeValues(viewLifecycleOwner) { lots ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView).let { recycler ->
                if (null == recycler.adapter) {
                    recycler.setHasFixedSize(true)
                    recycler.adapter = adapter
                }
            }
            adapter.submit(lots)
        }
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached to let the RecyclerView release it.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
        super.onDestroyView()
    }

    class MyGivePromotionsViewModel(args: Bundle) : PagedViewModel(args) {

        /**
         * A missing status argument throws when the view model is built.
         */
        private val status: String = args.getStatusArg()!!

        override suspend fun loadLots(offset: Long) =
            Api.getLots(status, offset).let { result ->
                PageResult(result, currentOnSearchEnd = result.size < 20, currentIsEmpty = result.isEmpty() && offset == 0L)
            }

        override suspend fun onItemsChanged(list: List<ListItem>) {
        }

    }

}
