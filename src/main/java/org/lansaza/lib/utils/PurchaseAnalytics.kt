/*
 * Logs purchase-funnel events to Firebase Analytics: item view, begin checkout, purchase and
 * aborted purchase. The first three share buildPurchaseBundle, which wraps the SKU in a one-item
 * array and adds only the optional fields that are present. logPurchaseAborted builds its own flat
 * bundle with the billing response code and message. Each call looks up the analytics instance
 * again, so the object keeps no state between calls.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import org.lansaza.lib.extensions.logTag

object PurchaseAnalytics {

    /**
     * Custom param names written next to Firebase's standard params; this object writes
     * METHOD_KEY, SOURCE_KEY and REASON_KEY itself.
     */
    const val SOURCE_KEY = "source"
    const val METHOD_KEY = "method"
    const val REASON_KEY = "reason"

    const val EDITOR_KEY = "editor"
    const val LOADER_KEY = "loader"
    const val SETTINGS_KEY = "settings"
    const val ONBOARDING_KEY = "onboarding"

    const val UNKNOWN_VALUE = "unknown"
    const val IN_APP_VALUE = "in_app"

    const val PRO_KEY = "pro_key"
    const val PRO_KEY_VALUE = "pro_key"

    /**
     * The instance is always looked up through the application context, whatever context the
     * caller passes.
     */
    private fun getAnalytics(context: Context): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(context.applicationContext)
    }

    private fun buildPurchaseBundle(
        sku: String,
        priceMicros: Long,
        currency: String?,
        method: String?,
        source: String?
    ): Bundle {
        val bundle = Bundle()

        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf<Parcelable>(buildItemBundle(sku)))

        // A zero or negative price leaves VALUE out. Micros are divided by one million, e.g.
        // 4990000 becomes 4.99.
        if (priceMicros > 0) {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, priceMicros / 1_000_000.0)
        }
        // Null or empty strings are skipped rather than stored as empty params.
        if (!currency.isNullOrEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
        }
        if (!method.isNullOrEmpty()) {
            bundle.putString(METHOD_KEY, method)
        }
        if (!source.isNullOrEmpty()) {
            bundle.putString(SOURCE_KEY, source)
        }
        return bundle
    }

    /**
     * The item name repeats the SKU and the category is fixed to "pro"; the item itself carries no
     * price.
     */
    private fun buildItemBundle(sku: String): Bundle {
        return Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, sku)
            putString(FirebaseAnalytics.Param.ITEM_NAME, sku)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "pro")
        }
    }

    fun logBeginCheckout(
        context: Context,
        sku: String,
        priceMicros: Long,
        currency: String?,
        method: String? = null,
        source: String? = null
    ) {
        val tag = logTag()
        val bundle = buildPurchaseBundle(sku, priceMicros, currency, method, source)
        getAnalytics(context).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle)
    }

    fun logViewItem(
        context: Context,
        sku: String,
        source: String? = null
    ) {
        val tag = logTag()
        // Zero price and null currency and method mean the view event carries only the item and,
        // if given, the source.
        val bundle = buildPurchaseBundle(sku, 0L, null, null, source)
        getAnalytics(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }

    fun logPurchaseAborted(
        context: Context,
        sku: String,
        responseCode: Int,
        responseMessage: String?,
        reason: String? = null,
        method: String? = null
    ) {
        val tag = logTag()
        val bundle = Bundle().apply {
            // Unlike the shared builder, the SKU goes in as top-level params rather than an items
            // array. The event name is a custom string, not a Firebase constant.
            putString(FirebaseAnalytics.Param.ITEM_ID, sku)
            putString(FirebaseAnalytics.Param.ITEM_NAME, sku)
            putLong("response_code", responseCode.toLong())
            if (!responseMessage.isNullOrEmpty()) {
                putString("response_message", responseMessage)
            }
            if (!reason.isNullOrEmpty()) {
                putString(REASON_KEY, reason)
            }
            if (!method.isNullOrEmpty()) {
                putString(METHOD_KEY, method)
            }
        }
        getAnalytics(context).logEvent("purchase_aborted", bundle)
    }

    fun logPurchase(
        context: Context,
        sku: String,
        priceMicros: Long,
        currency: String?,
        method: String? = null,
        source: String? = null
    ) {
        val tag = logTag()
        val bundle = buildPurchaseBundle(sku, priceMicros, currency, method, source)
        // The bundle has the same shape as in logBeginCheckout; only the event name differs.
        getAnalytics(context).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
    }
}
