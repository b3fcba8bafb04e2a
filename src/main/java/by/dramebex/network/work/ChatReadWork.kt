/*
 * Marks a chat as read in the background. enqueue packs the chat id into the work input, and
 * WorkManager later runs doWork once the network is connected. doWork reads the id back and passes
 * it to Repository.setChatRead. Requests are unique per chat id, so repeated calls for one chat
 * while a request is still pending collapse into one.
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

class ChatReadWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * runBlocking holds the worker thread until the suspending repository call returns, so the
     * result reflects its outcome. Any throw ends as failure, which WorkManager does not retry.
     */
    override fun doWork(): Result = runBlocking {
        try {
            val chatId = inputData.getLong(CHAT_ID, 0L)

            Repository.setChatRead(chatId)

            Result.success()
        } catch (t: Throwable) {
            t.printStackTrace()
            Result.failure()
        }
    }

    companion object {

        private const val CHAT_ID = "chatId"

        fun enqueue(chatId: Long) {
            val name = "ChatReadWork_$chatId"

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = Data.Builder()
                .putLong(CHAT_ID, chatId)
                .build()

            val request = OneTimeWorkRequest.Builder(ChatReadWork::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(name)
                .build()

            WorkManager.getInstance()
                .enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request)
        }
    }
}
