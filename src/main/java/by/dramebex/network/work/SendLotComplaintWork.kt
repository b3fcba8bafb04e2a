/*
 * Files a complaint about a lot in the background. enqueue stores the lot id and the complaint
 * type as work input, and doWork rebuilds a ComplaintRequest from them and sends it through
 * mainService once connected. Unlike the sibling workers, this one uses plain string literals as
 * input keys, so the keys in enqueue and doWork must be kept identical by hand.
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
import by.dramebex.network.request.ComplaintRequest
import kotlinx.coroutines.runBlocking

class SendLotComplaintWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = runBlocking {
        try {
            val lotId = inputData.getLong("lotId", 0L)
            // An absent type falls back to "other", and an absent lot id reads as 0.
            val complaintType = inputData.getString("complaintType") ?: "other"
            val request = ComplaintRequest("lot", lotId, complaintType)

            // await suspends inside runBlocking until the call completes. Any throw lands in the
            // catch and ends as a failure that is not retried.
            Services.INSTANCE.mainService
                .sendComplaint(request)
                .await()

            Result.success()
        } catch (t: Throwable) {
            t.printStackTrace()
            Result.failure()
        }
    }

    companion object {

        fun enqueue(lotId: Long, complaintType: String) {
            val name = "sendLotComplaint_$lotId"

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = Data.Builder()
                .putLong("lotId", lotId)
                .putString("complaintType", complaintType)
                .build()

            val request = OneTimeWorkRequest.Builder(SendLotComplaintWork::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(name)
                .build()

            // REPLACE lets a newer complaint type for the same lot supersede one that is still
            // pending.
            WorkManager.getInstance()
                .enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
