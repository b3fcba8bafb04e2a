/*
 * Builds a ProductLabel for a billing SKU. The unit count comes from the digits in the SKU title
 * and the price per unit from its micros price. A sale tag is chosen by the SKU's position in the
 * list. A lazily created English NumberFormat with two fraction digits is held at file level and
 * built once.
 */
package by.dramebex.karma.purchases

import by.dramebex.app.R
import bz.cyleria.libs.getString2
import com.android.billingclient.api.SkuDetails
import com.crashlytics.android.Crashlytics
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

private val formatterLazy: Lazy<NumberFormat> = lazy(FormatterProvider.INSTANCE)

fun createPurchaseLabel(purchase: SkuDetails, purchaseIndex: Int): ProductLabel {
    return buildPurchaseLabel(purchase, purchaseIndex)
}

private fun buildPurchaseLabel(purchase: SkuDetails, purchaseIndex: Int): ProductLabel {
    // the number of units is taken from the digits in the product title
    val units = purchase.title.filter { it.isDigit() }.toIntOrNull()
    // Digits anywhere in the title are joined, so "Pack 2 x 50" gives 250. With no digits, or more
    // than an Int can hold, the count is null. The price is micros divided by a million, so
    // 4_990_000 micros over 10 units is 0.499.
    val pricePerUnit = units?.let { (purchase.priceAmountMicros / 1_000_000.0) / it }
    val formattedPrice = pricePerUnit?.let { getFormatter().format(it) }
    val currencySymbol = try {
        Currency.getInstance(purchase.priceCurrencyCode)?.symbol
    } catch (e: Exception) {
        Crashlytics.logException(e)
        null
    }
    // Index 0 has no sale tag, and 1 and 2 get their own strings. Any higher or negative index
    // gets sale_3.
    val sale = when (purchaseIndex) {
        0 -> null
        1 -> R.string.sale_1.getString2()
        2 -> R.string.sale_2.getString2()
        else -> R.string.sale_3.getString2()
    }
    // An unknown unit count shows as "?".
    val formattedPurchase = (units?.toString() ?: "?")
    // Sale text, when present, is upper-cased and padded with a space on each side.
    return ProductLabel(
            pricePerUnit,
            purchase,
            formattedPurchase,
            purchase.price,
            null,
            sale?.let { " ${it.toUpperCase()} " }
    )
}

private fun getFormatter(): NumberFormat = formatterLazy.value

/**
 * Function object passed to lazy. It builds an English-locale NumberFormat with exactly two
 * fraction digits, so 0.499 becomes "0.50".
 */
private class FormatterProvider private constructor() : () -> NumberFormat {

    override fun invoke(): NumberFormat {
        return NumberFormat.getInstance(Locale.ENGLISH).also {
            it.minimumFractionDigits = 2
            it.maximumFractionDigits = 2
        }
    }

    companion object {
        val INSTANCE = FormatterProvider()
    }
}
