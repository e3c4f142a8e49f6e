package org.lansaza.app

import android.app.PendingIntent
import android.content.DialogInterface
import org.lansaza.billing.LicenseClient
import org.lansaza.billing.LicenseListener
import org.lansaza.billing.LicenseState
import org.lansaza.billing.R
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.config.BillingConfig
import org.lansaza.config.BuildEnv
import org.lansaza.lib.extensions.createAlertDialogBuilder
import org.lansaza.lib.extensions.startAction

abstract class BillingActivity : AdsActivity(), LicenseListener {

    // Listeners {
    @androidx.annotation.CallSuper
    override fun onLicenseError(error: LicenseValidatorError, message: String, pendingIntent: PendingIntent?) {
        // Tapping OK sends the pending intent if one was given. Without one, the dialog just
        // closes.
        createAlertDialogBuilder()
                .setTitle(R.string.dialog_warning_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        object : DialogInterface.OnClickListener {

                            override fun onClick(dialog: DialogInterface, which: Int) {
                                pendingIntent?.send()
                            }
                        })
                .show()
    }

    @androidx.annotation.CallSuper
    override fun onLicenseStateChanged(state: LicenseState, isPurchase: Boolean) {
        setAdsEnabled(BillingConfig[this].isPro)
    }

    fun openPayWall() {
        startAction("org.lansaza.APP_PAY_WALL")
    }
    // }

    override fun onPause() {
        super.onPause()
        // Removed on pause and re-added on resume, so license callbacks only arrive while the
        // activity is in the foreground.
        LicenseClient[this].removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Registers before refreshing, so state changes caused by either refresh reach this
        // listener.
        LicenseClient[this]
                .addListener(this)
                .refreshInAppLicense()
                .refreshProKeyLicense()
        // The license refresh still runs first. The corrupted-build dialog then finishes the
        // activity whether it is confirmed or dismissed in any other way.
        if (!BuildEnv.isValidBuild(this)) {
            createAlertDialogBuilder()
                    .setTitle(R.string.error)
                    .setMessage(R.string.dialog_corrupted_desc)
                    .setOnDismissListener {
                        finish()
                    }
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        finish()
                    }
                    .show()
        }
    }
}
