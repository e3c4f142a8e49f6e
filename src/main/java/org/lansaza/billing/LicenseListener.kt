/*
 * LicenseClient callbacks for state changes, flagged on fresh purchase, and for validation errors.
 */
package org.lansaza.billing

import android.app.PendingIntent
import org.lansaza.billing.validators.LicenseValidatorError

interface LicenseListener {

    fun onLicenseStateChanged(state: LicenseState, justBought: Boolean)

    fun onLicenseError(errorCode: LicenseValidatorError, errorMessage: String, pendingIntent: PendingIntent?)

}
