package by.dramebex.karma.billing

import android.util.Log
import bz.cyleria.libs.showToast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.crashlytics.android.Crashlytics

private const val TAG = "Billing"

internal object PurchasesUpdateListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        Log.d(TAG, "purchasesUpdatedListener: ${responseCode.billingResponseName} $purchases")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // purchases may be null even with OK. Tokens also enqueued by queryPurchases
                // collapse into one unique work.
                // Pending purchases are not paid yet and wait for queryPurchases.
                purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach {
                    PurchaseConsumeWork.enqueueConsume(it.skus[0], it.purchaseToken)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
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
