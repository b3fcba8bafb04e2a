/*
 * Finishes the coroutine started by launchUpdateCheck when Play's update-info task completes. The
 * info is passed back only when an update is available and flexible updates are allowed; every
 * other case resumes with null. If a developer-triggered update is already in progress, it first
 * calls completeUpdate through the watcher's manager. Failed tasks are logged to Crashlytics.
 */
package by.dramebex.update

import android.util.Log
import by.dramebex.analytics.Analytics
import com.crashlytics.android.Crashlytics
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class UpdateInfoListener(
    private val continuation: CancellableContinuation<AppUpdateInfo?>,
    private val watcher: AppUpdateWatcher
) : OnCompleteListener<AppUpdateInfo> {

    override fun onComplete(task: Task<AppUpdateInfo>) {
        Log.i("rom", "appUpdateInfoTask complete: ${task.isSuccessful}")

        if (task.isSuccessful) {
            val info = task.result
            val updateAvailability = info.updateAvailability()
            // These two flags feed only the log line below, as q1 and q2.
            val flexibleUpdate = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            val immediateUpdate = info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

            Log.i("rom", "appUpdateInfo: ${info.availableVersionCode()}, installStatus=${info.installStatus()}, updateAvailability=$updateAvailability, q1=$flexibleUpdate, q2=$immediateUpdate")

            when {
                updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    Analytics.logEvent("Update app", mapOf("event" to "auto_restart"))
                    watcher.appUpdateManager.completeUpdate()
                }
                updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                    // Returning skips the null resume at the end, since a continuation may be
                    // resumed only once.
                    continuation.resume(info)
                    return
                }
            }
        } else {
            Crashlytics.logException(task.exception)
        }

        // Reached after a failed task, after an in-progress update, and for any other
        // availability.
        continuation.resume(null)
    }
}
