/*
 * Wraps one Play Billing client: constructing an instance connects at once, and a successful setup
 * loads in-app and subscription product details into deferreds and enqueues server work for each
 * paid in-app purchase. Callers launch purchases with launchBillingFlow and read products through
 * awaitInAppSkuDetails, which suspends until the query finishes or throws if it failed. The
 * consume work calls consumeSku, which waits on the same setup deferred. The companion builds the
 * singleton lazily, so initialize must run before the first getInstance.
 */
package by.dramebex.karma.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.util.Log
import by.dramebex.network.ServerException
import by.dramebex.realtime.Realtime
import bz.cyleria.libs.getString2
import by.dramebex.app.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType.INAPP
import com.android.billingclient.api.BillingClient.SkuType.SUBS
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "Billing"

class Billing private constructor(private val application: Application) {

    /**
     * Each deferred is completed once from the setup callbacks, with the product list or a
     * ServerException; awaiters suspend until then.
     */
    private val inAppSkuDetails = CompletableDeferred<List<SkuDetails>>()
    private val subsSkuDetails = CompletableDeferred<List<SkuDetails>>()

    /**
     * Lazy, so the remote config is read only when setup first queries products. A missing config
     * (value null) counts like showSku4 true and picks the four-item list; only an explicit false
     * picks sku_1 to sku_3.
     */
    private val SKU_LIST: List<String> by lazy {
        if (Realtime.appConfigLiveData.value?.showSku4 != false)
            listOf("sku_5", "sku_6", "sku_7", "sku_4") else listOf("sku_1", "sku_2", "sku_3")
    }

    /**
     * Lets consumeSku wait for a ready client; a non-OK setup code completes it exceptionally, and
     * every later await then throws.
     */
    private val billingSetupDone = CompletableDeferred<Unit>()
    private val purchaseListener = PurchasesUpdateListener
    private val billingClient:BillingClient = BillingClient.newBuilder(application)
        .setListener(purchaseListener)
        .enablePendingPurchases()
        .build()

    init {
        startConnection()
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    suspend fun awaitInAppSkuDetails() : List<SkuDetails> {
        return inAppSkuDetails.await()
    }

    /**
     * Turns the callback-based consume into a suspend call on the IO dispatcher: skus in subsList
     * return at once, otherwise it waits for setup and then until consumeAsync reports, and a
     * non-OK code is thrown to the caller as a ServerException.
     */
    suspend fun consumeSku(sku: String, token: String) = withContext(Dispatchers.IO) {
        if (sku in subsList) return@withContext
        billingSetupDone.await()

        val consumeDone = CompletableDeferred<Unit>()
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, outToken ->
            Log.d(TAG, "consumeAsync: ${result.responseCode.billingResponseName} / $outToken")
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                consumeDone.complete(Unit)
            } else {
                consumeDone.completeExceptionally(ServerException("Billing error consume: ${result.responseCode.billingResponseName}"))
            }
        }

        consumeDone.await()
    }

    /**
     * Each paid purchase is enqueued by its first sku and token; unique work is named by the
     * token, so a purchase also reported by the purchases listener ends up as one work item.
     */
    private fun queryPurchases() {
        val purchasesResult = billingClient.queryPurchases(INAPP)
        Log.d(TAG, "queryPurchases: ${purchasesResult.purchasesList}")

        // Only paid purchases go to the server; pending ones come back here once paid.
        purchasesResult.purchasesList?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach {
            PurchaseConsumeWork.enqueueConsume(it.skus[0], it.purchaseToken)
        }
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponseCode = billingResult.responseCode
                Log.d(TAG, "onBillingSetupFinished: ${billingResponseCode.billingResponseName}")
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    val skuDetailsInApp =
                        SkuDetailsParams.newBuilder().setType(INAPP).setSkusList(SKU_LIST).build()
                    // The two queries run concurrently and each completes only its own deferred; a
                    // null list with OK becomes an empty list.
                    billingClient.querySkuDetailsAsync(skuDetailsInApp) { result, skuDetailsList ->
                        Log.d(TAG, "querySkuDetailsAsync INAPP: ${result.responseCode.billingResponseName} $skuDetailsList")
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            inAppSkuDetails.complete(skuDetailsList.orEmpty())
                        } else {
                            inAppSkuDetails.completeExceptionally(ServerException(getString2(R.string.error_get_purchases)))
                        }
                    }

                    val skuDetailsSubs = SkuDetailsParams.newBuilder().setType(SUBS).setSkusList(subsList).build()
                    billingClient.querySkuDetailsAsync(skuDetailsSubs) { result, skuDetailsList ->
                        Log.d(TAG, "querySkuDetailsAsync SUBS: ${result.responseCode.billingResponseName} $skuDetailsList")
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            subsSkuDetails.complete(skuDetailsList.orEmpty())
                        } else {
                            subsSkuDetails.completeExceptionally(ServerException(getString2(R.string.error_get_purchases)))
                        }
                    }

                    // Marked done without waiting for the product queries, so consume calls depend
                    // only on the connection.
                    billingSetupDone.complete(Unit)
                    queryPurchases()
                } else {
                    // On a failed setup all three deferreds fail, so awaitInAppSkuDetails and
                    // consumeSku throw instead of suspending.
                    inAppSkuDetails.completeExceptionally(ServerException(getString2(R.string.error_get_purchases)))
                    subsSkuDetails.completeExceptionally(ServerException(getString2(R.string.error_get_purchases)))
                    billingSetupDone.completeExceptionally(ServerException("Billing: ${billingResponseCode.billingResponseName}"))
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: Billing? = null
        private lateinit var application: Application

        private val subsList: List<String> = listOf()

        /**
         * Must run before getInstance, which otherwise throws on reading the lateinit application.
         */
        fun initialize(application: Application) {
            this.application = application
        }

        /**
         * The next getInstance builds a new Billing, which connects again with fresh deferreds.
         */
        fun reset() {
            instance = null
        }

        fun getInstance() = instance ?: Billing(application).also { instance = it }
    }
}
