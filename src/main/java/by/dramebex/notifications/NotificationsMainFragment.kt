/*
 * Shows a two-tab pager of messages and notifications, logs an analytics event once each tab's
 * deferred completes, and drives each tab's badge from a Realtime live data flag. A pending tab
 * choice lives in the arguments bundle through setPos, where -1 means none. selectTab can run
 * before the view exists, and restoreSelectedTab later applies the stored choice.
 */
package by.dramebex.notifications

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.onPageSelected
import by.dramebex.analytics.Analytics
import by.dramebex.notifications.PositionArgs.getPos
import by.dramebex.notifications.PositionArgs.setPos
import by.dramebex.app.R
import by.dramebex.notifications.messages.MessagesFragment
import by.dramebex.realtime.Realtime
import by.dramebex.ui.TabsPagerAdapter
import kotlinx.android.synthetic.main.fragment_feed_my_lots.*
import kotlinx.coroutines.CompletableDeferred

class NotificationsMainFragment : Fragment(R.layout.fragment_feed_my_lots) {

    /**
     * Index matches the tab order in tabItems. This field outlives view recreation, so a deferred
     * completed once stays completed, and a later await resumes at once.
     */
    val tabCompletions = Array(2) { CompletableDeferred<Unit>() }

    init {
        // Seeds the bundle with -1, so getPos in restoreSelectedTab finds no pending tab.
        arguments = Bundle().apply {
            setPos(this, -1)
        }
    }

    private fun restoreSelectedTab() {
        val selectedTab = getPos(arguments!!)
        if (selectedTab != -1) {
            viewPager.setCurrentItem(selectedTab, false)
            // Cleared so a later view restore does not jump back to this tab.
            setPos(arguments!!, -1)
        }

        // The page already current at restore is completed directly, since only later page changes
        // reach the onPageSelected callback.
        tabCompletions[viewPager.currentItem].complete(Unit)
        viewPager.onPageSelected { tabCompletions[it].complete(Unit) }
    }

    fun selectTab(tab: Int) {
        val pager = viewPager
        // The synthetic viewPager is null while the fragment has no view.
        if (null == pager) {
            // The view is not there yet, remember the tab for restoreSelectedTab()
            setPos(arguments!!, tab)
        } else {
            setPos(arguments!!, -1)
            pager.setCurrentItem(tab, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabItems = arrayOf(
            TabsPagerAdapter.TabItem(getString(R.string.messages)) {
                MessagesFragment()
            },
            TabsPagerAdapter.TabItem(getString(R.string.notifications)) {
                NotificationsFragment.newInstance("NOTIFICATIONS_ALL")
            }
        )

        viewPager.adapter = TabsPagerAdapter(childFragmentManager, tabItems)
        tabs.setupWithViewPager(viewPager)

        launchInFragment {
            tabCompletions[0].await()
            Analytics.logEvent("Chats List shown")
        }
        launchInFragment {
            tabCompletions[1].await()
            Analytics.logEvent("Notifications List shown")
        }

        // Tab 0 is the messages tab. Its badge stays hidden unless the live data value is exactly
        // true, so null hides it too.
        tabs.getTabAt(0)!!.orCreateBadge.apply {
            backgroundColor = ContextCompat.getColor(activity!!, R.color.colorAccent)
            isVisible = false
            Realtime.newMessageLiveData.observe(viewLifecycleOwner) {
                isVisible = it == true
            }
        }

        tabs.getTabAt(1)!!.orCreateBadge.apply {
            backgroundColor = ContextCompat.getColor(activity!!, R.color.colorAccent)
            isVisible = false
            Realtime.newNotificationLiveData.observe(viewLifecycleOwner) {
                isVisible = it == true
            }
        }
    }

    /**
     * Runs after onViewCreated has set the adapter, so setCurrentItem has pages to select.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        restoreSelectedTab()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
