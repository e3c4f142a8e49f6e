package org.lansaza.billing.validators

import android.app.Activity
import org.lansaza.billing.LicenseState
import org.lansaza.billing.SkuDetails
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

/**
 * An abstract class that provides its own [LicenseState] handling and a way to launch
 * the store of this provider.
 */
internal abstract class LicenseProvider(
    private val listener: LicenseListener,
    cachedState: LicenseState
) {
    private var currentState: LicenseState = if (cachedState == LicenseState.LICENSED) {
        cachedState
    } else {
        LicenseState.NOT_CHECKED
    }

    val state: LicenseState
        get() = currentState

    /**
     *  the Key for the store of this provider.
     */
    abstract val storeKey: String

    open val skus: List<String>
        get() {
            return when (state) {
                LicenseState.LICENSED -> {
                    listOf(BuildEnv.getPrimarySku())
                }
                else -> emptyList()
            }
        }

    open fun getSkuDetails(sku: String): SkuDetails? = null

    /**
     * Launches the store or webpage for the given [Activity]
     */
    abstract fun launchStore(activity: Activity)

    protected fun setState(value: LicenseState) {
        if (currentState != value) {
            AppLogger.info(getTypeName(), "provider state changed to: $value")
            currentState = value
            listener.onStateChanged(this)
            onStateChanged()
        }
    }

    protected open fun onStateChanged() {
    }

    /**
     * Starts the license check for this provider
     */
    abstract fun startLicenseCheck(activity: Activity)

}
