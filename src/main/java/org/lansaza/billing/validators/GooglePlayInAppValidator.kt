/*
 * Checks and sells one-time in-app licences through Google Play Billing and reports the outcome
 * through the validator state and listener callbacks. Both checkLicense and startPurchase go
 * through ensureConnected, which builds a single BillingClient on first use, connects it if
 * needed, then queries owned purchases and, while the cache is empty, product details. Results
 * from that query and from onPurchasesUpdated both reach processPurchases. processPurchases
 * rebuilds purchasedSkus, records the token and product id, sets the licence state and
 * acknowledges new purchases with delayed retries. The cached details in productDetailsMap back
 * getSkuDetails.
 */
package org.lansaza.billing.validators

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.common.GoogleApiAvailability
import org.lansaza.billing.LicenseProductDetails
import org.lansaza.billing.LicenseState
import org.lansaza.billing.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.PurchaseAnalytics

/**
 * Only purchases containing a SKU from validSkuList count toward the licence, and startPurchase
 * offers only primarySku.
 */
class GooglePlayInAppValidator(private val listener: LicenseValidatorListener, cachedState: LicenseState, private val primarySku: String, private val validSkuList: List<String>) : LicenseValidator(listener, cachedState), PurchasesUpdatedListener {
    /**
     * Set from the first purchased purchase in processPurchases; stays null until then and is not
     * cleared when the state drops to NOT_LICENSED.
     */
    private var productId: String? = null
    private var purchaseToken: String? = null
    private val queryParams: QueryProductDetailsParams
    /**
     * SKUs of purchased items. A full refresh rebuilds it, while updates from onPurchasesUpdated
     * are appended to what is already there.
     */
    private val purchasedSkus = ArrayList<String>()
    override val key: String = PROVIDER
    override val alternateKey: String?
        get() = productId
    override val extraKey: String?
        get() = purchaseToken
    override val skus: List<String>
        get() = purchasedSkus.toList()

    /**
     * A successful update is processed as incremental, so SKUs already recorded are kept and the
     * state is never set to NOT_LICENSED from here.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val code = result.responseCode
        if (code == 0) {
            processPurchases(purchases, false)
        } else if (code == 7) {
            // ITEM_ALREADY_OWNED: re-query purchases to pick up the existing ownership.
            queryPurchases()
        } else {
            // Analytics are skipped when ensureConnected has not yet stored a context.
            context?.let {
                PurchaseAnalytics.logPurchaseAborted(it, primarySku, code, result.debugMessage, billingErrorName(code), "in_app")
            }
        }
    }

    /**
     * Created lazily in ensureConnected; every query method reads it and assumes it has been
     * built.
     */
    private lateinit var billingClient: BillingClient
    private var context: Context? = null

    /**
     * Product details keyed by product id; filled by queryProductDetails and only refetched while
     * it is empty.
     */
    private val productDetailsMap: HashMap<String, LicenseProductDetails> = HashMap()
    /**
     * Set only in debug builds and never reset here; while true, processPurchases records the
     * configured Play Pass SKU in place of the real one.
     */
    private var playPassForced = false

    override fun getSkuDetails(sku: String): LicenseProductDetails? = productDetailsMap[sku]


    init {
        // Built once from validSkuList, all as one-time (inapp) products, and reused by both
        // detail queries.
        queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(validSkuList.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType("inapp")
                    .build()
            })
            .build()
    }

    override fun startPurchase(activity: Activity) {
        // A client that was never built or has lost its connection is reconnected first, and the
        // flow starts only if that succeeds.
        if (!::billingClient.isInitialized || !billingClient.isReady) {
            Logger.w(logTag(), "Billing client not ready, reconnecting before purchase flow")
            ensureConnected(activity) { isReady ->
                if (isReady) {
                    launchBillingFlow(activity)
                } else {
                    listener.onError(LicenseValidatorError.GOOGLE_SERVICES_ERROR, activity.getString(R.string.dialog_gopro_inapp_failed))
                }
            }
            return
        }
        launchBillingFlow(activity)
    }

    private fun launchBillingFlow(activity: Activity) {
        val client = billingClient
        // Details are fetched again rather than read from productDetailsMap, so the flow always
        // uses a fresh ProductDetails object.
        client.queryProductDetailsAsync(queryParams) { result, productDetailsList ->
            val productDetails = productDetailsList.find { it.productId == primarySku }
            // Fails with GOOGLE_SERVICES_ERROR when the query fails or when primarySku is missing
            // from the results, even if other SKUs came back.
            if (result.responseCode == BillingClient.BillingResponseCode.OK && productDetails != null) {
                billingClient.launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                            )
                        )
                        .build()
                )
            } else {
                Logger.w(logTag(), "Error getting SKU $primarySku, response $result")
                listener.onError(
                    LicenseValidatorError.GOOGLE_SERVICES_ERROR,
                    activity.getString(R.string.dialog_gopro_inapp_failed)
                )
            }
        }
    }

    override fun checkLicense(activity: Activity) {
        // The forced Play Pass flag is read only in debug builds.
        if (BuildEnv.isDebug()) {
            val debugSettings = DebugSettings.get(activity)
            if (debugSettings.isForcePlaypassSku) {
                Logger.d(logTag(), "Forcing play pass")
                playPassForced = true
            }
        }
        // Without Play Services nothing is queried and the current state is left unchanged.
        if (isPlayServicesAvailable(activity)) {
            ensureConnected(activity, null)
        } else {
            Logger.w(logTag(), "Play services not installed, cant check in app purchases")
        }
    }


    private fun queryProductDetails() {
        val client = billingClient
        client.queryProductDetailsAsync(queryParams) { result, productDetailsList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Products without one-time offer details are stored with an empty price, zero
                // micros and an empty currency.
                productDetailsList.forEach {
                    val productId = it.productId
                    val pricing = it.oneTimePurchaseOfferDetails
                    val productDetails = LicenseProductDetails(
                        productId,
                        it.name,
                        pricing?.formattedPrice ?: "",
                        pricing?.priceAmountMicros ?: 0L,
                        pricing?.priceCurrencyCode ?: ""
                    )
                    // Logs a product only the first time it is seen, but always overwrites the
                    // stored entry.
                    if (!productDetailsMap.containsKey(productId)) {
                        Logger.d(logTag(), productDetails.toString())
                    }
                    productDetailsMap[productId] = productDetails
                }
                // Listeners are notified only when at least one product came back.
                if (productDetailsList.isNotEmpty()) { listener.onStateChanged(this) }
            }
        }
    }

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()
        val client = billingClient
        client.queryPurchasesAsync(params) { result, purchaseList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchaseList, true)
            }
        }
    }

    private fun processPurchases(purchases: List<Purchase>?, isFullRefresh: Boolean) {
        // Purchases with no SKU from validSkuList are dropped before anything else; a null list
        // skips straight to the full-refresh handling below.
        purchases
            ?.filter { it.products.any { sku -> validSkuList.contains(sku) } }
            ?.let { purchaseList ->
                if (isFullRefresh) {
                    purchasedSkus.clear()
                }
                purchaseList
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    .forEach {
                        // A purchase can hold several products, and each one is recorded.
                        it.products.forEach { sku ->
                            if (BuildEnv.isDebug() && playPassForced) {
                                val forcedSku = BuildEnv.getPlayPassSku()
                                Logger.d(logTag(), "Forcing play pass for $sku: $forcedSku")
                                // When no Play Pass SKU is configured, the real SKU is kept.
                                purchasedSkus.add(forcedSku ?: sku)
                            } else {
                                purchasedSkus.add(sku)
                            }
                        }
                    }
                if (purchaseList.isNotEmpty()) {
                    val purchased = purchaseList.any {
                        Logger.d(logTag(), "Purchase ${it.products}: ${it.purchaseState}")
                        it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    // Pending purchases alone never grant the licence; at least one must be
                    // PURCHASED.
                    if (purchased) {
                        // Set licensed immediately before any async/acknowledgement work.
                        setState(LicenseState.LICENSED)
                        // Acknowledge each purchase individually with automatic retry.
                        // Google Play auto-refunds unacknowledged purchases after 3 days.
                        purchases.orEmpty()
                            .filter { !it.isAcknowledged }
                            .forEach { acknowledgePurchase(it, attempt = 0) }
                        // onStarted runs before the token and product id are stored, so a listener
                        // reading alternateKey or extraKey at that point may still see earlier
                        // values.
                        listener.onStarted()
                        purchases.orEmpty()
                            .firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            ?.also { inAppPurchase ->
                                purchaseToken = inAppPurchase.purchaseToken
                                // With several products in the purchase, the last one becomes the
                                // alternate key.
                                productId = inAppPurchase.products.last()
                            }
                        // Returning here skips the NOT_LICENSED fallback below.
                        return
                    }
                }
            }
        // A full refresh with no matching purchased items revokes the licence; an incremental
        // update with none leaves the state as it was.
        if (isFullRefresh) {
            setState(LicenseState.NOT_LICENSED)
            purchasedSkus.clear()
        }
    }

    private fun acknowledgePurchase(purchase: Purchase, attempt: Int) {
        val client = billingClient
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.acknowledgePurchase(params) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.d(logTag(), "Purchase ack OK for ${purchase.products}")
            } else {
                Logger.w(logTag(), "Purchase ack failed ${result.responseCode} ${result.debugMessage} (attempt $attempt) for ${purchase.products}")
                // Retries use attempt numbers 1 through MAX_ACK_ATTEMPTS, with the delay growing
                // linearly: 2000, 4000, 6000 and 8000 ms.
                if (attempt < MAX_ACK_ATTEMPTS) {
                    val delay = ACK_RETRY_DELAY_MS * (attempt + 1)
                    // The retry is posted to the main looper so it runs after the delay, outside
                    // the billing callback.
                    Handler(Looper.getMainLooper()).postDelayed({
                        acknowledgePurchase(purchase, attempt + 1)
                    }, delay)
                } else {
                    Logger.e(logTag(), "Purchase ack permanently failed after ${MAX_ACK_ATTEMPTS} attempts — Google will auto-refund in 3 days")
                }
            }
        }
    }

    private fun ensureConnected(activity: Activity, callback: ((Boolean) -> Unit)?) {
        if (context == null) {
            // The application context is kept rather than the activity, so it can outlive the
            // activity that started the check.
            context = activity.applicationContext
        }
        if (!::billingClient.isInitialized) {
            // Registering this object as the listener sends purchase-flow results to
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity.application)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .setListener(this)
                .build()
        }
        val client = billingClient
        // On a fresh connection the callback gets the setup result; on an existing one it always
        // gets true.
        if (!client.isReady) {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    // Reconnection happens on the next ensureConnected() call
                }
                override fun onBillingSetupFinished(result: BillingResult) {
                    val connected = result.responseCode == BillingClient.BillingResponseCode.OK
                    if (connected) {
                        queryPurchases()
                        // Details are fetched only while the cache is empty, so after one
                        // successful fetch prices are not refreshed again.
                        if (productDetailsMap.isEmpty()) {
                            queryProductDetails()
                        }
                    }
                    callback?.invoke(connected)
                }
            })
        } else {
            queryPurchases()
            if (productDetailsMap.isEmpty()) {
                queryProductDetails()
            }
            callback?.invoke(true)
        }
    }

    /**
     * Maps a billing response code to an analytics label; an unlisted code such as 42 becomes
     * code_42.
     */
    private fun billingErrorName(code: Int): String = when (code) {
        BillingClient.BillingResponseCode.USER_CANCELED -> "user_canceled"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "service_unavailable"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "billing_unavailable"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "item_unavailable"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "developer_error"
        BillingClient.BillingResponseCode.ERROR -> "error"
        BillingClient.BillingResponseCode.NETWORK_ERROR -> "network_error"
        -1 -> "service_disconnected"
        -3 -> "service_timeout"
        else -> "code_$code"
    }

    private fun isPlayServicesAvailable(context: Context): Boolean {
        return try {
            val playStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            // SERVICE_MISSING, SERVICE_DISABLED, SERVICE_INVALID and API_UNAVAILABLE
            playStatus != 1 && playStatus != 3 && playStatus != 9 && playStatus != 16
        } catch (e: Exception) {
            Logger.e(logTag(), "Unable to check Play Services", e)
            // If the check itself throws, Play Services is assumed to be present so the licence
            // check still runs.
            true
        }
    }

    companion object {
        const val PROVIDER = "googleinapp"
        /**
         * Number of retries after the first acknowledgement attempt; the retry delay is this base
         * value times the attempt count.
         */
        private const val MAX_ACK_ATTEMPTS = 4
        private const val ACK_RETRY_DELAY_MS = 2000L
    }
}
