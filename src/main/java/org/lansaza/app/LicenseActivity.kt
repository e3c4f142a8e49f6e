package org.lansaza.app

import android.app.PendingIntent
import android.content.DialogInterface
import androidx.annotation.CallSuper
import org.lansaza.billing.BillingManager
import org.lansaza.billing.LicenseCallback
import org.lansaza.billing.LicenseState
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.config.AppConfigHolder
import org.lansaza.config.BuildEnv
import org.lansaza.lib.extensions.ActivityExtensions
import org.lansaza.lib.extensions.AlertExtensions

/**
 * Base for screens that depend on the license. It registers for billing callbacks only while in
 * the foreground.
 */
abstract class LicenseActivity : AdsActivity(), LicenseCallback {

    private val licensedItems: List<String>
        get() = BillingManager.getInstance(this).getLicensedItems()

    val isLicensed: Boolean
        get() = licensedItems.any { it.d2(BuildEnv.getLicenseKey(), true) }

    private fun sendPendingIntent(intent: PendingIntent?, di: DialogInterface, i: Int) {
        // With a null intent the OK button only closes the dialog.
        intent?.send()
    }

    @CallSuper
    override fun onValidationError(error: LicenseValidatorError, message: String, intent: PendingIntent?) {
        AlertExtensions.dialogBuilder(this)
            .setTitle(org.lansaza.billing.R.string.dialog_warning_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { di, i -> sendPendingIntent(intent, di, i) }
            .show()
    }

    @CallSuper
    override fun onLicenseStateChanged(state: LicenseState, loadRemoteFromCache: Boolean) {
        // Ad visibility comes from the app config on each state change, not from isLicensed.
        adsEnabled = AppConfigHolder.getInstance(this).shouldShowAds()
    }

    @CallSuper
    override fun onBillingReady() {
    }

    fun showPayWall() {
        ActivityExtensions.launchAction(this, "org.lansaza.APP_PAY_WALL")
    }

    override fun onPause() {
        super.onPause()
        BillingManager
            .getInstance(this)
            .removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The listener is added before refresh and validation so their callbacks reach this
        // activity. onPause removes it.
        BillingManager
            .getInstance(this)
            .addListener(this)
            .refreshPurchases(this)
            .validateLicense(this)
    }
}
