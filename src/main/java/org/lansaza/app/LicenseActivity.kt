package org.lansaza.app

import android.app.PendingIntent
import android.content.DialogInterface
import androidx.annotation.CallSuper
import org.lansaza.billing.LicenseManager
import org.lansaza.billing.LicenseCallback
import org.lansaza.billing.LicenseState
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.config.AppConfigHolder
import org.lansaza.config.BuildEnv
import org.lansaza.lib.extensions.createAlertDialogBuilder
import org.lansaza.lib.extensions.startAction

/**
 * Base for screens that depend on the license. It registers for billing callbacks only while in
 * the foreground.
 */
abstract class LicenseActivity : AdsActivity(), LicenseCallback {

    private val licensedItems: List<String>
        get() = LicenseManager.getInstance(this).getSkus()

    val isLicensed: Boolean
        get() = licensedItems.any { it.startsWith(BuildEnv.getLicenseKey(), true) }

    private fun sendPendingIntent(intent: PendingIntent?, di: DialogInterface, i: Int) {
        // With a null intent the OK button only closes the dialog.
        intent?.send()
    }

    @CallSuper
    override fun onError(error: LicenseValidatorError, message: String, intent: PendingIntent?) {
        createAlertDialogBuilder()
            .setTitle(org.lansaza.billing.R.string.dialog_warning_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { di, i -> sendPendingIntent(intent, di, i) }
            .show()
    }

    @CallSuper
    override fun onLicenseStateChanged(state: LicenseState, loadRemoteFromCache: Boolean) {
        // Ad visibility comes from the app config on each state change, not from isLicensed.
        setAdsEnabled(AppConfigHolder.getInstance(this).shouldShowAds())
    }

    @CallSuper
    override fun onComplete() {
    }

    fun showPayWall() {
        startAction("org.lansaza.APP_PAY_WALL")
    }

    override fun onPause() {
        super.onPause()
        LicenseManager
            .getInstance(this)
            .removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The listener is added before refresh and validation so their callbacks reach this
        // activity. onPause removes it.
        LicenseManager
            .getInstance(this)
            .addListener(this)
            .startPurchase(this)
            .startProKeyPurchase(this)
    }
}
