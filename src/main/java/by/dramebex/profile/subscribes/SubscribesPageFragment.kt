/*
 * Shows one page of users tied to a profile id, either its subscribers or its subscriptions. Both
 * the list type and the id come from the arguments set in newInstance. The page reads loading
 * state and items from a view model stored at activity scope and keyed by list type. Loading state
 * drives the refresh spinner and the status renderer, while items fill the adapter. A row tap
 * either toggles a subscription or opens that user's profile.
 */
package by.dramebex.profile.subscribes

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.dramebex.app.R
import by.dramebex.profile.AnotherProfileActivity
import common.SearchCallback
import common.putId
import core.UserSession
import core.ViewIds
import kotlinx.coroutines.android.awaitFrame
import pool.RecycledPoolOwner
import recycler.BaseListAdapter
import recycler.ListItem
import state.DefaultStateRenderer
import state.StateRenderer
import subscribers.SubscribersStateRenderer
import subscribers.SubscribesViewModel
import subscribers.getSub
import subscribers.putSub
import subscription.toggleSubscription
import utils.ArgsHolder
import utils.LazyProvider
import utils.ViewModelFactory
import utils.bundleOf
import utils.dp
import utils.getKeyed
import utils.launch
import utils.observeWith
import utils.setPaddings

class SubscribesPageFragment : Fragment(R.layout.common_refresh_list), SearchCallback {

    /**
     * Chosen once, on first access: the subscribers renderer is used only when the session is
     * authorized and the type is Subscribed. A later login or logout does not change it while this
     * fragment lives.
     */
    private val renderer: StateRenderer by lazy {
        if (UserSession.getInstance().isAuthorized && requireArguments().getSub() == SubscribeType.Subscribed) SubscribersStateRenderer() else DefaultStateRenderer()
    }

    override fun scrollToTop() {
        if (adapter.itemCount > 0) {
            val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            if (firstVisibleItem != -1) {
                // The limit is 18 rows. From row 5 the fragment smooth-scrolls straight to 0. From
                // row 40 it first jumps to row 18, then smooth-scrolls the rest of the way.
                if (firstVisibleItem < 18) {
                    recyclerView.smoothScrollToPosition(0)
                } else {
                    // Jump near the top first so the smooth scroll stays short
                    launch {
                        recyclerView.scrollToPosition(18)
                        // Waiting one frame lets the jump lay out, so the smooth scroll starts
                        // from row 18.
                        awaitFrame()
                        recyclerView.smoothScrollToPosition(0)
                    }
                }
            }
        }
    }

    // Shared with the activity, one instance per list type
    private val viewModel: SubscribesViewModel by LazyProvider {
        val holder = ArgsHolder()
        holder.args = requireArguments()
        // Throws if the arguments lack a type, so the fragment must be built through newInstance.
        // Keying by type name gives Subscribers and Subscribed pages separate view models in the
        // same activity.
        holder.key = requireArguments().getSub()!!.name
        ViewModelProvider(requireActivity(), ViewModelFactory(holder.id, holder.args))
            .getKeyed(SubscribesViewModel::class.java, holder.key)
    }
    private val adapter: BaseListAdapter by lazy {
        BaseListAdapter.create(::onItemClick)
    }

    private fun onItemClick(item: ListItem, view: View) {
        if (view.id == R.id.subscribeBtn) {
            toggleSubscription(requireActivity(), item.id, "user_subscribes") {
                // Redraws every row so the subscribe buttons reflect the new state.
                adapter.notifyDataSetChanged()
            }
        } else AnotherProfileActivity.start(view.context, item.id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).run {
            setOnRefreshListener { startPagerAutoScroll() }
            setColorSchemeResources(R.color.colorAccent)
            setProgressBackgroundColorSchemeResource(R.color.swipe_refresh)
        }

        view.findViewById<RecyclerView>(ViewIds.recyclerView).let { recyclerView ->
            recyclerView.setPaddings(top = 8.dp, bottom = 0)
            (parentFragment as? RecycledPoolOwner)?.let { recyclerView.setRecycledViewPool(it.viewPool) }

            viewModel.loader.observeWith(viewLifecycleOwner) {
                view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = it.isLoading
                renderer.render(view.findViewById<FrameLayout>(ViewIds.refreshLayoutRoot), it.status)
            }

            viewModel.items.observeWith(viewLifecycleOwner) {
                // The adapter is attached only when the first item list arrives. Later emissions
                // just replace the items.
                if (recyclerView.adapter == null) recyclerView.adapter = adapter
                adapter.setItems(it)
            }
        }
    }

    enum class SubscribeType {
        Subscribers, Subscribed
    }
    companion object Factory {
        /**
         * The id and type stored here are the only source for the view model key and the renderer
         * choice.
         */
        fun newInstance(id: Long, type: SubscribeType) = SubscribesPageFragment().apply { arguments = bundleOf {
            putId(id)
            putSub(type)
        } }
    }

    private fun startPagerAutoScroll() {
        // The new loading state reaches the spinner through the loader observer set in
        // onViewCreated.
        viewModel.loader.refresh()
    }
}
