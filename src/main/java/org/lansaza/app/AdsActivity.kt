/*
 * Base activity that shows or tears down a banner in the view with id ads as the activity pauses
 * and resumes. Subclasses can turn this off entirely through shouldShowAds, and they can call
 * setAdsEnabled to toggle the banner at other times.
 */
package org.lansaza.app

import android.widget.FrameLayout
import org.lansaza.ads.AdsManager
import org.lansaza.billing.R
import org.lansaza.config.BillingConfig
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.setVisible

abstract class AdsActivity : CallbackActivity() {

    /**
     * When a subclass overrides this to false, onPause and onResume leave the ads container
     * untouched.
     */
    open protected val shouldShowAds: Boolean
        get() = true

    /**
     * The banner is destroyed and hidden before super.onPause runs.
     */
    override fun onPause() {
        if (shouldShowAds) {
            setAdsEnabled(false)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (shouldShowAds) {
            setAdsEnabled(BillingConfig[this].isPro)
        }
    }

    /**
     * If the current layout has no ads view, this only logs a warning. When enabling, the
     * container is made visible before loading; when disabling, the ads are destroyed before the
     * container is hidden.
     */
    protected fun setAdsEnabled(enabled: Boolean) {
        val container : FrameLayout? = findViewById(R.id.ads)
        if (container != null) {
            if (enabled) {
                container.setVisible(true)
                AdsManager.loadAds(container)
            } else {
                AdsManager.destroyAds(container)
                container.setVisible(false)
            }
        } else {
            KLog.w(logTag, "Unable to start ads, banner container not available")
        }
    }
}
