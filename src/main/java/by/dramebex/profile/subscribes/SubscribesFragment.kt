/*
 * Shows a user's followers and followings as two tabs in a ViewPager, for a user id and start page
 * passed in the fragment arguments. A one-shot database read fills in the username. A LiveData of
 * the same user's info drives the pager: the first emission builds the adapter and tabs, and each
 * later emission only refreshes the pages, so the tab titles pick up new counts. Child pages get
 * the user id from the arguments. The fragment also owns a single RecyclerView pool that it hands
 * out through RecycledPoolOwner.
 */
package by.dramebex.profile.subscribes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.database.entity.UserInfoEntity
import by.dramebex.ui.PagerItemsAdapter
import by.dramebex.ui.PagerItemsAdapter.PagerItem
import com.google.android.material.tabs.AppTabLayout
import common.SearchCallback
import common.getUserId
import common.setUserId
import dao.withUserDao
import extensions.bundleOf
import extensions.launchCoroutine
import helpers.Analytics
import helpers.doOnPageChange
import lists.RecycledPoolOwner
import paging.getPageIndex
import paging.setPageIndex

class SubscribesFragment : Fragment(R.layout.fragment_subscribes), RecycledPoolOwner {

    companion object {

        /**
         * Tab titles are read from the LiveData's current value each time they are requested, so
         * the counts only change after notifyDataSetChanged.
         */
        private class SubscribesPagerAdapter(
            items: Array<PagerItem>,
            private val fragment: SubscribesFragment,
            private val data: LiveData<UserInfoEntity?>,
            fm: FragmentManager,
        ) : PagerItemsAdapter(fm, items) {
            override fun getPageTitle(position: Int): CharSequence {
                // Position 0 is the subscribers tab and every other position is the subscribed
                // tab, matching the order of the items built in setupPager. With no info yet, an
                // empty string goes into the format and trim removes the leftover whitespace.
                return if (position == 0) {
                    fragment.getString(
                        R.string.format_subscribers,
                        data.value?.subscribersCount ?: ""
                    ).trim()
                } else {
                    fragment.getString(
                        R.string.format_subscribed,
                        data.value?.subscribedCount ?: ""
                    ).trim()
                }
            }
        }

        fun createIntent(
            context: Context,
            userId: Long,
            pageIndex: Int,
        ): Intent {
            // The user id and page index go into the fragment arguments, where onViewCreated and
            // setupPager read them back.
            val fragmentArgs = bundleOf {
                setUserId(userId)
                setPageIndex(pageIndex)
            }
            return GeneralFragmentActivity.newIntent(
                context,
                SubscribesFragment::class.java,
                fragmentArgs = fragmentArgs,
                theme = R.style.AppTheme_NoActionBar,
            )
        }

        /**
         * By default the screen opens on page 0, the subscribers tab.
         */
        fun launch(context: Context, userId: Long, pageIndex: Int = 0) {
            context.startActivity(createIntent(context, userId, pageIndex))
        }
    }

    /**
     * Created once per fragment instance and returned by getRecycledViewPool for the fragment's
     * whole lifetime.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("User Subscribes Shown")

        requireView().findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            onCloseClicked()
        }

        // This one-time load sets the username, separately from the LiveData below, which drives
        // only the pager.
        launchCoroutine {
            val userInfo = withUserDao { getUser(requireArguments().getUserId()) }
            userInfo?.let { requireView().findViewById<TextView>(R.id.tv_name).text = it.username }
        }

        val userInfoDao = AppDatabase.getInstance().userDao()
        val userInfoLiveData = userInfoDao.observeUserInfo(requireArguments().getUserId())
        // Every emission, including null, calls setupPager. The savedInstanceState captured here
        // only matters on the first call, because later calls only refresh the existing adapter.
        userInfoLiveData.observe(viewLifecycleOwner) { info ->
            (::setupPager) (savedInstanceState, userInfoLiveData, info)
        }
    }

    private fun setupPager(
        savedInstanceState: Bundle?,
        infoLiveData: LiveData<UserInfoEntity?>,
        info: UserInfoEntity?,
    ) {
        with(requireView().findViewById<ViewPager>(R.id.vp_subscribes)) {
            // An existing adapter means the pager was already built, so it is only refreshed,
            // which avoids building duplicate adapters and tab listeners.
            if (this.adapter == null) {
                val items = arrayOf(
                    PagerItem("") {
                        SubscribesPageFragment.newInstance(
                            arguments!!.getUserId(),
                            SubscribesPageFragment.SubscribeType.Subscribers
                        )
                    },
                    PagerItem("") {
                        SubscribesPageFragment.newInstance(
                            arguments!!.getUserId(),
                            SubscribesPageFragment.SubscribeType.Subscribed
                        )
                    },
                )
                adapter = SubscribesPagerAdapter(items, this@SubscribesFragment, infoLiveData, childFragmentManager)
                requireView().findViewById<AppTabLayout>(R.id.tabs).setupWithViewPager(this)
                requireView().findViewById<AppTabLayout>(R.id.tabs).doOnPageChange {
                    // On a page change, only the first visible child fragment that implements
                    // SearchCallback is told about it.
                    childFragmentManager.fragments.firstOrNull { f -> f is SearchCallback && f.isMenuVisible }?.let {
                        (it as SearchCallback).onPageChanged()
                    }
                }
                // The starting page from the arguments is applied only on a fresh start, so a
                // restored pager keeps the page the user last had open.
                if (savedInstanceState == null)
                    setCurrentItem(requireArguments().getPageIndex(), false)
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun onCloseClicked() {
        activity?.finish()
    }

    override fun getRecycledViewPool(): RecyclerView.RecycledViewPool = recycledViewPool
}
