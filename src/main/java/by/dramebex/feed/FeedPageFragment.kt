/*
 * Shows one page of a lot feed in a RecyclerView backed by a FeedViewModel, with pull-to-refresh,
 * an empty view and an animated new-lots button. The factory packs the set id, category id, empty
 * view and category into the arguments bundle, and the lazy fields read them back. onViewCreated
 * wires the observers: loading state drives the spinner, toasts and the empty view, and each item
 * list goes to the adapter. The refresh gesture, a new-lots click and a freshly created view each
 * call viewModel.loading.reset(), and onFeedUpdated scrolls the list back to the top.
 */
package by.dramebex.feed

import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.feed.update.FeedItemClickListener
import by.dramebex.feed.update.FeedUpdateObserver
import by.dramebex.feed.update.LotFeedClickHandler
import by.dramebex.feed.update.getSetId
import by.dramebex.feed.update.setCategoryId
import by.dramebex.feed.update.setSetId
import by.dramebex.feed.adapter.FeedAdapter
import by.dramebex.feed.adapter.RecycledPoolProvider
import by.dramebex.getSettings
import by.dramebex.ui.Selectable
import by.dramebex.ui.empty.IEmptyView
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showToast
import bz.cyleria.libs.toDp
import bz.cyleria.libs.toDpF
import bz.cyleria.libs.updatePadding
import kotlinx.android.synthetic.main.fragment_feed_page.*
import kotlinx.coroutines.android.awaitFrame

class FeedPageFragment : Fragment(R.layout.fragment_feed_page), FeedUpdateObserver {

    companion object Factory {

        fun newInstance(setId: String, categoryId: Long, emptyView: IEmptyView, category: String?): FeedPageFragment {
            return FeedPageFragment().apply {
                arguments = createArguments(setId, categoryId, emptyView, category)
            }
        }

        /**
         * The defaults of -1L for categoryId and null for category apply when the caller omits
         * them, as newInstance never does.
         */
        fun createArguments(setId: String, categoryId: Long = -1L, emptyView: IEmptyView, category: String? = null): Bundle {
            return Bundle().apply {
                this.setSetId(setId)
                this.setCategoryId(categoryId)
                FeedArguments.setEmptyView(this, emptyView)
                FeedArguments.setCategory(this, category)
            }
        }
    }

    // Inside the main feed the view model is scoped to the activity and keyed by the set id
    private val viewModel by lazy {
        if (parentFragment is FeedMainFragment) {
            ViewModelProvider(requireActivity(), ViewModelFactory(null, arguments))
                .getViewModel(FeedViewModel::class.java, arguments!!.getSetId())
        } else {
            // Outside the main feed the model is scoped to this fragment with no key, so it is
            // dropped together with the fragment.
            ViewModelProvider(this, ViewModelFactory(null, arguments))
                .getViewModel(FeedViewModel::class.java, null)
        }
    }

    /**
     * Throws if the arguments are missing or carry no empty view; the loading observer is its
     * first use.
     */
    private val emptyView by lazy { FeedArguments.getEmptyView(arguments!!)!! }

    /**
     * The set id is matched by substring and the first match wins, so "FEED_USER_42" gives
     * "user_lots", and any id without either marker gives "lots_list".
     */
    private val analyticsTag by lazy {
        val setId = arguments!!.getSetId()!!
        when {
            setId.contains("FEED_USER_") -> "user_lots"
            setId.contains("SIMILAR_LOTS_") -> "similar_lots"
            else -> "lots_list"
        }
    }

    private val adapter by lazy {
        val parent = parentFragment
        // A parent that implements FeedItemClickListener handles the clicks; otherwise a
        // LotFeedClickHandler with this page's tag does. The adapter's coroutine scope follows the
        // parent's view lifecycle when there is a parent.
        val listener = (parent as? FeedItemClickListener) ?: LotFeedClickHandler(analyticsTag)
        FeedAdapter(
            (parent?.viewLifecycleOwner ?: viewLifecycleOwner).lifecycleScope,
            listener,
            analyticsTag,
            arguments?.let { FeedArguments.getCategory(it) }
        )
    }

    private fun setupNewLotsButton() {
        val setId = arguments!!.getSetId()!!
        // Only category feeds get the button; for other feeds no observer or click listener is
        // set.
        if (!setId.startsWith("FEED_CATEGORY_")) return

        // The local flag lets repeated emissions of the same value leave a running animation
        // alone. It starts from the visibility restored in onViewCreated, which is why that call
        // comes first.
        var newLotsShown = newLotsButton.isVisible
        viewModel.hasNewLots.observe(viewLifecycleOwner, Observer {
            val hasNewLots = it == true
            if (hasNewLots && !newLotsShown) {
                newLotsShown = true

                newLotsButton.setVisibleBy(true)
                val animator = newLotsButton.animate()
                animator.cancel()
                // The button starts 56 dp above its place and slides down over 500 ms; alpha is
                // reset because an earlier fade-out leaves it at 0.
                newLotsButton.translationY = -56.toDpF()
                newLotsButton.alpha = 1.0f
                animator.setDuration(500)
                animator.setInterpolator(DecelerateInterpolator())
                animator.translationY(0f)
            } else if (!hasNewLots && newLotsShown) {
                newLotsShown = false

                // Fades out over 150 ms and only hides the view when the fade ends.
                val animator = newLotsButton.animate()
                animator.cancel()
                animator.setDuration(150)
                animator.setInterpolator(LinearInterpolator())
                animator.alpha(0f)
                animator.withEndAction {
                    newLotsButton.setVisibleBy(false)
                }
            }
        })
        newLotsButton.setOnClickListener {
            Analytics.logEvent("New Lots Button Clicked", mapOf("category" to arguments?.let { FeedArguments.getCategory(it) }))

            // Clicks are ignored for 500 ms so that quick repeated taps do not stack reloads.
            newLotsButton.isClickable = false
            newLotsButton.postDelayed({
                newLotsButton.isClickable = true
            }, 500)

            onFeedUpdated()
            viewModel.loading.reset()
        }
    }

    override fun onFeedUpdated() {
        // Returns early when the list is empty or no item is visible.
        if (adapter.itemCount <= 0) return

        val manager = recyclerView.layoutManager as LinearLayoutManager

        val position = manager.findFirstVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION } ?: return

        // For example, a first visible item of 3 scrolls smoothly straight to the top. At 40, the
        // list jumps to row 5, waits a frame for layout, then smooth-scrolls over the last five
        // rows.
        if (position < 5) {
            recyclerView.smoothScrollToPosition(0)
        } else {
            // Jump close to the top first so the smooth scroll stays short
            launchInFragment {
                recyclerView.scrollToPosition(5)
                awaitFrame()
                recyclerView.smoothScrollToPosition(0)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the geo filter derived from the user profile (null when there is no profile) and
        // whether the button is showing; the safe call covers a view that is already gone.
        FeedArguments.setFeedGeoFilter(outState, getSettings().userProfile?.let { FeedArguments.toFeedGeoFilter(it) })
        FeedArguments.setNewLots(outState, newLotsButton?.isVisible == true)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a first creation resets loading; a view restored from saved state keeps what the
        // view model already holds.
        if (savedInstanceState == null) {
            viewModel.loading.reset()
        }

        (parentFragment as? RecycledPoolProvider)?.let {
            // Pages under the same parent share one pool of recycled views.
            recyclerView.setRecycledViewPool(it.getRecycledViewPool())
        }

        (activity as? Selectable)?.let {
            // Adds the activity's selected index plus 26 dp to the existing bottom padding.
            recyclerView.updatePadding(bottom = recyclerView.paddingBottom + it.getSelectedIndex() + 26.toDp())
        }

        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.loading.reset()
            }
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            it.message?.let { message ->
                showToast(message)
                // Clearing the message stops the same toast from showing again when LiveData
                // re-delivers the latest value to a new observer.
                it.message = null
            }
            refreshLayout.setRefreshing(it.isReloading)
            emptyView.setVisible(root, it.isShowEmpty)
        })
        viewModel.items.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            // The adapter is attached only when the first non-null list arrives, and
            // setHasFixedSize is set only then.
            if (recyclerView.adapter == null) {
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = adapter
            }
            adapter.items = it
        })

        newLotsButton.setVisibleBy(savedInstanceState?.let { FeedArguments.getNewLots(it) } == true)
        setupNewLotsButton()
    }

    override fun onDestroyView() {
        // The lazy adapter lives as long as the fragment, so it is detached here to break its link
        // to the destroyed view.
        recyclerView.adapter = null
        super.onDestroyView()
    }
}
