package org.lansaza.lib

import android.content.Context
import org.lansaza.billing.LicenseManager

/**
 * Billing of the application: started once from the application's onCreate.
 */
object KAppBilling {

    /**
     * Creates the license manager, whose validators start from their stored states.
     */
    fun initialize(context: Context) {
        LicenseManager[context]
    }
}
