/*
 * Subscription state: expiry and accrual times, free counts and a status string.
 */
package by.dramebex.models

data class SubscriptionInfo(
    val id: String?,
    val expiredAt: Int,
    val nextAccrualAt: Int,
    val freePromote: Int,
    val freeBetCancel: Int,
    val status: String?
) {
    /**
     * The status field is a plain String matched against these values.
     */
    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_CANCELED = "canceled"
    }
}
