/*
 * Builds license validators from build-time settings: the in-app validator exists only when a
 * public key is configured, while the pro-key validator is created on every call. Both read the
 * same "googlekey" cache entry and differ in their salts.
 */
package org.lansaza.billing

import androidx.annotation.Keep
import org.lansaza.billing.validators.GoogleInAppValidator
import org.lansaza.billing.validators.LicenseValidator
import org.lansaza.billing.validators.ProKeyValidator
import org.lansaza.billing.validators.ValidatorCache
import org.lansaza.billing.validators.ValidatorListener
import org.lansaza.billing.validators.ValidatorProvider
import org.lansaza.config.BuildEnv

/**
 * [ValidatorProvider] which supports Google-Play (InApp) and Pro key validators
 *
 */
@Keep
class MarketValidator : ValidatorProvider {

    override fun getInAppValidator(listener: ValidatorListener, cache: ValidatorCache): LicenseValidator? {
        val publicKey = BuildEnv.getPublicKey()
        // An empty public key yields null, so callers must handle having no in-app validator.
        return if (!publicKey.isEmpty()) {
            GoogleInAppValidator(listener, cache.get("googlekey"), publicKey, BuildEnv.getSalt())
        } else null
    }

    override fun getProKeyValidator(listener: ValidatorListener, cache: ValidatorCache): LicenseValidator? {
        // Shares the in-app validator's cache entry but uses the separate pro salt, and returns a
        // value despite the nullable type.
        return ProKeyValidator(listener, cache.get("googlekey"), BuildEnv.getProSalt())
    }

}
