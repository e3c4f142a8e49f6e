/*
 * Holds one process-wide license state built from up to two validators, in-app and pro key, both
 * obtained from MarketLicenseProvider at construction. Each validator reports through
 * onLicenseChecked, which recomputes the combined state, stores that validator's state in
 * BillingConfig by type, syncs the isDebugLicensed flag and posts the result to listeners on the
 * main thread. The client also implements LicenseCache, whose getLicenseState reads those stored
 * values back. Refresh and purchase methods drive the validators.
 */
package org.lansaza.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.lansaza.billing.validators.LicenseCache
import org.lansaza.billing.validators.LicenseValidator
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.billing.validators.LicenseValidatorListener
import org.lansaza.config.BillingConfig
import org.lansaza.config.BuildEnv
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.utils.SingletonHolder

class LicenseClient private constructor(context: Context) : LicenseValidatorListener, LicenseCache {
    private val appContext: Context = context.applicationContext

    private var state = LicenseState.NOT_CHECKED
    private var listeners = ArrayList<LicenseListener>()

    private val inAppValidator: LicenseValidator?
    private val proKeyValidator: LicenseValidator?

    /**
     * Compute global state
     */
    private fun computeState(): LicenseState {
        // Any LICENSED validator wins, e.g. NOT_CHECKED plus LICENSED gives LICENSED; otherwise an
        // unchecked one yields NOT_CHECKED; else NOT_LICENSED, which also covers CHECK_FAILED and
        // having no validators.
        val states = listOfNotNull(inAppValidator, proKeyValidator).map { it.state }
        return when {
            states.contains(LicenseState.LICENSED) -> LicenseState.LICENSED
            states.contains(LicenseState.NOT_CHECKED) -> LicenseState.NOT_CHECKED
            else -> LicenseState.NOT_LICENSED
        }
    }

    private val isInAppEnabled: Boolean
        get() = BuildEnv.isInAppEnabled()

    private val isProKeyEnabled: Boolean
        get() = BuildEnv.isProKeyEnabled()

    override fun onValidationError(
        errorCode: LicenseValidatorError,
        errorMessage: String,
        pendingIntent: PendingIntent?
    ) {
        // Report in mainthread
        Handler(Looper.getMainLooper()).post {
            // The listener loop runs inside the posted block, so errors reach every listener
            // registered at the time the post runs.
            for (listener in listeners) {
                listener.onLicenseError(errorCode, errorMessage, pendingIntent)
            }
        }
    }

    override fun getLicenseState(id: String): LicenseState {
        return try {
            // Parses the stored ordinal for this id, e.g. "2" gives LICENSED; a missing or
            // non-numeric value gives NOT_CHECKED, and an out-of-range index throws and is caught
            // below.
            val licenseState =
                BillingConfig.getInstance(appContext).getProviderSetting(id)?.toIntOrNull()?.let {
                    LicenseState.values()[it]
                } ?: LicenseState.NOT_CHECKED
            licenseState
        } catch (e: Exception) {
            LicenseState.NOT_CHECKED
        }
    }

    init {
        val provider = MarketLicenseProvider()
        inAppValidator = provider.getInAppValidator(this, this)
        proKeyValidator = provider.getProKeyValidator(this, this)
        // Computes the initial state once both validators exist; with no validator passed nothing
        // is persisted, and no listeners exist yet to be notified.
        onLicenseChecked()
    }

    override fun onLicenseChecked(validator: LicenseValidator?) {
        val billingConfig = BillingConfig.getInstance(appContext)
        // PRO or not?
        val newState = computeState()
        val oldState = state
        // True for a definite result that differs from the persisted flag, e.g. a false flag with
        // LICENSED gives true, while NOT_CHECKED or CHECK_FAILED never does.
        val justBought = (newState.isValid && billingConfig.isDebugLicensed != newState.isLicensed)
        if (newState != state) {
            KLog.d(logTag, "License state changed " + state + " => " + newState)
        }

        if (validator != null) {
            // Persists the reporting validator's own state under its type as an ordinal string
            // that getLicenseState parses back.
            BillingConfig.getInstance(appContext).setProviderSetting(
                validator.type,
                validator.state.ordinal.toString()
            )
        }

        // Report computed PRO state
        if (justBought) {
            KLog.d(
                logTag,
                "Switching user to " + if (newState.isLicensed) "PRO" else "FREE"
            )
            billingConfig.isDebugLicensed = newState.isLicensed
        }

        state = newState

        // Report in mainthread
        Handler(Looper.getMainLooper()).post {
            // The block reads the state field when it runs, so listeners see whatever value is
            // current by then.
            for (listener in listeners) {
                listener.onLicenseStateChanged(state, justBought && newState.isLicensed)
            }
        }

        // Show a toast when user just got PRO
        if (justBought && newState.isLicensed && oldState == LicenseState.NOT_LICENSED) {
            // Toast only on a NOT_LICENSED to LICENSED transition; starting from NOT_CHECKED, as
            // at first launch, the flag still flips but no toast appears.
            val message =
                ((("\uD83D\uDE80\uD83D\uDC7E" + "  ") + appContext.getString(R.string.dialog_gopro_bought)) +
                        "  ") + "\uD83D\uDE80\uD83D\uDC7E"
            appContext.showToast(message)
        }
    }


    fun addListener(listener: LicenseListener): LicenseClient {
        // Duplicate registrations are ignored; a new listener gets the current state at once, on
        // the calling thread, with justBought false.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            listener.onLicenseStateChanged(state, false)
        }
        return this
    }

    fun getActiveLicense(): LicenseProductDetails? {
        // Prefers the in-app product details and falls back to the pro key's when the first is
        // null or absent.
        return inAppValidator?.productDetails
            ?: proKeyValidator?.productDetails
    }

    fun removeListener(listener: LicenseListener): LicenseClient {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
        return this
    }

    fun refreshInAppLicense(): LicenseClient {
        inAppValidator?.startSetup(appContext)
        return this
    }

    fun refreshProKeyLicense(): LicenseClient {
        proKeyValidator?.startSetup(appContext)
        return this
    }

    fun startPurchase(activity: Activity, primary: Boolean) {
        // Primary purchases use in-app billing only when the build enables it; every other case
        // goes to the pro-key flow.
        if (primary && isInAppEnabled) {
            inAppValidator?.launchPurchaseFlow(activity)
        } else {
            proKeyValidator?.launchPurchaseFlow(activity)
        }
    }

    /**
     * Instances come from this SingletonHolder built on the private constructor, which keeps only
     * the application context.
     */
    companion object : SingletonHolder<LicenseClient, Context>(::LicenseClient)

}
