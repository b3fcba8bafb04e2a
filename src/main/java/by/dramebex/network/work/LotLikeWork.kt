/*
 * Sends a like or unlike for a lot in the background. enqueue stores the lot id and the liked flag
 * as work input, and doWork reads both back and calls Repository.likeLot when the device is
 * connected. Work is unique per lot id, and the latest call takes over from an unfinished earlier
 * one.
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
import by.dramebex.Repository
import kotlinx.coroutines.runBlocking

class LotLikeWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = runBlocking {
        try {
            val lotId = inputData.getLong(LOT_ID, 0L)
            val liked = inputData.getBoolean(LIKED, false)

            Repository.likeLot(lotId, liked)

            Result.success()
        } catch (t: Throwable) {
            t.printStackTrace()
            Result.failure()
        }
    }

    companion object {

        private const val LOT_ID = "lotId"
        private const val LIKED = "liked"

        fun enqueue(lotId: Long, liked: Boolean) {
            val name = "LotLikeWork_$lotId"

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = Data.Builder()
                .putLong(LOT_ID, lotId)
                .putBoolean(LIKED, liked)
                .build()

            val request = OneTimeWorkRequest.Builder(LotLikeWork::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(name)
                .build()

            // REPLACE cancels any unfinished request for the same lot. For example, liking then
            // quickly unliking lot 7 leaves only the liked=false request, so the final toggle
            // state is the one sent.
            WorkManager.getInstance()
                .enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
