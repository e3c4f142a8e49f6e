/*
 * Combines an in-app purchase validator and a pro key validator into one license state, saves each
 * validator's state between runs, and passes results to registered LicenseCallback listeners.
 * Validators call back through onStarted, onError and onStateChanged. onStateChanged recomputes
 * the combined state, flips the debug pro flag when a valid state disagrees with it, and reports a
 * purchase on a switch from free to pro. State and error callbacks are posted to the main thread,
 * while onStarted and addListener call listeners directly. The class also exposes the SKU list,
 * product details, purchase-token lookup and the entry points for checks and purchase flows.
 */
package org.lansaza.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.lansaza.billing.validators.LicenseStateResolver
import org.lansaza.billing.validators.LicenseValidator
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.billing.validators.LicenseValidatorListener
import org.lansaza.config.BuildEnv
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.utils.LazyValue
import org.lansaza.lib.utils.PurchaseAnalytics

class LicenseManager private constructor(context: Context) :
    LicenseValidatorListener,
    LicenseStateResolver {

    private val appContext = context.applicationContext
    /**
     * Keeps registration order; addListener refuses duplicates.
     */
    private val listeners = ArrayList<LicenseCallback>()

    private val inAppValidator: LicenseValidator?
    private val proKeyValidator: LicenseValidator?

    private var cachedSkus: List<String>? = null

    private var licenseState: LicenseState = LicenseState.NOT_CHECKED

    /**
     * The fields above are declared before init, so they are already set when this first
     * onStateChanged compares against licenseState; moving init above them would run it on
     * uninitialized properties.
     */
    init {
        val provider = MarketLicenseProvider()
        inAppValidator = provider.getInAppValidator(this, this)
        proKeyValidator = provider.getProKeyValidator(this, this)
        onStateChanged()
    }

    /**
     * Any LICENSED wins, then any NOT_CHECKED, otherwise NOT_LICENSED. For example, [NOT_CHECKED,
     * NOT_LICENSED] gives NOT_CHECKED, and with both validators null the empty list gives
     * NOT_LICENSED.
     */
    private fun computeLicenseState(): LicenseState {
        val states = listOfNotNull(inAppValidator, proKeyValidator).map { it.state }
        return when {
            states.contains(LicenseState.LICENSED) -> LicenseState.LICENSED
            states.contains(LicenseState.NOT_CHECKED) -> LicenseState.NOT_CHECKED
            else -> LicenseState.NOT_LICENSED
        }
    }

    private fun isBillingEnabled(): Boolean = BuildEnv.isBillingEnabled()

    private fun isProKeyEnabled(): Boolean = BuildEnv.isProKeyEnabled()

    override fun onStarted() {
        val skus = getSkus()
        val cSkus = cachedSkus
        // cachedSkus starts null, so the first call always notifies; later calls notify only when
        // the list differs in content or order.
        if (cSkus == null || cSkus != skus) {
            cachedSkus = skus
            Logger.info(logTag(), "Sku changed: ${skus.joinToString(",")}")
            for (listener in listeners) {
                listener.onComplete()
            }
        }
    }

    override fun onError(
        error: LicenseValidatorError,
        message: String,
        pendingIntent: PendingIntent?
    ) {
        // Posted to the main looper, so listeners receive errors there whatever thread the
        // validator used.
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners) {
                listener.onError(error, message, pendingIntent)
            }
        }
    }

    /**
     * Reads the string written by onStateChanged under the same id and treats it as an enum
     * ordinal, so "0" gives values()[0]. Non-numeric or empty text, an out-of-range index or any
     * settings failure all give NOT_CHECKED.
     */
    override fun resolveLicenseState(id: String): LicenseState {
        return try {
            val settings = LicenseDebugSettings.get(appContext)
            val state = settings.getProviderState(id).toIntOrNull()
            if (state != null) {
                LicenseState.values()[state]
            } else {
                LicenseState.NOT_CHECKED
            }
        } catch (ex: Exception) {
            LicenseState.NOT_CHECKED
        }
    }

    override fun onStateChanged(validator: LicenseValidator?) {
        val settings = LicenseDebugSettings.get(appContext)
        val newState = computeLicenseState()

        if (newState != licenseState) {
            Logger.info(logTag(), "License state changed $licenseState => $newState")
        }

        // Stores the reporting validator's ordinal under its key so resolveLicenseState can seed
        // it on the next start.
        if (validator != null) {
            LicenseDebugSettings.get(appContext)
                .setProviderState(validator.key, validator.state.ordinal.toString())
        }

        var becamePro = false
        // Only a valid state may change the debug pro flag, and only when it disagrees with
        // isDebugRestricted; becamePro is true only when this call switches the flag to licensed.
        if (newState.isValid  && settings.isDebugRestricted() != newState.isLicensed) {
            Logger.info(logTag(), "Switching user to ${if (newState.isLicensed) "PRO" else "FREE"}")
            settings.setDebugIsPro(newState.isLicensed)
            becamePro = newState.isLicensed
        }
        // The previous state must be captured before the field is overwritten, because the
        // purchase report below depends on it.
        val prevState = licenseState
        licenseState = newState

        // The runnable reads licenseState at the time it runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners) {
                listener.onLicenseStateChanged(licenseState, becamePro)
            }
        }

        // A switch from NOT_LICENSED to LICENSED reports a purchase; NOT_CHECKED to LICENSED, as
        // on a fresh start, does not.
        if (becamePro && prevState == LicenseState.NOT_LICENSED) {
            // Report the purchase once, when the user switches from free to pro
            val firstSku = getSkus().firstOrNull() ?: BuildEnv.getProSku()
            val skuDetails = getSkuDetails(firstSku)
            // The method is in_app when the in-app validator lists the reported SKU, else pro_key
            // when the pro key validator has any SKU, else null.
            val billingProvider = when {
                inAppValidator?.skus?.contains(firstSku) == true -> "in_app"
                proKeyValidator?.skus?.isNotEmpty() == true -> "pro_key"
                else -> null
            }
            // Read once and then cleared, so a checkout source is attached to at most one report.
            val checkoutSource = settings.lastCheckoutSource.takeIf { it.isNotEmpty() }
            if (checkoutSource != null) settings.lastCheckoutSource = ""
            PurchaseAnalytics.logPurchase(
                context = appContext,
                sku = firstSku,
                priceMicros = skuDetails?.priceAmountMicros ?: 0L,
                currency = skuDetails?.priceCurrencyCode,
                method = billingProvider,
                source = checkoutSource
            )
            val msg = "🚀👾  ${appContext.getString(R.string.dialog_gopro_bought)}  🚀👾"
            showToast(appContext, msg)
        }
    }

    /**
     * A new listener gets the current state at once, synchronously, with becamePro false; a
     * duplicate is ignored and gets nothing. Returns this for chaining.
     */
    fun addListener(callback: LicenseCallback): LicenseManager {
        if (!listeners.contains(callback)) {
            listeners.add(callback)
            callback.onLicenseStateChanged(licenseState, false)
        }
        return this
    }

    /**
     * In-app SKUs come first, then pro key SKUs; distinct keeps the first occurrence, so the order
     * stays stable for the comparison in onStarted.
     */
    fun getSkus(): List<String> {
        val skus = ArrayList<String>()
        inAppValidator?.skus?.let { skus.addAll(it) }
        proKeyValidator?.skus?.let { skus.addAll(it) }
        return skus.distinct()
    }

    fun getSkuDetails(sku: String): LicenseProductDetails? {
        // Falls back to the pro key validator when the in-app one is absent or has no details for
        // the SKU.
        return inAppValidator?.getSkuDetails(sku) ?: proKeyValidator?.getSkuDetails(sku)
    }

    fun getPurchaseDetails(context: Context): Triple<String, String, String>? {
        // Prefer full purchase details from GooglePlayInAppValidator
        val orderId = inAppValidator?.extraKey
        val token = inAppValidator?.alternateKey
        if (orderId != null && token != null) {
            return Triple(orderId, token, "purchase")
        }
        // Fallback: try to read cached purchase from ProKeyProvider ContentProvider
        return queryProviderPurchase(context)
    }

    private fun queryProviderPurchase(context: Context): Triple<String, String, String>? {
        // Derive the ProKey package name from the app package name
        val ctx = context
        // For example, "com.example.app.dev" and "com.example.app" both give
        // "com.example.app.pro", queried at authority "com.example.app.pro.license".
        val basePackage = ctx.packageName.removeSuffix(".dev")
        val packageName = "${basePackage}.pro"

        val uri = Uri.parse("content://$packageName.license/purchase")
        return try {
            // Only the first row is read. A null cursor, no rows or a null column value give null,
            // and a missing column throws and is caught below.
            ctx.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val tokenCol = cursor.getColumnIndexOrThrow("purchaseToken")
                    val productCol = cursor.getColumnIndexOrThrow("productId")
                    val token = cursor.getString(tokenCol)
                    val productId = cursor.getString(productCol)
                    if (token != null && productId != null) {
                        // For integrity licenses, use the ProKey packageName as identifier
                        val type = if (productId == "pro_key_integrity") {
                            "integrity"
                        } else {
                            "purchase"
                        }
                        // The triple is (token, identifier, type), where identifier is the
                        // productId for purchases and the provider's package name for integrity
                        // licenses.
                        val identifier = if (type == "purchase") productId else packageName
                        Triple(token, identifier, type)
                    } else null
                } else null
            }
        } catch (e: Exception) {
            // Any exception from the query or the cursor yields null.
            null
        }
    }

    fun removeListener(callback: LicenseCallback): LicenseManager {
        if (listeners.contains(callback)) {
            listeners.remove(callback)
        }
        return this
    }

    /**
     * Runs the in-app validator's checkLicense with this activity, and does nothing when there is
     * no in-app validator.
     */
    fun startPurchase(activity: Activity): LicenseManager {
        inAppValidator?.checkLicense(activity)
        return this
    }

    fun startProKeyPurchase(activity: Activity): LicenseManager {
        proKeyValidator?.checkLicense(activity)
        return this
    }

    /**
     * In-app is used only when allowed and billing is enabled, otherwise the pro key validator;
     * nothing happens if the chosen validator is null.
     */
    fun launchPurchaseFlow(activity: Activity, iabAllowed: Boolean) {
        if (iabAllowed && isBillingEnabled()) {
            inAppValidator?.startPurchase(activity)
        } else {
            proKeyValidator?.startPurchase(activity)
        }
    }

    /**
     * The constructor is private, so instances come through this LazyValue companion, built from a
     * Context through the constructor reference.
     */
    companion object : LazyValue<LicenseManager, Context>(::LicenseManager)
}
