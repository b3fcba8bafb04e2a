/*
 * Shows the main feed as a tab pager with one page per category, rebuilding the pager adapter
 * whenever the view model's category list changes. The toolbar menu opens the filter screen or
 * launches search for a result, and a returned category id scrolls the pager to that tab. While
 * the location type is "gps", location updates are compared with the saved profile location, and a
 * large move offers to refilter the feed nearby. The feed update watcher's check job is reset with
 * true on resume and false on pause. Item clicks go to a tracker tagged with the clicked list's
 * adapter title.
 */
package by.dramebex.feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.parentRecyclerView
import by.dramebex.app.R
import by.dramebex.feed.adapter.FeedAdapter
import by.dramebex.feed.adapter.RecycledPoolHolder
import by.dramebex.feed.adapter.RecycledPoolProvider
import by.dramebex.feed.search.FeedSearchFragment
import by.dramebex.feed.settings.FeedSettingsFragment
import by.dramebex.feed.update.FeedItemClickListener
import by.dramebex.feed.update.FeedUpdateWatcher
import by.dramebex.feed.update.LotFeedClickHandler
import by.dramebex.feed.update.getCategoryId
import by.dramebex.location.LocationFragment
import by.dramebex.location.Locator
import by.dramebex.location.distanceKm
import by.dramebex.models.FeedCategory
import by.dramebex.models.Location
import by.dramebex.network.exceptionHandler
import by.dramebex.realtime.Realtime
import by.dramebex.settings
import by.dramebex.ui.TabsPagerAdapter
import by.dramebex.ui.empty.EmptyFeed
import bz.cyleria.libs.ArgsViewModelFactory
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.showDialog
import cyleria.libs.ui.hideProgress
import bz.cyleria.libs.ui.recycler.TaggedValue
import cyleria.libs.ui.showProgress
import com.google.android.material.tabs.TabLayout

/**
 * Supplies one RecycledViewPool, held for the fragment's lifetime, to anything asking through
 * RecycledPoolProvider.
 */
class FeedMainFragment : Fragment(R.layout.fragment_feed_main), RecycledPoolProvider,
    FeedItemClickListener {

    private val recycledViewPool = RecycledPoolHolder()
    /**
     * Its source fields are overwritten just before each click is forwarded, so they always
     * describe the latest clicked list.
     */
    private val lotsTracker = LotFeedClickHandler("lots_list", true)

    /**
     * Created on first access through ViewModelFactory, so the view model is scoped to the host
     * activity.
     */
    private val viewModel: FeedMainViewModel by LazyViewModel(ViewModelFactory(this))

    /**
     * Evaluated once when the fragment is constructed, and null if the app config has not loaded
     * yet. The first time, it marks the start tab as set and uses startTabId. Later, givers get
     * giverDefaultTabId and everyone else gets defaultTabId.
     */
    private val startTabId: Long? =
        Realtime.appConfigLiveData.value?.let { appConfig ->
            when {
                !settings.isStartTabSet() -> {
                    settings.setStartTabSet(true)
                    appConfig.startTabId
                }
                settings.isGiver -> appConfig.giverDefaultTabId
                else -> appConfig.defaultTabId
            }
        }

    override fun getRecycledViewPool(): RecyclerView.RecycledViewPool = recycledViewPool.recycledViewPool

    /**
     * Builds one tab per category, in list order, with the page fragment created lazily by
     * CategoryPageFactory under the child fragment manager.
     */
    private fun createPagerAdapter(list: List<FeedCategory>) = list.map { category ->
        TabsPagerAdapter.TabItem(category.title,  CategoryPageFactory(category))
    }.let { items ->
        TabsPagerAdapter(childFragmentManager, items.toTypedArray())
    }

    private fun observeLocation() {
        // The location type is checked both here and in each update, because it can change while
        // the observer stays registered.
        if (settings.locationType != "gps") return
        Locator.instance.result.observe(viewLifecycleOwner, Observer { locationResult ->
            if (settings.locationType != "gps") return@Observer
            if (locationResult == null) return@Observer
            val currentLocation = locationResult.location ?: return@Observer
            val savedLocation = settings.profileGeo ?: return@Observer
            // For example, a saved location 73.9 km away passes the 50 km check, and the dialog
            // shows 73 because toInt truncates.
            val delta = savedLocation.distanceKm(currentLocation)
            // Only a move of more than 50 km from the saved location triggers the prompt, at most
            // once per stale period of the last check.
            if (delta > 50 && settings.isFeedStale) {
                // The check time is recorded before the activity null check, so a detached
                // fragment still counts as having checked.
                settings.lastCheckLocation = System.currentTimeMillis()
                val activity = activity ?: return@Observer
                val message = getString(R.string.warn_geo_format, delta.toInt())
                // Cancelling does nothing. OK applies the current location as the feed filter.
                activity.showDialog(
                    message = message,
                    cancelCallback = LeaveItAction,
                    cancelText = R.string.leave_it,
                    okCallback = { setFeedFilter(currentLocation) },
                    okText = R.string.show_nearby
                )
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 56 is the request code used when launching search. A result is handled only when it
            // is RESULT_OK and carries data.
            56 -> {
                if (resultCode != Activity.RESULT_OK) return
                scrollToCategory((data ?: return).getCategoryId())
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        FeedUpdateWatcher.resetCheckJob(false)
    }

    override fun onResume() {
        super.onResume()
        FeedUpdateWatcher.resetCheckJob(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("Main Feed shown")

        val toolbar = view.findViewById<Toolbar>(ViewIds.toolbar)
        toolbar!!.inflateMenu(R.menu.search)
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_filter -> {
                    Analytics.logEvent("Lots filter clicked", mapOf("source" to "menu"))
                    FeedSettingsFragment.launch(view.context)
                }
                R.id.menu_search -> {
                    startActivityForResult(
                        FeedSearchFragment.createIntent(view.context),
                        56
                    )
                }
            }
            // Returning true consumes every menu click, including items matched by neither branch.
            true
        }
        // Tapping the toolbar itself opens the location screen, which is separate from the filter
        // menu item.
        toolbar.setOnClickListener(FilterClickListener)

        viewModel.categories.observe(viewLifecycleOwner, Observer { list ->
            if (list == null) return@Observer
            val pager = requireView().findViewById<ViewPager>(ViewIds.viewPager)!!
            val currentIndex = pager.currentItem
            val firstTime = pager.adapter == null
            // The adapter is replaced on every emission. Later emissions restore the previous
            // index without animation.
            pager.adapter = createPagerAdapter(list)
            if (!firstTime) {
                pager.setCurrentItem(currentIndex, false)
            } else {
                // Tabs are bound only once, when the pager gets its first adapter.
                view.findViewById<TabLayout>(ViewIds.tabs)!!.setupWithViewPager(pager)
                // The start tab is applied only on a fresh creation, so a restored instance is not
                // forced back to it.
                if (savedInstanceState == null) {
                    val tabIndex = list.indexOfFirst { it.id == startTabId }
                    // For ids [3, 7, 9] with startTabId 7, the index is 1. A missing or null start
                    // tab gives -1, which ViewPager clamps to the first tab.
                    pager.setCurrentItem(if (tabIndex < 0) -1 else tabIndex, false)
                }
            }
        })

        viewModel.subtitle.observe(viewLifecycleOwner, Observer { subtitle ->
            val titleView = requireView().findViewById<Toolbar>(ViewIds.toolbar)
            titleView!!.subtitle = subtitle
        })

        observeLocation()
    }

    override fun onItemClick(item: TaggedValue, view: View) {
        // Both values come from the adapter of the RecyclerView that contains the clicked view,
        // and they are null if that adapter is not a FeedAdapter.
        lotsTracker.source = (view.parentRecyclerView()?.adapter as? FeedAdapter)?.title
        lotsTracker.sourceListCategory = (view.parentRecyclerView()?.adapter as? FeedAdapter)?.getSubtitle()
        lotsTracker.onItemClick(item, view)
    }

    /**
     * Returns without scrolling if categories are not loaded yet. An unknown id gives -1, so the
     * pager lands on the first tab.
     */
    private fun scrollToCategory(id: Long) {
        val position = viewModel.categories.value?.indexOfFirst {
            it.id == id
        } ?: return
        requireView().findViewById<ViewPager>(ViewIds.viewPager)!!.setCurrentItem(position, false)
    }

    private fun setFeedFilter(location: Location) {
        // Progress is shown before launching and hidden on completion, whether the job succeeds,
        // fails or is cancelled.
        activity?.showProgress()
        launchInFragment(exceptionHandler) {
            // The radius falls back to 20 when the profile or its distance is null.
            val radius = settings.userProfile?.distance ?: 20
            Repository.setLocation(location, radius)
            // Runs only after setLocation returns, since both calls run in order inside the
            // coroutine.
            Repository.notifyFeedChange()
        }.invokeOnCompletion {
            activity?.hideProgress()
        }
    }

    /**
     * A no-op used as the dialog's cancel callback.
     */
    object LeaveItAction : () -> Unit {
        override fun invoke() {}
    }

    object FilterClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            Analytics.logEvent("Lots filter clicked", mapOf("source" to "toolbar"))
            LocationFragment.start(view.context)
        }
    }

    class ViewModelFactory(val fragment: Fragment) : () -> FeedMainViewModel {
        /**
         * A fresh NavArgs supplies the key, extras and tag. Using the activity as owner makes the
         * view model outlive this fragment's view.
         */
        override fun invoke(): FeedMainViewModel = NavArgs().run {
            val activity = fragment.requireActivity()
            ViewModelProvider(activity, ArgsViewModelFactory(key, extras))
                .getViewModel(FeedMainViewModel::class.java, tag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The page tag is built from the category id, so each category's page gets a distinct tag.
     */
    private class CategoryPageFactory(private val category: FeedCategory) : () -> FeedPageFragment {
        override fun invoke(): FeedPageFragment = FeedPageFragment.newInstance(
            "FEED_CATEGORY_${category.id}",
            category.id,
            EmptyFeed(),
            category.title
        )
    }

}
