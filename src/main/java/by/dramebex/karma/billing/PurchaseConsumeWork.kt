/*
 * Runs the server side of a paid in-app purchase in the background. enqueueConsume schedules one
 * network-constrained work item per purchase token. doWork sends the token and sku to the server,
 * stores the returned user profile, consumes the token through Billing, then logs analytics and
 * revenue. A failure before the analytics step ends the work as failed, with the error sent to
 * Crashlytics and Analytics.
 */
package by.dramebex.karma.billing

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import by.dramebex.analytics.Analytics
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.network.request.PurchaseRequest
import by.dramebex.settings
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.runBlocking

class PurchaseConsumeWork(context: Context, params: WorkerParameters)
    : Worker(context, params) {

    /**
     * enqueueConsume always puts sku and token; last_seen_lot falls back to 0.
     */
    override fun doWork(): Result {
        val sku: String = inputData.getString("sku")!!
        val token: String = inputData.getString("token")!!
        val lastSeenLot = inputData.getLong("last_seen_lot", 0L)

        // runBlocking lets the synchronous Worker call the suspending server and billing functions
        // on its own thread.
        return runBlocking {
            try {
                with(Services.INSTANCE.mainService.purchase(PurchaseRequest(token, sku)).await()) {
                    settings.userProfile = this
                }

                // Consumed only after the server accepted the purchase; an unconsumed purchase is
                // still returned by queryPurchases at the next billing setup and is enqueued
                // again.
                Billing.getInstance().consumeSku(sku, token)

                Analytics.logEvent(
                    "Buy karma success", mapOf("product" to sku,
                        "last_seen_lot" to lastSeenLot)
                )
                Analytics.increment("num_buy_$sku")

                // Revenue logging is best effort: a missing product or failed detail query goes to
                // Crashlytics without failing the work.
                try {
                    val skuDetails = Billing.getInstance().awaitInAppSkuDetails().find { it.sku ==  sku}
                        ?: throw NullPointerException("Not found skuDetails for sent to Analytics")
                    Analytics.logRevenue(skuDetails)
                } catch(e: Exception) {
                    Crashlytics.log("get skuDetails for Analytics")
                    Crashlytics.logException(e)
                }

                Result.success()
            } catch (e: Exception) {
                e.printStackTrace();
                Crashlytics.logException(e)

                Analytics.logEvent("Error Purchase Consume",
                    mapOf("error" to e.javaClass.simpleName, "message" to e.message,
                        "token" to token, "last_seen_lot" to lastSeenLot))

                Result.failure()
            }
        }
    }

    companion object {
        fun enqueueConsume(sku: String, token: String) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val inputData = Data.Builder()
                .putString("sku", sku)
                .putString("token", token)
                .putLong("last_seen_lot", settings.lastShownLotId)
                .build()

            val work = OneTimeWorkRequestBuilder<PurchaseConsumeWork>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(token)
                .build()

            // Named by the token with KEEP: while work for that token exists, another enqueue from
            // the listener or queryPurchases is ignored.
            WorkManager.getInstance().enqueueUniqueWork(token, ExistingWorkPolicy.KEEP, work)
        }
    }
}
