/*
 * Shows a pull-to-refresh list of the user's lots, in one of two variants picked by a FeedType
 * stored in the fragment arguments. That type selects an activity-scoped view model, an
 * empty-state view and an analytics tag. The view model's loading status drives the refresh
 * spinner, one-shot toasts and the empty view, and its item list is diffed into a FeedAdapter. The
 * parent fragment supplies the click listener, coroutine scope and a shared view pool.
 * onFeedUpdated lets the parent bring the list back to the top.
 */
package by.dramebex.feed.my

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import by.dramebex.analytics.setDiffItems
import by.dramebex.app.R
import by.dramebex.feed.update.FeedUpdateObserver
import by.dramebex.feed.update.FeedItemClickListener
import by.dramebex.feed.adapter.FeedAdapter
import by.dramebex.feed.adapter.RecycledPoolProvider
import by.dramebex.network.Services.FeedType
import by.dramebex.ui.Selectable
import by.dramebex.ui.empty.EmptyBetsItem
import by.dramebex.ui.empty.EmptyMyLots
import by.dramebex.ui.empty.IEmptyView
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.viewLifecycleScope
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.showToast
import bz.cyleria.libs.toDp
import bz.cyleria.libs.updatePadding
import kotlinx.android.synthetic.main.common_refresh_list.*
import kotlinx.coroutines.android.awaitFrame

class MyFeedPageFragment : Fragment(R.layout.common_refresh_list), FeedUpdateObserver {

    companion object {

        /**
         * Stores the enum by name under "type"; reads null when the key is absent, and valueOf
         * throws on a name that matches no FeedType constant.
         */
        private var Bundle.type: FeedType?
            get() = getString("type")?.let { FeedType.valueOf(it) }
            set(value) = putString("type", value?.name)

        fun createFragment(type: FeedType): MyFeedPageFragment {
            return MyFeedPageFragment().apply { arguments = createArguments(type) }
        }

        fun createArguments(type: FeedType): Bundle {
            return Bundle().apply { this.type = type }
        }
    }

    /**
     * Scoped to the activity, so the view model outlives this fragment's view, and any other
     * holder with the same scope gets the same instance. The double !! throws unless the arguments
     * came from createArguments.
     */
    private val viewModel: BaseMyLotsViewModel by lazy {
        when (arguments!!.type!!) {
            FeedType.create -> ViewModelProvider(requireActivity(), ViewModelFactory(null, null))
                .getViewModel(MyCreatedLotsViewModel::class.java, null)
            FeedType.bet -> ViewModelProvider(requireActivity(), ViewModelFactory(null, null))
                .getViewModel(MyFeedPages::class.java, null)
            else -> throw IllegalStateException("Unsupported type: ${arguments!!.type}")
        }
    }

    private val empty: IEmptyView by lazy {
        when (arguments!!.type!!) {
            FeedType.create -> EmptyMyLots()
            FeedType.bet -> EmptyBetsItem()
            else -> throw IllegalStateException("Unsupported type: ${arguments!!.type}")
        }
    }

    private val adapter by lazy {
        // The parent fragment must implement FeedItemClickListener, or this cast throws.
        FeedAdapter(parentFragment!!.viewLifecycleScope,
            parentFragment as FeedItemClickListener, analyticsTag, null)
    }

    val analyticsTag: String by lazy {
        when (arguments!!.type!!) {
            FeedType.create -> "my_lots_list"
            FeedType.bet -> "want_lots_list"
            else -> throw IllegalStateException("Unsupported type: ${arguments!!.type}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // scroll to top when the next items arrive after a (re)load, unless the user scrolls first
        var isScrollToTop = false

        // Only a fresh start resets loading and scrolls up; after recreation the activity-scoped
        // view model still holds its items.
        if (null == savedInstanceState) {
            isScrollToTop = true
            viewModel.loading.reset()
        }

        (parentFragment as? RecycledPoolProvider)?.let { parent ->
            recyclerView.setRecycledViewPool(parent.recycledViewPool)
        }

        val activity = activity
        if (activity is Selectable) {
            recyclerView.updatePadding(bottom = 27.toDp() + activity.selectedIndex)
        }

        refreshLayout.setColorSchemeResources(R.color.colorAccent)

        refreshLayout.setOnRefreshListener {
            isScrollToTop = true
            viewModel.loading.reset()
        }

        viewModel.loading.observe(viewLifecycleOwner, Observer { status ->
            if (null == status) {
                return@Observer
            }
            // Clearing the message stops LiveData from showing the same toast again when it
            // redelivers this status to a later observer.
            if (null != status.message) {
                showToast(status.message)
                status.message = null
            }
            refreshLayout.isRefreshing = status.isReloading
            empty.setVisible(view as ViewGroup, status.isShowEmpty)
        })

        viewModel.items.observe(viewLifecycleOwner, Observer { items ->
            if (null == items) {
                return@Observer
            }
            with(recyclerView) {
                // This runs only on the first non-null item list for each view, because
                // onDestroyView detaches the adapter.
                if (adapter == null) {
                    setHasFixedSize(true)
                    adapter = this@MyFeedPageFragment.adapter
                    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int) {
                            // Any state change clears the flag, including the SETTLING state that
                            // smoothScrollToPosition itself starts. As a result, later item
                            // updates do not jump the list.
                            isScrollToTop = false
                        }
                    })
                }
                this@MyFeedPageFragment.adapter.setDiffItems(items.items, items.header)
            }
            if (isScrollToTop) {
                recyclerView.smoothScrollToPosition(0)
            }
        })
    }

    override fun onFeedUpdated() {
        // A NO_POSITION result means nothing is laid out, so the method returns. For example, a
        // first visible item of 3 gives a plain smooth scroll, while 40 jumps to item 5 first.
        if (adapter.itemCount > 0) {
            val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                .takeIf { it != RecyclerView.NO_POSITION } ?: return
            if (position < 5) {
                recyclerView.smoothScrollToPosition(0)
            } else {
                // jump close to the top first, then smooth-scroll the remaining items
                launchInFragment {
                    recyclerView.scrollToPosition(5)
                    // Waiting one frame lets the jump to item 5 lay out, so the smooth scroll
                    // starts from there.
                    awaitFrame()
                    recyclerView.smoothScrollToPosition(0)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The adapter is lazily held by the fragment across view recreation, so detaching it keeps
        // it from referencing the destroyed RecyclerView.
        recyclerView.adapter = null
        super.onDestroyView()
    }
}
