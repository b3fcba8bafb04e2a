/*
 * Maps a Play Billing response code to the name of its BillingResponseCode constant. Any value
 * that no listed constant matches becomes UNKNOWN_ followed by the number, so 99 gives
 * "UNKNOWN_99".
 */
package by.dramebex.karma.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode

/** The constant name of a Play Billing response code, for logs and error texts. */
internal val Int.billingResponseName: String
    get() = when (this) {
        // The first branch whose constant equals the receiver supplies the name; the else branch
        // is reached only when no listed constant matches.
        BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingResponseCode.OK -> "OK"
        BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingResponseCode.ERROR -> "ERROR"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        else -> "UNKNOWN_$this"
    }
