/*
 * Receives license results: each new state with whether everything is unlocked, or an error with
 * an optional PendingIntent.
 */
package org.lansaza.billing

import android.app.PendingIntent
import org.lansaza.billing.validators.LicenseValidatorError

interface LicenseClientListener {

    fun onStateChanged(newState: LicenseState, allUnlocked: Boolean)

    fun onError(errorType: LicenseValidatorError, message: String, intent: PendingIntent?)

}
