package by.dramebex.karma.purchases

import com.android.billingclient.api.SkuDetails

/**
 * One karma pack as the shop shows it: price per karma unit, the store product, the karma amount,
 * the pack price, the saving against the first pack (set by the shop) and the sale badge.
 */
class ProductLabel(
    val pricePerUnit: Double?,
    val skuDetails: SkuDetails,
    val karma: String,
    val price: String,
    var percent: String?,
    val sale: String?
)
