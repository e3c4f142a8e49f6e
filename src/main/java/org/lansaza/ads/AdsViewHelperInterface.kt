package org.lansaza.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

/**
 * What an ads provider does for the screens: load, destroy, pause and resume the ads in a
 * container (a banner unless the options say otherwise), and gather consent.
 */
interface AdsViewHelperInterface {

    enum class AdsViewType { BANNER, NATIVE_LOADER }

    /** [index] picks the native ad slot; banners ignore it. */
    data class AdsViewOptions(val type: AdsViewType = AdsViewType.BANNER, val index: Int = 0)

    fun loadAds(container: FrameLayout, options: AdsViewOptions = AdsViewOptions())

    fun destroyAds(container: FrameLayout, options: AdsViewOptions = AdsViewOptions())

    fun pauseAds(container: FrameLayout, options: AdsViewOptions = AdsViewOptions())

    fun resumeAds(container: FrameLayout, options: AdsViewOptions = AdsViewOptions())

    fun onActivityCreated(activity: Activity) {}

    fun onDestroy(context: Context) {}

    /** Shows the consent form when one is required; [onComplete] runs once either way. */
    fun gatherConsent(activity: Activity, onComplete: () -> Unit)
}
