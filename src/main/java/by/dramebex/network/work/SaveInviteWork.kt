/*
 * Records an invite for a lot in the background. enqueue stores the lot id and the referrer as
 * work input, and doWork passes them to Repository.saveInvite once a network connection exists.
 * Because work is unique per lot id, only one invite request per lot can be pending at a time.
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

class SaveInviteWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = runBlocking {
        try {
            val lotId = inputData.getLong(LOT_ID, 0L)
            // A missing referrer is sent as "?" rather than failing the work.
            val referrer = inputData.getString(REFERRER) ?: "?"

            Repository.saveInvite(lotId, referrer)
            Result.success()
        } catch (e: Throwable) {
            e.printStackTrace()
            Result.failure()
        }
    }

    companion object {

        private const val LOT_ID = "lotId"
        private const val REFERRER = "referrer"

        fun enqueue(lotId: Long, referrer: String) {
            val name = "SaveInviteWork_$lotId"

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = Data.Builder()
                .putLong(LOT_ID, lotId)
                .putString(REFERRER, referrer)
                .build()

            val request = OneTimeWorkRequest.Builder(SaveInviteWork::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(name)
                .build()

            // KEEP drops the new request while one for the same lot is unfinished, so the first
            // referrer wins. For example, calls for lot 3 with "a" then "b" send only "a".
            WorkManager.getInstance()
                .enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request)
        }
    }
}
