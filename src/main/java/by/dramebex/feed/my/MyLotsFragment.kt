/*
 * Hosts a three-tab pager of lot lists and handles clicks coming from those lists. onViewCreated
 * builds the pager from per-tab fragment factories, then setupTabs links the tab strip and logs an
 * analytics event for each selected page. Through its RecycledPoolProvider and
 * FeedItemClickListener interfaces it hands out one shared view pool and takes item clicks.
 * onItemClick dispatches on the item's index: index 1 goes to the lot click handler, and index 2
 * toggles a group header in one of two activity-scoped view models.
 */
package by.dramebex.feed.my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.parentRecyclerView
import by.dramebex.app.R
import by.dramebex.feed.adapter.FeedAdapter
import by.dramebex.feed.adapter.RecycledPoolHolder
import by.dramebex.feed.adapter.RecycledPoolProvider
import by.dramebex.feed.my.favorites.FavoritesFragment
import by.dramebex.feed.update.FeedItemClickListener
import by.dramebex.feed.update.LotFeedClickHandler
import by.dramebex.network.Services
import by.dramebex.ui.GroupViewHolder
import by.dramebex.ui.TabsPagerAdapter
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.onPageSelected
import bz.cyleria.libs.showToast
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.android.synthetic.main.fragment_feed_my_lots.*

class MyLotsFragment : Fragment(), RecycledPoolProvider, FeedItemClickListener {
    // A single holder per fragment instance, so every caller of getRecycledViewPool gets the same
    // pool.
    private val poolHolder = RecycledPoolHolder()

    // Built through the activity's ViewModelProvider, so the instance outlives this fragment's
    // view. Because the delegate is lazy, it is only created on the first group click.
    private val createdViewModel by LazyViewModel {
        val navArgs = NavArgs()
        val activity = requireActivity()
        ViewModelProvider(activity, ViewModelFactory(navArgs.key, navArgs.extras))
            .getViewModel(MyCreatedLotsViewModel::class.java, navArgs.tag)
    }

    private val betViewModel by LazyViewModel {
        val navArgs = NavArgs()
        val activity = requireActivity()
        ViewModelProvider(activity, ViewModelFactory(navArgs.key, navArgs.extras))
            .getViewModel(MyFeedPages::class.java, navArgs.tag)
    }

    // One handler is created lazily and reused for every click; its source is overwritten before
    // each use.
    private val feedLotActionsHandler by lazy {
        LotFeedClickHandler(null, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_feed_my_lots, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = arrayOf(
                TabsPagerAdapter.TabItem(getString(R.string.follow)) { FavoritesFragment() },
                TabsPagerAdapter.TabItem(getString(R.string.take)) { MyFeedPageFragment.createFragment(Services.FeedType.bet) },
                TabsPagerAdapter.TabItem(getString(R.string.give)) { MyFeedPageFragment.createFragment(Services.FeedType.create) }
        )

        // childFragmentManager nests the tab fragments under this fragment, so their lifecycle
        // follows it.
        viewPager.adapter = TabsPagerAdapter(childFragmentManager, tabs)
        setupTabs()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Only the first tab is logged here; the other tabs are logged only when a page is
        // selected.
        if (viewPager.currentItem == 0) {
            Analytics.logEvent("Favorite lots screen shown")
        }
    }

    private fun setupTabs() {
        tabs.setupWithViewPager(viewPager)
        // Each index matches the position in the tabs array: 0 is follow, 1 is take, 2 is give.
        viewPager.onPageSelected {
            when(it) {
                0 -> Analytics.logEvent("Favorite lots screen shown")
                1 -> Analytics.logEvent("Want lots screen shown")
                2 -> Analytics.logEvent("My lots screen shown")
                else -> Unit
            }
        }
    }

    override fun getRecycledViewPool(): RecyclerView.RecycledViewPool = poolHolder.recycledViewPool

    override fun onItemClick(item: TaggedValue, view: View) {
        when (item.index) {
            // Sets source to the title of the enclosing FeedAdapter before delegating. It stays
            // null when the view has no parent RecyclerView or that list uses another adapter.
            1 -> feedLotActionsHandler.apply {
                source = view.parentRecyclerView()?.adapter.let {
                    if (it is FeedAdapter) it.title else null
                }
            }.onItemClick(item, view)
            2 -> {
                // The cast throws if an index-2 item carries anything other than a GroupItem.
                val expandableItem = (item.value as GroupViewHolder.GroupItem)
                // The header belongs to exactly one of the two view models; that one toggles it.
                if (createdViewModel.containsGroup(expandableItem))
                    createdViewModel.toggleGroup(expandableItem)
                else
                    betViewModel.toggleGroup(expandableItem)

            }
            else -> showToast("FIXME")
        }
    }
}
