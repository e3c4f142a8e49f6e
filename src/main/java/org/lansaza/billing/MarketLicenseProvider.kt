/*
 * Builds the two validators LicenseManager uses: an in-app validator only when a pro SKU is
 * configured, and a pro key validator every time. Both are seeded through the supplied resolver
 * with the state stored under "googlekey".
 */
package org.lansaza.billing

import androidx.annotation.Keep
import org.lansaza.billing.validators.GooglePlayInAppValidator
import org.lansaza.billing.validators.LicenseStateResolver
import org.lansaza.billing.validators.LicenseValidator
import org.lansaza.billing.validators.LicenseValidatorListener
import org.lansaza.billing.validators.ProKeyValidator
import org.lansaza.config.BuildEnv

@Keep
class MarketLicenseProvider : LicenseProvider {
    override fun getInAppValidator(
        listener: LicenseValidatorListener,
        cache: LicenseStateResolver
    ): LicenseValidator? {
        val sku = BuildEnv.getProSku()
        // An empty pro SKU yields null, and LicenseManager then skips the in-app validator in each
        // of its null-safe calls.
        return if (sku.isNotEmpty()) {
            GooglePlayInAppValidator(
                listener,
                cache.resolveLicenseState("googlekey"),
                sku,
                BuildEnv.getInAppSkus()
            )
        } else {
            null
        }
    }

    override fun getProKeyValidator(
        listener: LicenseValidatorListener,
        cache: LicenseStateResolver
    ): LicenseValidator? {
        return ProKeyValidator(
            listener,
            cache.resolveLicenseState("googlekey"),
            BuildEnv.getProKeySkus()
        )
    }
}
