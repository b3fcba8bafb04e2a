/*
 * Hosts the app's four main tabs in a fragment host driven by a bottom navigation bar, and keeps
 * the screen in step with view-model and realtime state. Numeric "pages" come from the launch
 * intent, new intents or nav clicks, and all pass through selectTab. It turns them into host
 * positions and, for pages 5 and 6, into a notifications sub-tab. Observers registered in onCreate
 * drive the badges, the star-city view, config popups and a forced-update dialog. The dialog field
 * is shared across update-state emissions, so the forced dialog is created at most once while it
 * stays needed.
 */
package by.dramebex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import by.dramebex.ViewIds
import by.dramebex.analytics.Analytics
import by.dramebex.update.UpdateManager.UpdateState
import by.dramebex.app.R
import by.dramebex.feed.FeedMainFragment
import by.dramebex.feed.my.MyLotsFragment
import by.dramebex.feed.update.FeedUpdateObserver as ILongFeed
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.notifications.NotificationsMainFragment
import by.dramebex.profile.ProfileMyFragment
import by.dramebex.realtime.Realtime
import by.dramebex.ui.BottomNavBarView
import by.dramebex.ui.Selectable
import by.dramebex.ui.StarCityViewHolder
import by.dramebex.ui.showAppConfigPopup
import by.dramebex.ui.showForceUpdateAppDialog
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.toDp
import cyleria.libs.ui.CircleImageView
import cyleria.libs.ui.FragmentHostLayout

class MainActivity : BaseActivity(R.layout.activity_main), Selectable {
    /**
     * Holds the forced-update dialog while it is showing and is null otherwise, so repeated
     * AVAILABLE emissions reuse it instead of stacking dialogs.
     */
    private var dialog: AlertDialog? = null

    companion object {
        /**
         * The page is stored in the intent and read back by getPage in onCreate and onNewIntent;
         * selectTab decides which values have any effect.
         */
        fun createIntent(context: Context, page: Int = 0): Intent =
            Intent(context, MainActivity::class.java).apply { setPage(page) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The navigator gets the result first; only results it does not consume reach the default
        // handling.
        if (!viewModel.navigator.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initialize()

        val fragmentHost = findViewById<FragmentHostLayout>(ViewIds.fragmentHost)

        fragmentHost.setup(
            supportFragmentManager,
            savedInstanceState,
            FeedMainFragment::class.java,
            MyLotsFragment::class.java,
            NotificationsMainFragment::class.java,
            ProfileMyFragment::class.java
        )

        // Nav items map to page numbers, not positions, so every click goes through the same
        // selectTab mapping. Passing the item's isSelected lets a repeat tap refresh the feed, and
        // the listener always returns true.
        findViewById<BottomNavBarView>(ViewIds.bottomNavigation).onNavItemClickListener = {
            when (it.id) {
                R.id.navFav -> selectTab(2, it.isSelected)
                R.id.navHome -> selectTab(1, it.isSelected)
                R.id.navNotif -> selectTab(3, it.isSelected)
                R.id.navProfile -> selectTab(4, it.isSelected)
            }
            true
        }

        // Only a fresh start picks the tab, counts a session and handles deep links; after
        // recreation the host restores its own state from savedInstanceState.
        if (savedInstanceState == null) {
            findViewById<BottomNavBarView>(ViewIds.bottomNavigation).setSelectedPosition(0)
            val page = intent.getPage()

            // A missing page reads as 0, which falls back to page 1, the first tab.
            selectTab(if (page == 0) 1 else page)
            Analytics.instance.increment("sessions_count")
            viewModel.handleDeepLink(asActivityBase())
        }

        findViewById<CircleImageView>(ViewIds.navFab).setOnClickListener {
            LotCreateFragment.start(asActivityBase(), "main_button")
        }

        Realtime.favoritesLiveData.observe(this) {
            findViewById<ImageButton>(ViewIds.navFav).isActivated = it == true
        }

        viewModel.starCity.observe(this) { starCityViewHolder.bind(it) }
        viewModel.popup.observe(this) {
            it?.let { showAppConfigPopup(it) }
        }

        viewModel.notificationBadge.observe(this) {
            findViewById<View>(ViewIds.badgeNotification).setVisibleBy(it)
        }

        // One observer drives both the profile badge and the forced update; the badge shows while
        // an update is available or downloaded.
        viewModel.navigator.state.observe(this) {
            findViewById<View>(ViewIds.badgeProfile).setVisibleBy(
                it === UpdateState.AVAILABLE || it === UpdateState.DOWNLOADED
            )

            val config = Realtime.appConfigLiveData.value
            // Without config, or with minVersion 0, the update is never forced.
            val minVersion = config?.minVersion ?: 0

            // 137 is the version code of this build
            dialog = if (it === UpdateState.AVAILABLE && minVersion > 0 && 137 < minVersion) {
                dialog ?: run {
                    // The update starts once when the dialog is first created, and again from the
                    // dialog's callback.
                    viewModel.navigator.startUpdate(asActivityBase(), true)
                    showForceUpdateAppDialog {
                        viewModel.navigator.startUpdate(asActivityBase(), true)
                    }
                }
            } else {
                dialog?.dismiss()
                null
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike in onCreate, page 0 is not remapped here, so selectTab ignores it and the current
        // tab stays.
        selectTab(intent.getPage())
    }

    private fun initialize() {
    }

    /**
     * Built on first access with a factory fed from a new NavArgs' key and extras, and fetched
     * under its tag.
     */
    private val viewModel: MainViewModel by LazyViewModel {
        val args = NavArgs()
        ViewModelProvider(this, ViewModelFactory(args.key, args.extras))
            .getViewModel(MainViewModel::class.java, args.tag)
    }

    /**
     * Resolved on the first star-city emission, after the layout passed to the constructor is in
     * place.
     */
    private val starCityViewHolder by lazy {
        StarCityViewHolder(
            findViewById(ViewIds.startCityStub),
            this,
            findViewById(ViewIds.navFab)
        )
    }

    override fun getSelectedIndex(): Int = 52.toDp()

    /**
     * Pages 1 to 4 map to positions 0 to 3, and pages 5 and 6 both map to the notifications
     * position 2. Any other page returns without changes. Example: page 6 selects position 2, then
     * sub-tab 1 inside NotificationsMainFragment.
     */
    private fun selectTab(page: Int, isSelected: Boolean? = null) {
        val position = when (page) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            5, 6 -> 2
            else -> return
        }

        findViewById<BottomNavBarView>(ViewIds.bottomNavigation).setSelectedPosition(position)

        // The callback gets the fragment at that position, so the cast to
        // NotificationsMainFragment holds only because pages 5 and 6 map to position 2.
        findViewById<FragmentHostLayout>(ViewIds.fragmentHost).navigateTo(position, true) {
            if (page == 5 || page == 6) {
                (it as NotificationsMainFragment).selectTab(if (page == 5) 0 else 1)
            }

            // A repeat tap on the home, favorites or notifications tab asks the visible child feed
            // to refresh. Only nav clicks pass isSelected, and the profile tab never refreshes.
            if (isSelected == true && (page == 1 || page == 2 || page == 3)) {
                val fragment = it.childFragmentManager.fragments.firstOrNull { f ->
                    f is ILongFeed && f.isMenuVisible
                }

                (fragment as? ILongFeed)?.onFeedUpdated()
            }
        }
    }
}
