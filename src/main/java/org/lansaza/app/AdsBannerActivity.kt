/*
 * Keeps an ad banner in the layout's ads container in step with whether ads are enabled, while the
 * keyboard is up, and with the activity lifecycle. onResume reads the enabled flag and passes it
 * to setAdsRequested, which calls toggleAds only when the request changes; toggleAds then shows or
 * releases the banner through AdsHelper. Visibility is decided in one place from two flags: a
 * caller-set one and a keyboard one kept current by a window-insets listener. The banner is paused
 * in onPause, resumed in onResume and released in onDestroy.
 */
package org.lansaza.app

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.o1_2
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.lansaza.ads.AdsHelper
import org.lansaza.billing.R
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.animateVisibility
import org.lansaza.lib.extensions.logTag

abstract class AdsBannerActivity : ConsentActivity() {

    /**
     * Last value given to setAdsRequested; lets repeated requests with the same value skip
     * toggleAds.
     */
    private var adsRequested = false

    @o1_2
    var isAdsShowing = false
        private set

    /**
     * Set by the insets listener; while true the banner stays hidden whatever adsVisible says.
     */
    private var keyboardVisible = false

    /**
     * Makes sure the insets listener is installed on the container only once per activity
     * instance.
     */
    private var insetsListenerSet = false

    private var adsVisible = true

    protected fun isAdsRequested() = adsRequested

    /**
     * Reads the container's real visibility instead of the flags, and is false when the layout has
     * no ads container.
     */
    protected fun isAdsVisible(): Boolean {
        val bannerContainer = findViewById<FrameLayout>(R.id.ads)
        return bannerContainer != null && bannerContainer.visibility == View.VISIBLE
    }

    protected open fun canShowAds(): Boolean =
        true

    protected open fun shouldLoadAdsOnResume(): Boolean =
        true

    private fun installInsetsListener(bannerContainer: FrameLayout) {
        if (insetsListenerSet) return
        ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { _: View, insets: WindowInsetsCompat ->
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // updateAdsVisibility runs only when the keyboard state changes, not on every insets
            // pass.
            if (imeVisible != keyboardVisible) {
                keyboardVisible = imeVisible
                updateAdsVisibility()
            }
            insets
        }
        insetsListenerSet = true
    }

    private fun updateAdsVisibility() {
        // The banner shows only when both conditions hold; for example adsVisible true with the
        // keyboard open gives hidden.
        findViewById<FrameLayout>(R.id.ads)?.animateVisibility(adsVisible && !keyboardVisible)
    }

    private fun toggleAds(enabled: Boolean) {
        // When subclasses refuse ads, nothing changes here, including isAdsShowing, even though
        // adsRequested was already updated.
        if (!canShowAds()) {
            return
        }

        findViewById<FrameLayout>(R.id.ads)?.let { bannerContainer ->
            if (enabled) {
                AdsHelper.initialize(this)
                installInsetsListener(bannerContainer)
                adsVisible = true
                updateAdsVisibility()
                AdsHelper.showBanner(bannerContainer)
                isAdsShowing = true
            } else {
                AdsHelper.release(this)
                AdsHelper.hideBanner(bannerContainer)
                adsVisible = false
                updateAdsVisibility()
                isAdsShowing = false
            }
        } ?: run {
            Logger.warning(logTag(this), "Unable to start ads, banner container not available")
        }
    }

    protected fun setAdsRequested(requested: Boolean) {
        if (adsRequested == requested) return
        adsRequested = requested
        toggleAds(requested)
    }

    protected fun setAdsVisible(visible: Boolean) {
        adsVisible = visible
        updateAdsVisibility()
    }

    override fun onResume() {
        super.onResume()

        val canAds = LicenseDebugSettings.getInstance(this).isAdsEnabled()
        if (canAds) {
            if (shouldLoadAdsOnResume()) {
                requestConsent()
            }
            AdsHelper.initialize(this)
        }

        // Read before setAdsRequested, which can change isAdsShowing.
        val previousAdState = isAdsShowing
        setAdsRequested(canAds)

        // resumeBanner runs only for a banner that was already showing before this resume; a first
        // show goes through showBanner instead.
        if (canAds && previousAdState) {
            findViewById<FrameLayout>(R.id.ads)?.let { bannerContainer ->
                AdsHelper.resumeBanner(bannerContainer)
            }
        }
    }

    override fun onPause() {
        if (isAdsShowing) {
            findViewById<FrameLayout>(R.id.ads)?.let { bannerContainer ->
                AdsHelper.pauseBanner(bannerContainer)
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (isAdsShowing) {
            // Releases the banner before the superclass tears the activity down.
            toggleAds(false)
        }
        super.onDestroy()
    }

}
