/*
 * Schedules and runs a one-off background request that asks the main service for more information
 * about a lot. enqueue packs lotId and questionType into input data under the same keys that
 * doWork reads back, and requires a network connection. WorkManager later calls doWork, which
 * blocks on the suspending service call and turns any thrown error into a failed result.
 */
package by.dramebex.network.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.network.request.RequireAdditionalRequest
import kotlinx.coroutines.runBlocking

class SendLotQuestionWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        fun enqueue(lotId: Long, questionType: String) {
            // One unique name per lot, so with REPLACE a second enqueue for the same lot drops the
            // pending request and keeps only the newest questionType.
            val uniqueWorkName = "SendLotQuestionWork_$lotId"
            val workRequest = OneTimeWorkRequest.Builder(SendLotQuestionWork::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(
                    Data.Builder()
                        .putLong("lotId", lotId)
                        .putString("questionType", questionType)
                        .build()
                )
                .addTag(uniqueWorkName)
                .build()
            WorkManager.getInstance().enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, workRequest)
        }
    }

    /**
     * Worker.doWork is synchronous, so runBlocking is used to wait for the suspending await on the
     * worker's background thread.
     */
    override fun doWork(): Result = runBlocking {
        try {
            val lotId = inputData.getLong("lotId", 0L)
            val questionType = inputData.getString("questionType") ?: "other"
            Services.INSTANCE.mainService.requireAdditional(
                RequireAdditionalRequest(
                    lotId,
                    questionType
                )
            ).await()
            Result.success()
        } catch (e: Throwable) {
            e.printStackTrace()
            // A failure result is final for this request: WorkManager will not run it again,
            // unlike with a retry result.
            Result.failure()
        }
    }
}
