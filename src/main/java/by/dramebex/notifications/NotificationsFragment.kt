/*
 * Shows a paged, pull-to-refresh list of notifications and opens the screen that matches each
 * tapped notification's type. Inside NotificationsMainFragment the view model is taken from the
 * activity so it can be shared; otherwise it belongs to this fragment. The view model's
 * loadingData drives the refresh spinner, empty view, toasts and bottom progress. Its
 * groupedNotifications feeds the adapter. hasSavedState records whether a first load has been
 * started and is kept in the saved-state bundle, so a recreated view does not reload without
 * cause. onFeedUpdated scrolls the list back to the top.
 */
package by.dramebex.notifications

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.app.R
import by.dramebex.feed.update.FeedUpdateObserver
import by.dramebex.notifications.StartLoadFirstArgs.getStartLoadFirst
import by.dramebex.notifications.StartLoadFirstArgs.setStartLoadFirst
import by.dramebex.feed.update.setSetId
import by.dramebex.getSettings
import by.dramebex.karma.showKarma
import by.dramebex.lot.addition.LotAdditionFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.Notification
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.realtime.Realtime
import by.dramebex.reviews.list.ReviewsFragment
import by.dramebex.ui.Selectable
import by.dramebex.ui.empty.EmptyNotifications
import by.dramebex.ui.empty.EmptySimple
import by.dramebex.ui.empty.IEmptyView
import by.dramebex.ui.progress.LastItemScrollListener
import by.dramebex.ui.progress.ProgressDecorator
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.showToast
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import bz.cyleria.libs.updatePadding
import kotlinx.android.synthetic.main.common_refresh_list.*
import kotlinx.coroutines.android.awaitFrame

class NotificationsFragment : Fragment(R.layout.common_refresh_list), ListAdapter.OnItemClickListener, FeedUpdateObserver {

    private val emptyView: IEmptyView by lazy {
        // The empty view depends on the host: the notifications screen gets its own empty layout,
        // and any other host gets a plain text message.
        if (parentFragment is NotificationsMainFragment) EmptyNotifications() else EmptySimple(getString2(R.string.empty_simple))
    }
    private val viewModel: NotificationsViewModel by lazy {
        // Shared with the activity when hosted by NotificationsMainFragment
        if (parentFragment is NotificationsMainFragment)
            ViewModelProvider(requireActivity(), ViewModelFactory(null, arguments))
                .getViewModel(NotificationsViewModel::class.java, null)
        else
            ViewModelProvider(this, ViewModelFactory(null, arguments))
                .getViewModel(NotificationsViewModel::class.java, null)
    }
    private val adapter by lazy { NotificationsAdapter(this) }

    /**
     * True once a first load has been started; restored in onViewCreated and written back in
     * onSaveInstanceState.
     */
    private var hasSavedState = false

    override fun onSaveInstanceState(outState: Bundle) {
        setStartLoadFirst(outState, hasSavedState)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no saved bundle this is a fresh start, so no load has happened yet.
        hasSavedState = if (savedInstanceState != null) getStartLoadFirst(savedInstanceState) else false

        val parent = parentFragment
        if (parent is NotificationsMainFragment) {
            launchInFragment {
                // Waits for the parent's tab completion at index 1 before loading. It then reloads
                // if nothing was loaded yet, or if the realtime flag reports new notifications.
                parent.tabCompletions[1].await()
                if (!hasSavedState || Realtime.newNotificationLiveData.value == true) {
                    hasSavedState = true
                    viewModel.loadingData.reset()
                }
            }
        } else if (savedInstanceState == null) {
            // Outside the main screen, a load starts only on first creation. A restored fragment
            // keeps its existing loading state.
            viewModel.loadingData.reset()
        }
        if ((activity as? Selectable) != null) {
            recyclerView.updatePadding(bottom = recyclerView.paddingBottom + (activity as Selectable).getSelectedIndex())
        }
        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        refreshLayout.setOnRefreshListener {
            viewModel.loadingData.reset()
        }
        val lastItemScrollListener = LastItemScrollListener(recyclerView) {
            // Asks for the next page when the last item comes into view; loadIfIdle ignores the
            // request while another load is running.
            viewModel.loadingData.loadIfIdle(it)
        }
        val progressDecorator = ProgressDecorator(recyclerView)
        viewModel.loadingData.observe(viewLifecycleOwner) {
            it ?: return@observe
            it.message?.let { message ->
                showToast(message)
                // The message is cleared after it is shown, so the same toast does not appear
                // again when the LiveData re-delivers this state, for example after the view is
                // recreated.
                it.message = null
            }
            refreshLayout.isRefreshing = it.isReloading
            emptyView.setVisible(requireView() as ViewGroup, it.isShowEmpty)
            progressDecorator.setVisible(it.isRefreshing)
        }
        viewModel.groupedNotifications.observe(viewLifecycleOwner) {
            it ?: return@observe
            if (recyclerView.adapter == null) {
                recyclerView.setHasFixedSize(true)
                // The adapter is attached only when the first data arrives, and onDestroyView
                // detaches it again.
                recyclerView.adapter = adapter
            }
            adapter.items = it
            if (it.isNotEmpty()) {
                // If the new list is too short to fill the screen, no scroll will happen, so the
                // check starts the next page load directly.
                lastItemScrollListener.checkLastItemVisible()
            }
        }
    }

    override fun onItemClick(tagged: TaggedValue, view: View) {
        // Only rows tagged with index 2 hold a Notification; every other tag falls through to a
        // placeholder toast.
        when (tagged.index) {
            2 -> {
                val notification = tagged.value as Notification
                when (notification.type) {
                    "KARMA_MOVEMENT" -> {
                        showKarma(activity ?: return)
                    }
                    "USER_REVIEW" -> {
                        view.context.startWithNavigationPoint(ReviewsFragment.newIntent(view.context, getSettings().userId))
                    }
                    "LOT_INFO",
                    "LOT_FINISH",
                    "LOT_FINISH_NO_MONEY",
                    "LOT_FIRST_BET",
                    "LOT_OWNER_TRIGGER",
                    "LOT_RESTORE",
                    "LOT_BET_INTERRUPTED",
                    "LOT_CHANGE_WINNER",
                    "LOT_BLOCKED",
                    "LOT_PROMO_NOTIFICATION",
                    "LOT_WINNER_TRIGGER" -> {
                        view.context.startWithNavigationPoint(LotDetailActivity.createIntent(view.context, notification.lotId))
                    }
                    "LOT_REQUIREMENT" -> {
                        LotAdditionFragment.start(view.context, notification.lotId, "notifications_screen")
                    }
                    "USER_INFO" -> {
                        view.context.startWithNavigationPoint(AnotherProfileActivity.createIntent(view.context, notification.userId))
                    }
                    "notification" -> {

                    }
                    else -> showToastRes(R.string.warn_invalid_notification)
                }
            }
            else -> showToast("FIXME")
        }
    }

    override fun onFeedUpdated() {
        // An empty list has nothing to scroll.
        if (adapter.itemCount <= 0) return

        // findFirstVisibleItemPosition returns -1 when no item is laid out; in that case the
        // method stops.
        val firstVisible = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition().takeIf { it != -1 } ?: return
        // If the first visible item is at position 5, the list smooth-scrolls straight to the top.
        // At position 40 it first jumps to 12 and then smooth-scrolls only the last twelve rows.
        if (firstVisible < 12) {
            recyclerView.smoothScrollToPosition(0)
        } else {
            launchInFragment {
                recyclerView.scrollToPosition(6 * 2)
                awaitFrame() // Give RecyclerView a chance to process scrolling.
                recyclerView.smoothScrollToPosition(0)
            }
        }
    }

    companion object {
        /**
         * Stores the set id in the arguments bundle, which is also passed to the ViewModelFactory
         * when the view model is built.
         */
        fun createArguments(setId: String): Bundle =
                Bundle().apply { setSetId(setId) }

        fun newInstance(setId: String): NotificationsFragment =
                NotificationsFragment().apply {
                    arguments = createArguments(setId)
                }
    }

    override fun onDestroyView() {
        // The adapter is lazy and lives as long as the fragment, so it is detached here to drop
        // its tie to the destroyed RecyclerView.
        recyclerView.adapter = null
        super.onDestroyView()
    }
}
