package by.dramebex.karma.billing

import android.util.Log
import bz.cyleria.libs.showToast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.crashlytics.android.Crashlytics

private const val TAG = "Billing"

internal object PurchasesUpdateListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(
        responseCode: Int,
        purchases: MutableList<Purchase>?
    ) {
        Log.d(TAG, "purchasesUpdatedListener: ${responseCode.billingResponseName} $purchases")
        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                // purchases may be null even with OK. Tokens also enqueued by queryPurchases
                // collapse into one unique work.
                purchases?.forEach {
                    PurchaseConsumeWork.enqueueConsume(it.sku, it.purchaseToken)
                }
            }
            BillingClient.BillingResponse.USER_CANCELED -> {
                // Purchase flow cancelled by the user: nothing to report.
            }
            else -> {
                // Handle any other error codes.
                Crashlytics.logException(IllegalStateException("Billing: ${responseCode.billingResponseName}"))
                // Any other code is both reported and shown to the user as the raw response name.
                showToast("Billing: ${responseCode.billingResponseName}")
            }
        }
    }
}
