/*
 * Declares a provider whose two methods each build a license validator from a listener and a
 * cache.
 */
package org.lansaza.billing

import org.lansaza.billing.validators.LicenseCache
import org.lansaza.billing.validators.LicenseValidator
import org.lansaza.billing.validators.LicenseValidatorListener

interface ValidatorProvider {
    /**
     * The nullable return type lets an implementation supply no validator.
     */
    fun getInAppValidator(listener: LicenseValidatorListener, cache: LicenseCache): LicenseValidator?

    fun getProKeyValidator(listener: LicenseValidatorListener, cache: LicenseCache): LicenseValidator?
}
