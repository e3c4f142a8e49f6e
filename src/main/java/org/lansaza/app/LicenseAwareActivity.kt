/*
 * Ties an activity to LicenseManager for as long as it is resumed: on resume it registers itself
 * as callback and state listener and starts a check, and on pause it unregisters. License errors
 * appear as a warning dialog whose OK button sends the supplied PendingIntent, and state changes
 * set adsEnabled.
 */
package org.lansaza.app

import android.app.PendingIntent
import android.content.DialogInterface
import org.lansaza.billing.AdsResources
import org.lansaza.billing.LicenseCallback
import org.lansaza.billing.LicenseManager
import org.lansaza.billing.LicenseState
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugLicenseProvider
import org.lansaza.lib.extensions.createAlertDialogBuilder
import org.lansaza.lib.extensions.startAction

abstract class LicenseAwareActivity : AdsActivity(), LicenseCallback {

    /**
     * Fetched anew from LicenseManager on every access, so isLicensed reads the current list.
     */
    private val licenseIds: List<String>
        get() = LicenseManager.getInstance(this).licenseIds

    private fun sendIntentSafely(
        intent: PendingIntent?,
        dialog: DialogInterface,
        which: Int
    ) {
        // Does nothing when no intent was supplied; dialog and which are not used.
        intent?.send()
    }

    override fun onLicenseError(error: LicenseValidatorError, message: String, intent: PendingIntent?) {
        createAlertDialogBuilder(this)
            .setTitle(AdsResources.StringIds.dialog_warning_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                sendIntentSafely(intent, dialog, which)
            }
            .show()
    }

    fun isLicensed(): Boolean {
        // Case-insensitive prefix match against the build SKU: with SKU "pro", an id "PRO_yearly"
        // counts; an empty list gives false.
        return licenseIds.any {
            it.startsWith(BuildEnv.getLicenseSku(), true)
        }
    }

    fun showPayWall() {
        startAction(this, "org.lansaza.APP_PAY_WALL")
    }

    override fun onLicenseCheckFinished() {
    }

    override fun onLicenseStateChanged(state: LicenseState, valid: Boolean) {
        // Ignores both state and valid; the value comes only from DebugLicenseProvider.
        this.adsEnabled = DebugLicenseProvider.getInstance(this).isPro
    }

    override fun onPause() {
        super.onPause()
        // Undoes the registration made in onResume.
        LicenseManager.getInstance(this).unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registration comes before check so this check's results reach this activity's callbacks.
        LicenseManager.getInstance(this)
            .register(this)
            .setStateListener(this)
            .check(this)
    }

}
