/*
 * Manages banner and native ads for activity containers, with ad requests tied to the user-consent
 * flow. Every entry point first calls initializeAds. It starts the ads SDK once, remembers the
 * activity weakly and requests consent information until an update succeeds. Banners are created
 * fresh in each container as child 0, because pause, resume and destroy only inspect that child.
 * Their request runs through a deferred loader that is told when consent is known. Native ads are
 * cached per slot, so a container can bind a cached ad again without a new request until
 * destroyAds or onDestroy clears it.
 */
package org.lansaza.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import java.lang.ref.WeakReference

import org.lansaza.ads.AdsViewHelperInterface.AdsViewType
import org.lansaza.billing.R as AdsResources
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

/**
 * One shared instance serves every container, so the flags, activity reference, banner loader and
 * native cache are common to all callers.
 */
object AdsManager : AdsViewHelperInterface {

    private const val MOBILE_AD_ID = "1CCC02B47696E183848AD3E1F0C97654"
    private const val MOBILE_AD_TEST_ID = "BDE54AC6A688572385FB03A51F8A5073"

    /**
     * Slot numbers are reduced modulo this count, so slot 6 maps to index 2 and shares its cached
     * ad with slot 2.
     */
    private const val NATIVE_AD_SLOTS = 4

    /**
     * Becomes true after the first MobileAds.initialize and is never reset, so SDK setup runs once
     * per process.
     */
    private var mobileAdsInitialized = false
    /**
     * Set by onConsentUpdated. Once both flags are true, initializeAds stops requesting consent
     * information.
     */
    private var consentGranted = false
    /**
     * Held weakly so this singleton does not keep a finished activity alive. It is replaced on
     * every initializeAds call.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Only the most recent banner's loader is kept. Each loadBanner replaces it and destroyBanner
     * clears it.
     */
    private var bannerLoader: DeferredAdLoader? = null

    // Number of banner ad requests made since the last banner was destroyed.
    @Volatile
    var loadedAdCount: Int = 0
        /**
         * Incremented only when loadAd returns without throwing. destroyBanner resets it, but only
         * if the container's first child is an AdView.
         */
        private set

    // Separate cached native ads for each independent slot so containers can recycle them.
    private val nativeAds = arrayOfNulls<NativeAd>(NATIVE_AD_SLOTS)

    // --- Consent callbacks ----------------------------------------------------------

    private fun onConsentUpdated(consentInfo: ConsentInformation) {
        getTypeName()
        consentInfo.canRequestAds()
        // Set after the update callback succeeds. Then the current banner loader, if any, is told
        // that consent has been checked.
        consentGranted = true
        bannerLoader?.onConsentChecked()
    }

    /**
     * Only logs the error. consentGranted stays false, so the next initializeAds call requests
     * consent information again.
     */
    private fun onConsentError(error: FormError) {
        AppLogger.warn(getTypeName(), "Consent info update failed: $error")
    }

    // --- Banner -------------------------------------------------------------------

    private fun resumeBanner(
        container: FrameLayout
    ) {
        // Only child 0 is checked, which is where loadBanner places the AdView.
        val prevView = if (container.childCount > 0) container.getChildAt(0) else null
        (prevView as? AdView)?.let { prev ->
            try {
                getTypeName()
                prev.resume()
            } catch (e: Exception) {
                AppLogger.errorWithException(getTypeName(), "Unable to resume ads", e)
            }
        }
    }

    /**
     * The activity comes from the weak reference first, then from the container's context. If
     * neither yields one, the call logs and returns before the container is touched.
     */
    private fun loadBanner(
        container: FrameLayout
    ) {
        val activity = activityRef?.get()
            ?: (container.context as? Activity)
            ?: run {
                AppLogger.warn(getTypeName(), "Cannot start banner ads — no activity reference")
                return
            }

        // Also refreshes activityRef, and may start a consent request if consent is not yet
        // granted.
        initializeAds(activity)
        // Destroy any previous ad before creating a new one.
        destroyBanner(container)

        val context = container.context
        val adView = AdView(context)
        // Clears any other children, such as native template views, so the new AdView is child 0.
        container.removeAllViews()
        container.addView(adView)
        // The view fills the container width and wraps its height. The adaptive size below sets
        // the real height.
        adView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        adView.setAdSize(buildAdSize(container))
        // Debug builds use a fixed unit id. Other builds read it from the library's string
        // resources.
        adView.adUnitId = if (BuildEnv.isDebug()) {
            "ca-app-pub-3940256099942544/6300978111"
        } else {
            container.context.getString(AdsResources.string.banner_ad_unit_id)
        }

        // Gate the actual ad request on UMP consent; load immediately if already allowed.
        val consentInfo = UserMessagingPlatform.getConsentInformation(activity)
        // The extras reach the AdMob adapter as a network extras bundle on the request built in
        // loadBannerAd.
        val extras = Bundle().apply {
            putString("collapsible", "bottom")
        }
        // The lambda captures this AdView and these extras, so any later deferred request targets
        // the view created here.
        bannerLoader = DeferredAdLoader(consentInfo) { loadBannerAd(adView, extras) }.also {
            it.start()
        }
    }

    /**
     * Performs the actual request. Exceptions are logged and not rethrown, so a failed call leaves
     * loadedAdCount unchanged.
     */
    private fun loadBannerAd(adView: AdView, extras: Bundle) {
        try {
            adView.loadAd(
                AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            )
            loadedAdCount++
        } catch (e: Exception) {
            AppLogger.errorWithException(getTypeName(), "Unable to load ad", e)
        }
    }

    /**
     * Pending work is cleared first, so a deferred request cannot reach a view that is about to be
     * destroyed.
     */
    private fun destroyBanner(
        container: FrameLayout
    ) {
        bannerLoader?.clearPending()
        bannerLoader = null

        val prevView = if (container.childCount > 0) container.getChildAt(0) else null
        (prevView as? AdView)?.let { prev ->
            loadedAdCount = 0
            try {
                getTypeName()
                prev.destroy()
            } catch (e: Exception) {
                AppLogger.errorWithException(getTypeName(), "Unable to stop ads", e)
            }
        }
    }

    // --- Native --------------------------------------------------------------------

    private fun loadNativeAd(
        container: FrameLayout,
        slot: Int
    ) {
        val context = container.context
        // For example, with four slots, slot 5 uses index 1.
        val slotIndex = slot % nativeAds.size

        // Here the activity is optional. Without one, initialization is skipped but the native
        // request still proceeds.
        val activity = activityRef?.get()
            ?: (context as? Activity)
        if (activity != null) {
            initializeAds(activity)
        }

        val cached = nativeAds[slotIndex]
        // On a cache miss a new request is made and the result arrives through onNativeAdReceived.
        // On a hit the stored ad is bound at once.
        if (cached == null) {
            val adLoader = AdLoader.Builder(context, BuildEnv.nativeAdUnitId())
                .forNativeAd { ad -> onNativeAdReceived(slotIndex, container, ad) }
                .withAdListener(LoggingAdListener())
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            bindNativeAd(container, cached)
        }
    }

    /**
     * The ad is cached before binding, so later loads for the same slot reuse it. It binds to the
     * container captured when the request was made.
     */
    private fun onNativeAdReceived(slotIndex: Int, container: FrameLayout, ad: NativeAd) {
        nativeAds[slotIndex] = ad
        bindNativeAd(container, ad)
    }

    private fun destroyNativeAd(
        container: FrameLayout,
        slot: Int
    ) {
        // The slot is emptied before destroy is called, so the cache never hands out this ad
        // again, even if clearing or destroying throws.
        nativeAds[slot % nativeAds.size]?.let { adObject ->
            nativeAds[slot % nativeAds.size] = null
            try {
                getTypeName()
                clearNativeViews(container)
                adObject.destroy()
            } catch (e: Exception) {
                AppLogger.errorWithException(getTypeName(), "Unable to stop ads", e)
            }
        }
    }

    /**
     * Only logs failures. The slot stays empty, so the next loadNativeAd for that slot issues a
     * new request.
     */
    private class LoggingAdListener : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            AppLogger.warn(getTypeName(), "Unable to load ads: ${adError.message}")
        }
    }

    // --- View binding --------------------------------------------------------------

    /**
     * Clear every template view before the bound native ad is destroyed so no stale
     * data stays visible.
     */
    private fun clearNativeViews(container: FrameLayout) {
        container.findViewById<TextView>(AdsResources.id.ad_headline)?.text = null
        container.findViewById<TextView>(AdsResources.id.ad_body)?.text = null
        container.findViewById<MaterialButton>(AdsResources.id.ad_call_to_action)?.text = null
        container.findViewById<TextView>(AdsResources.id.ad_store)?.text = null
        container.findViewById<TextView>(AdsResources.id.ad_price)?.text = null
        // A RatingBar has no empty state, so it is reset to zero.
        container.findViewById<RatingBar>(AdsResources.id.ad_stars)?.rating = 0f
        container.findViewById<TextView>(AdsResources.id.ad_advertiser)?.text = null
        container.findViewById<ImageView>(AdsResources.id.ad_app_icon)?.setImageDrawable(null)
        container.findViewById<MediaView>(AdsResources.id.ad_media)?.setMediaContent(null)
    }

    /**
     * Every view is looked up by id and skipped if absent. Each optional asset hides its view when
     * the ad supplies null.
     */
    private fun bindNativeAd(container: FrameLayout, adObject: NativeAd) {
        container.findViewById<TextView>(AdsResources.id.ad_headline)?.text =
            adObject.headline
        container.findViewById<MediaView>(AdsResources.id.ad_media)?.apply {
            setMediaContent(adObject.mediaContent)
            setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        }
        container.findViewById<MaterialButton>(AdsResources.id.ad_call_to_action)?.apply {
            text = adObject.callToAction
            visibility = if (adObject.callToAction == null) View.GONE else View.VISIBLE
        }
        container.findViewById<TextView>(AdsResources.id.ad_body)?.apply {
            text = adObject.body
            visibility = if (adObject.body == null) View.GONE else View.VISIBLE
        }
        container.findViewById<TextView>(AdsResources.id.ad_store)?.apply {
            text = adObject.store
            visibility = if (adObject.store == null) View.GONE else View.VISIBLE
        }
        container.findViewById<TextView>(AdsResources.id.ad_price)?.apply {
            text = adObject.price
            visibility = if (adObject.price == null) View.GONE else View.VISIBLE
            // The price row hides only when price and store are both null. For example, store set
            // and price null shows the row with only the store text. This runs only if the
            // ad_price view exists.
            container.findViewById<View>(AdsResources.id.ad_price_container)?.visibility =
                if (adObject.price == null && adObject.store == null) View.GONE else View.VISIBLE
        }
        container.findViewById<TextView>(AdsResources.id.ad_advertiser)?.apply {
            text = adObject.advertiser
            visibility = if (adObject.advertiser == null) View.GONE else View.VISIBLE
        }
        container.findViewById<RatingBar>(AdsResources.id.ad_stars)?.apply {
            // starRating is a Double, so it is converted to Float, and null becomes 0.
            rating = adObject.starRating?.toFloat() ?: 0f
            visibility = if (adObject.starRating == null) View.GONE else View.VISIBLE
            // Same rule for the advertiser and rating row. It is evaluated only when the ad_stars
            // view exists.
            container.findViewById<View>(AdsResources.id.ad_rating_container)?.visibility =
                if (adObject.advertiser == null && adObject.starRating == null) View.GONE else View.VISIBLE
        }
        val drawable = adObject.icon?.drawable
        container.findViewById<ImageView>(AdsResources.id.ad_app_icon)?.apply {
            visibility = if (drawable == null) View.GONE else View.VISIBLE
            setImageDrawable(drawable)
        }

        // Each asset view is registered with the NativeAdView before setNativeAd is called. Ids
        // missing from the layout register as null.
        container.findViewById<NativeAdView>(AdsResources.id.ad_view)?.apply {
            iconView = container.findViewById(AdsResources.id.ad_app_icon)
            headlineView = container.findViewById(AdsResources.id.ad_headline)
            bodyView = container.findViewById(AdsResources.id.ad_body)
            callToActionView = container.findViewById(AdsResources.id.ad_call_to_action)
            priceView = container.findViewById(AdsResources.id.ad_price)
            storeView = container.findViewById(AdsResources.id.ad_store)
            starRatingView = container.findViewById(AdsResources.id.ad_stars)
            advertiserView = container.findViewById(AdsResources.id.ad_advertiser)
            mediaView = container.findViewById(AdsResources.id.ad_media)
            setNativeAd(adObject)
        }
    }

    private fun buildAdSize(container: FrameLayout): AdSize {
        val context = container.context
        val display = context.resources.displayMetrics
        // An unlaid-out container reports width 0. In that case the screen width is used.
        val availableWidth = container.width.toFloat().takeIf { it != 0f } ?: display.widthPixels.toFloat()
        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp after
        // truncation.
        val adWidth = (availableWidth / display.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    // --- Requiring activity context, so calls to initialize ads ---

    private fun initializeAds(activity: Activity) {
        // Updated on every call, even when the method returns early below.
        activityRef = WeakReference(activity)

        // If the SDK is started but consent is not granted, only the consent request repeats.
        if (mobileAdsInitialized && consentGranted) return
        if (!mobileAdsInitialized) {
            MobileAds.initialize(activity)
            val configuration = RequestConfiguration.Builder().apply {
                if (BuildEnv.isDebug()) {
                    // Test device ids are registered only in debug builds. Release requests use
                    // the default configuration.
                    setTestDeviceIds(listOf(MOBILE_AD_TEST_ID))
                }
            }.build()
            MobileAds.setRequestConfiguration(configuration)
            mobileAdsInitialized = true
        }
        requestConsentInfo(activity)
    }

    private fun pauseBanner(
        container: FrameLayout
    ) {
        val prevView = if (container.childCount > 0) container.getChildAt(0) else null
        (prevView as? AdView)?.let { prev ->
            try {
                getTypeName()
                prev.pause()
            } catch (e: Exception) {
                AppLogger.errorWithException(getTypeName(), "Unable to pause ads", e)
            }
        }

    }

    /**
     * Debug builds attach consent debug settings for a test device. Other builds pass null.
     */
    private fun requestConsentInfo(activity: Activity) {
        val consentInfo = UserMessagingPlatform.getConsentInformation(activity)
        val paramsBuilder = ConsentRequestParameters.Builder()
        val debugSettings = if (BuildEnv.isDebug()) {
            ConsentDebugSettings.Builder(activity)
                .addTestDeviceHashedId(MOBILE_AD_ID)
                .setDebugGeography(1)
                .build()
        } else {
            null
        }
        paramsBuilder.setConsentDebugSettings(debugSettings)
        paramsBuilder.setTagForUnderAgeOfConsent(false)
        val params = paramsBuilder.build()

        // Exceptions thrown during the call are logged here. Failures reported later arrive
        // through onConsentError.
        try {
            consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                { onConsentUpdated(consentInfo) },
                { error -> onConsentError(error) }
            )
        } catch (e: Exception) {
            AppLogger.warn(getTypeName(), "Error requesting consent info: $e")
        }
    }

    // --- AdsViewHelperInterface implementation ------------------------------------

    override fun gatherConsent(activity: Activity, onComplete: () -> Unit) {
        // Initializing first starts the SDK and a consent request. Form availability is then read
        // from the current consent state.
        initializeAds(activity)
        showConsentForm(
            requiresForm = UserMessagingPlatform.getConsentInformation(activity).isConsentFormAvailable,
            showForm = { onDismissed ->
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        AppLogger.warn(getTypeName(), "Consent form dismissed with error: ${formError.message}")
                    }
                    // Called whether or not the form reported an error, so the flow always
                    // continues.
                    onDismissed()
                }
            },
            onComplete = onComplete
        )
    }

    override fun loadAds(
        container: FrameLayout,
        options: AdsViewHelperInterface.AdsViewOptions
    ) {
        getTypeName()
        when (options.type) {
            AdsViewType.BANNER -> {
                loadBanner(container)
            }

            AdsViewType.NATIVE_LOADER -> {
                loadNativeAd(container, options.index)
            }
        }
    }

    /**
     * Destroys every cached native ad and empties all slots. Banners are not touched here.
     */
    override fun onDestroy(context: Context) {
        nativeAds.forEach { it?.destroy() }
        nativeAds.fill(null)
        super.onDestroy(context)
    }

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
        // Records this activity early, so later loads can find it through activityRef.
        initializeAds(activity)
    }

    /**
     * Routes to the banner or native teardown. Native teardown uses the same modulo slot mapping
     * as loading.
     */
    override fun destroyAds(
        container: FrameLayout,
        options: AdsViewHelperInterface.AdsViewOptions
    ) {
        getTypeName()
        when (options.type) {
            AdsViewType.BANNER -> {
                destroyBanner(container)
            }

            AdsViewType.NATIVE_LOADER -> {
                destroyNativeAd(container, options.index)
            }
        }
    }

    /**
     * Only banners are paused. Native ads have no pause step here.
     */
    override fun pauseAds(
        container: FrameLayout,
        options: AdsViewHelperInterface.AdsViewOptions
    ) {
        when (options.type) {
            AdsViewType.BANNER -> {
                pauseBanner(container)
            }

            AdsViewType.NATIVE_LOADER -> {

            }
        }
    }

    /**
     * Only banners are resumed, by resuming the AdView that is child 0 of the container.
     */
    override fun resumeAds(
        container: FrameLayout,
        options: AdsViewHelperInterface.AdsViewOptions
    ) {
        when (options.type) {
            AdsViewType.BANNER -> {
                resumeBanner(container)
            }

            AdsViewType.NATIVE_LOADER -> {

            }
        }
    }
}
