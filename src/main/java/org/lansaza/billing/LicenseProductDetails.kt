/*
 * Immutable description of a purchasable licence product and its price.
 */
package org.lansaza.billing

data class LicenseProductDetails(
    val sku: String,
    val name: String,
    val price: String,
    val priceAmountMicros: Long = 0L,
    val priceCurrencyCode: String = ""
)
