/*
 * Checks and sells Play in-app purchases, reporting the result through the base validator's
 * updateState and the listener. startLicenseCheck must run first: it stops when Play services are
 * unavailable, otherwise builds the billing client and, once connected, queries owned in-app
 * purchases. Those purchases, and any later delivered to onPurchasesUpdated, go through
 * processPurchases, which sets LICENSED when a purchase whose SKU is in validSkuList is PURCHASED,
 * then acknowledges unacknowledged purchases. startPurchase uses the same lateinit client, so it
 * needs startLicenseCheck to have built it.
 */
package org.lansaza.billing.validators

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import org.lansaza.billing.LicenseState
import org.lansaza.billing.R
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag

/**
 * License checks for Play based in app purchases.
 *
 */
class GoogleInAppValidator(
    listener: LicenseListener,
    cachedState: LicenseState,
    private val primarySky: String,
    private val validSkuList: List<String>
) : LicenseValidator(listener, cachedState), PurchasesUpdatedListener {

    override val providerName = providerId

    private lateinit var billingClient: BillingClient

    private val listener2 = listener

    /**
     * An OK update passes only the delivered purchases without fullList, so a missing valid SKU
     * never downgrades the state here; ITEM_ALREADY_OWNED instead re-reads the whole owned list,
     * and every other code is ignored.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        KLog.debug(logTag, "Purchases updated ${result.responseCode} ${result.debugMessage}")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                processPurchases(purchases)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                queryInAppProducts()
            }
        }
    }

    override fun startPurchase(activity: Activity) {
        val skuDetailsParams = SkuDetailsParams.newBuilder()
        skuDetailsParams.setSkusList(listOf(primarySky))
            .setType(BillingClient.SkuType.INAPP)
        // Only the first SKU detail is used; a null or empty list reports GOOGLE_SERVICES_ERROR
        // with a localized message instead of opening the billing flow.
        billingClient.querySkuDetailsAsync(skuDetailsParams.build()) { response, list ->
            list?.getOrNull(0)?.also { singleSku ->
                KLog.debug(logTag, "Starting in app purchase for " + list + "[0]")
                val billingParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(singleSku)
                    .build()
                billingClient.launchBillingFlow(activity, billingParams)
            } ?: run {
                KLog.warn(logTag, "Error getting SKU $primarySky, response $response")
                listener2.onValidatorError(
                    LicenseValidatorError.GOOGLE_SERVICES_ERROR,
                    activity.getString(R.string.dialog_gopro_inapp_failed)
                )
            }
        }
    }

    override fun startLicenseCheck(context: Context) {
        // Returning here leaves the cached license state untouched, since updateState is never
        // called.
        if (!isPlayServicesAvailable(context)) {
            KLog.warn(logTag, "Play services not installed, cant check in app purchases")
            return
        }
        connectBilling(context)
    }

    private fun connectBilling(context: Context) {
        // Each call builds a fresh client that replaces any earlier one and registers this
        // validator to receive purchase updates.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    KLog.debug(logTag, "Billing setup finished ${result.debugMessage}")
                    // A failed setup skips the query, leaving the state unchanged, and a
                    // disconnect below is only logged with no reconnection attempt.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryInAppProducts()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    KLog.debug(logTag, "Billing service disconnected")
                }
            })
        } else {
            queryInAppProducts()
        }
    }

    private fun isPlayServicesAvailable(context: Context): Boolean {
        try {
            val api = GoogleApiAvailability.getInstance()
            val status = api.isGooglePlayServicesAvailable(context)
            // Only these four statuses count as unavailable; any other status, or an exception
            // thrown by the check, falls through to true.
            if (status == ConnectionResult.API_UNAVAILABLE ||
                status == ConnectionResult.SERVICE_MISSING ||
                status == ConnectionResult.SERVICE_DISABLED ||
                status == ConnectionResult.SERVICE_INVALID) {
                return false
            }
        } catch (e: Exception) {
            KLog.warnThrowable(logTag, "Unable to check Play Services", e)
        }
        return true
    }

    /**
     * fullList marks a complete owned list, the only case allowed to set NOT_LICENSED. For
     * example, a single PENDING purchase of a valid SKU gives NOT_LICENSED from queryInAppProducts
     * but no change from onPurchasesUpdated.
     */
    private fun processPurchases(purchases: MutableList<Purchase>?, fullList: Boolean = false) {
        val filtered = purchases?.filter { validSkuList.contains(it.sku) }
        // hasValidSku can only be true when purchases is non-null, which the !! in the loop below
        // relies on.
        val hasValidSku = filtered?.any {
            KLog.info(logTag, "Purchase ${it.sku}: ${it.purchaseState}")
            it.purchaseState == Purchase.PurchaseState.PURCHASED
        }== true
        if (hasValidSku) {
            updateState(LicenseState.LICENSED)
            // Acknowledge them all
            for (purchase in purchases!!) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { response: BillingResult ->
                        KLog.info(logTag, "Purchase ack: ${response.responseCode}")
                    }
                }
            }
        } else if (fullList) {
            KLog.debug(logTag, "Got purchases with no SKU listed")
            updateState(LicenseState.NOT_LICENSED)
        }
    }

    private fun queryInAppProducts() {
        // The list is processed only when the query reports OK; otherwise nothing changes.
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        KLog.debug(logTag, result.purchasesList?.joinToString(",") { it.sku }.toString())
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchases(result.purchasesList, true)
        }
    }

    companion object {
        /**
         * Returned as providerName.
         */
        const val providerId: String = "googleinapp"
    }
}
