/*
 * Runs as a WorkManager job that uploads the "pushToken" input only when it differs from the token
 * saved in UserSession. A missing or unchanged token succeeds with no request, and any thrown
 * error is printed before the job asks to retry.
 */
package by.dramebex.network.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import by.dramebex.network.Services
import by.dramebex.network.request.PushTokenRequest
import calls.await
import common.UserSession

class PushTokenWork(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = runCatching {
        inputData.getString("pushToken")
            ?.takeIf { it != UserSession.instance().savedPushToken() }
            ?.let { token ->
                Services.getApiService().updatePushToken(PushTokenRequest(token))
                    .await()
                // The token is saved only after the request succeeds, so after a failed upload it
                // still differs on the retried run.
                UserSession.instance().savePushToken(token)
            }
    }.fold(
        onSuccess = { Result.success() },
        onFailure = { error ->
            error.printStackTrace()
            Result.retry()
        },
    )

    companion object
}
