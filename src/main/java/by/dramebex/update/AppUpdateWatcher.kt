/*
 * Tracks whether a Play in-app update is available and drives it. The init block reads version
 * numbers from Realtime.appConfigLiveData through VersionFlow. For each new value above 137 it
 * runs a Play update-info query through launchUpdateCheck and sets updateState to AVAILABLE or
 * NO_UPDATE. pendingUpdateInfo caches that query so performUpdate can reuse a finished result,
 * while the install listener moves updateState to DOWNLOADING or DOWNLOADED. startUpdate either
 * installs a downloaded update or starts a flow from the cached info, falling back to
 * activity.updateApp on any exception, and onActivityResult queries again after an unsuccessful
 * flow.
 */
package by.dramebex.update

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.MutableLiveData
import bz.cyleria.libs.application
import bz.cyleria.libs.showToastRes
import by.dramebex.app.R
import by.dramebex.realtime.Realtime
import by.dramebex.ui.updateApp
import by.dramebex.analytics.Analytics
import com.crashlytics.android.Crashlytics
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.AppUpdateType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class AppUpdateWatcher(private val coroutineScope: CoroutineScope) : UpdateManager {

    /**
     * Built on first use. The listener maps install statuses to states: 5 shows an error toast and
     * goes back to AVAILABLE, 1 and 2 give DOWNLOADING, and 11 gives DOWNLOADED. Null and other
     * statuses leave the state unchanged.
     */
    internal val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(application).apply {
            registerListener { state: InstallState? ->
                Log.i("rom", "appUpdateManager state: $state")
                when (state?.installStatus()) {
                    5 -> {
                        showToastRes(R.string.error)
                        updateState.value = UpdateManager.UpdateState.AVAILABLE
                    }
                    1, 2 -> updateState.value = UpdateManager.UpdateState.DOWNLOADING
                    11 -> updateState.value = UpdateManager.UpdateState.DOWNLOADED
                }
            }
        }
    }
    /**
     * Last config version above 137; a different value throws away the cached query so a fresh one
     * runs.
     */
    private var installedVersion: Int = 0

    private val updateState = MutableLiveData<UpdateManager.UpdateState>(UpdateManager.UpdateState.NO_UPDATE)

    /**
     * Cleared on a version change and once performUpdate takes it; replaced after an update flow
     * that does not return RESULT_OK.
     */
    private var pendingUpdateInfo: Deferred<AppUpdateInfo?>? = null

    init {
        coroutineScope.launch {
            var updateJob: Job? = null
            VersionFlow(Realtime.appConfigLiveData.asFlow()).distinctUntilChanged()
                .collect {
                    // A value of 137 or below sets NO_UPDATE and starts no query.
                    if (it > 137) {
                        if (installedVersion != it) {
                            installedVersion = it
                            pendingUpdateInfo = null
                        }
                        // Cancelling the old job stops an older, slower check from overwriting the
                        // state set by a newer one.
                        updateJob?.cancel()
                        updateJob = launch {
                            try {
                                // The cache is reused when the version returns, e.g. 140, then
                                // 100, then 140: the second 140 matches installedVersion, so no
                                // new query runs.
                                val appUpdateInfoTask = pendingUpdateInfo ?: launchUpdateCheck()
                                        .also { pendingUpdateInfo = it }
                                val info = appUpdateInfoTask.await()
                                // A null result, from a failed task or an update that is not
                                // flexible, counts as code 0 and gives NO_UPDATE.
                                val updateAvailable = (info?.availableVersionCode() ?: 0) > 137
                                updateState.value =
                                    if (updateAvailable) UpdateManager.UpdateState.AVAILABLE
                                    else UpdateManager.UpdateState.NO_UPDATE
                            } catch (e: Exception) {
                                Crashlytics.logException(e)
                            }
                        }
                    } else {
                        updateState.value = UpdateManager.UpdateState.NO_UPDATE
                    }
                }
        }
    }

    override fun getState(): LiveData<UpdateManager.UpdateState> = updateState

    override fun startUpdate(activity: Activity, immediateAllowed: Boolean) {
        try {
            performUpdate(activity, immediateAllowed)
        } catch (e: Exception) {
            e.printStackTrace()
            activity.updateApp()
        }
    }

    private fun performUpdate(activity: Activity, immediateAllowed: Boolean) {
        // A finished download only needs completeUpdate to install it.
        if (updateState.value == UpdateManager.UpdateState.DOWNLOADED) {
            Analytics.logEvent("Update app", mapOf("event" to "restart"))
            appUpdateManager.completeUpdate()
        } else {
            Log.i("rom", "appUpdateInfoAsync: ${pendingUpdateInfo?.isCompleted}")
            // A missing or unfinished check, or a null result, ends in error().
            // startUpdate catches that and falls back to updateApp.
            val appUpdateInfo = (pendingUpdateInfo?.takeIf { it.isCompleted }
                ?.getCompleted()) ?: error("Empty appUpdateInfo")

            Analytics.logEvent("Update app", mapOf("event" to "download"))
            // With the cache cleared, a second call before a new check throws in the line above
            // and takes the updateApp fallback.
            pendingUpdateInfo = null

            // Immediate only when the caller allows it and Play allows it; the request code marks
            // which flow ran.
            val immediate = immediateAllowed && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                if (immediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                activity,
                if (immediate) APP_UPDATE_REQUEST_IMMEDIATE else APP_UPDATE_REQUEST_FLEXIBLE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true for both update request codes whatever the result. A result other than
        // RESULT_OK starts a new query so a later startUpdate has info.
        return if (requestCode == APP_UPDATE_REQUEST_IMMEDIATE || requestCode == APP_UPDATE_REQUEST_FLEXIBLE) {
            if (resultCode != Activity.RESULT_OK) {
                try {
                    pendingUpdateInfo = launchUpdateCheck()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            true
        } else false
    }

    /**
     * Turns the Play task into a Deferred; UpdateInfoListener resumes with the info or null. It
     * runs in coroutineScope, not under the caller's job.
     */
    private fun launchUpdateCheck(): Deferred<AppUpdateInfo?> = coroutineScope.async {
        suspendCancellableCoroutine<AppUpdateInfo?> {
            appUpdateManager.appUpdateInfo
                .addOnCompleteListener(UpdateInfoListener(it, this@AppUpdateWatcher))
        }
    }

    companion object {
        private const val APP_UPDATE_REQUEST_IMMEDIATE = 888
        private const val APP_UPDATE_REQUEST_FLEXIBLE = 777
    }
}
