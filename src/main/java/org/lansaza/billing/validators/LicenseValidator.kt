/*
 * Base for license checkers: subclasses supply a key and implement the purchase and check flows,
 * and they report results only through setState. setState notifies the listener first and the
 * subclass hook second. Only a cached LICENSED state survives construction; any other state
 * restarts as NOT_CHECKED. skus lists the pro SKU only while the state is LICENSED.
 */
package org.lansaza.billing.validators

import android.app.Activity
import org.lansaza.billing.LicenseProductDetails
import org.lansaza.billing.LicenseState
import org.lansaza.config.BuildEnv
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

abstract class LicenseValidator(
    private val listener: LicenseValidatorListener,
    cachedState: LicenseState
) {

    open val alternateKey: String?
        get() = null
    open val extraKey: String?
        get() = null
    abstract val key: String

    var state: LicenseState = when (cachedState) {
        LicenseState.LICENSED -> cachedState
        else -> LicenseState.NOT_CHECKED
    }
        private set

    open val skus: List<String>
        get() = when (state) {
            LicenseState.LICENSED -> listOf(BuildEnv.getProSku())
            else -> listOf()
        }

    open fun getSkuDetails(sku: String): LicenseProductDetails? {
        return null
    }

    abstract fun startPurchase(activity: Activity)

    abstract fun checkLicense(activity: Activity)

    protected open fun onStateChanged() {}

    protected fun setState(value: LicenseState) {
        // A repeated identical state is dropped, so the listener and the hook see each change
        // once.
        if (state != value) {
            Logger.debug(logTag(), "provider state changed to: $value")
            state = value
            listener.onStateChanged(this)
            onStateChanged()
        }
    }

}
