/*
 * Exposes main-screen state to the UI as LiveData: a badge flag merged from the realtime
 * notification and message streams, the start city, an update-required flag and a popup to show.
 * On construction it refreshes lots and starts two collectors in the view-model scope. Profile
 * changes re-derive the start city, while each distinct app config re-runs popup handling, the
 * start-city lookup and the version check. An activity calls handleDeepLink to open a pending lot
 * and then the intro screen.
 */
package by.dramebex.activity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import bz.cyleria.libs.launchInViewModel
import by.dramebex.Repository
import by.dramebex.update.AppUpdateWatcher
import by.dramebex.update.UpdateManager
import by.dramebex.realtime.Realtime
import by.dramebex.intro.IntroFeedbackFragment
import by.dramebex.location.getStartCity
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.AppConfig
import by.dramebex.models.UserProfile
import by.dramebex.network.work.SaveInviteWork
import by.dramebex.settings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class MainViewModel : ViewModel() {
    /**
     * Wraps a downstream collector so each notification value is checked against the stored
     * profile when it is emitted, not once at subscription.
     */
    private class BooleanMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Boolean> {
        override suspend fun emit(it: Boolean) {
            // Notifications count toward the badge only while the own profile is stored; without
            // one this always forwards false.
            if (settings.userProfile is UserProfile) {
                collector.emit(it)
            } else {
                collector.emit(false)
            }
        }
    }

    /**
     * Applies the profile gate to every value of the wrapped flow by collecting it through
     * BooleanMapCollector.
     */
    private class BooleanFlow(private val main: Flow<Boolean>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            main.collect(BooleanMapCollector(collector))
        }
    }

    /**
     * Forwards each combined badge value into the liveData builder's scope.
     */
    private class BadgeEmitter(private val emitter: LiveDataScope<Boolean>) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            emitter.emit(value)
        }
    }

    /**
     * onStart seeds both sources with false because combine waits for one value from each before
     * emitting. For example, a message arriving while no profile is stored gives false || true =
     * true. conflate keeps only the latest value when the LiveData side is slower.
     */
    val notificationBadge = liveData<Boolean> {
        val hasNotifications =
            BooleanFlow(Realtime.newNotificationLiveData.asFlow().map { it == true }).onStart { emit(false) }
        val hasMessages = Realtime.newMessageLiveData.asFlow().map { it == true }.onStart { emit(false) }
        combine(hasNotifications, hasMessages) { notification, message ->
            notification || message
        }.conflate().collect(BadgeEmitter(this))
    }

    val starCity = MutableLiveData<AppConfig.StarCity?>()

    val updateRequired = MutableLiveData(false)

    val popup = MutableLiveData<AppConfig.Popup?>()

    /**
     * Falls back to null when no app config has arrived yet, so a previously loaded city is
     * cleared.
     */
    private fun loadStarCity() {
        Realtime.appConfigLiveData.value?.let {
            starCity.value = it.getStartCity()
        } ?: run {
            starCity.value = null
        }
    }

    fun handleDeepLink(act: FragmentActivity) {
        settings.deepLinkInfo?.let { info ->
            info.lotId?.let { lotId ->
                //save the invite when the app was opened from a shared lot link
                if (info.source == "share_viral_lot" && info.referrer != null) {
                    SaveInviteWork.enqueue(lotId, info.referrer)
                }
                // Clearing lotId before navigating keeps a later call from opening the same lot
                // again.
                settings.deepLinkInfo = info.copy(lotId = null)
                startWithNavigationPoint(act, LotDetailActivity.Starter.createIntent(act, lotId))
            }
        }
        // Runs whether or not a deep link was handled.
        if (!settings.isIntroDialogShown) {
            act.startActivity(IntroFeedbackFragment.createIntent(act))
        }
    }

    private fun processPopup(popup: AppConfig.Popup?) {
        if (popup == null) {
            return
        }
        val lastId = settings.lastPopupId
        //nothing shown yet: only remember the id unless it is the very first popup
        if (lastId == 0L && popup.id != 1L) {
            settings.lastPopupId = popup.id
        } else if (lastId < popup.id) {
            settings.lastPopupId = popup.id
            this@MainViewModel.popup.value = popup
        }
    }

    val navigator: UpdateManager = AppUpdateWatcher(viewModelScope)

    init {
        Repository.refreshLotsIfLoggedIn()
        launchInViewModel {
            settings.userProfileLiveData.asFlow().collect {
                loadStarCity()
            }
        }
        launchInViewModel {
            // distinctUntilChanged drops a config equal to the previous one, so an unchanged
            // config does not re-run these steps.
            Realtime.appConfigLiveData.asFlow().distinctUntilChanged().collect {
                processPopup(it.popup)
                loadStarCity()
                // A minVersion of 0 never requires an update; any other value requires one only
                // when it exceeds 137.
                updateRequired.value = it.minVersion != 0 && it.minVersion > 137
            }
        }
    }
}
