/*
 * Loads, pauses and tears down banner and native ads inside FrameLayout containers, choosing the
 * path by the options' view type. Every load first runs initAds, which initializes the SDK once
 * and keeps requesting consent info until a success callback sets consentGathered. Banner loads go
 * through a DeferredAdLoader held in bannerLoader, so a banner created before ads may be requested
 * is loaded when onConsentReady calls onConsentChecked. Native ads are cached in a fixed array of
 * slots and reused by later loads of the same slot until unload or onDestroy destroys them.
 */
package org.lansaza.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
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
import org.lansaza.billing.R
import org.lansaza.config.BuildEnv
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * AdsHelper (Google mobile services)
 */
object AdsHelper: AdsViewHelperInterface {
    private const val MAX_NATIVE_ADS = 4
    /**
     * Native ad cache with one slot per index modulo MAX_NATIVE_ADS; for example, indices 2 and 6
     * both map to slot 2 and share one ad.
     */
    private val adRefs = arrayOfNulls<NativeAd>(MAX_NATIVE_ADS)
    private var adsInitialized = false
    private var consentGathered = false
    /**
     * Held weakly so this singleton object does not keep a finished activity alive; refreshed on
     * every initAds call.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var bannerLoader: DeferredAdLoader? = null

    /**
     * Counts banner load requests that did not throw, not ads that loaded; reset to zero when a
     * banner AdView is destroyed.
     */
    @Volatile
    private var loadedCount = 0

    /**
     * Safe to call repeatedly: the SDK setup runs once, while the consent request repeats until
     * consentGathered is set.
     */
    private fun initAds(activity: Activity) {
        activityRef = WeakReference(activity)
        // Once both steps are done, a call only refreshes the weak activity reference.
        if (adsInitialized && consentGathered) return

        if (!adsInitialized) {
            MobileAds.initialize(activity)
            val config = RequestConfiguration.Builder()
            // Test device IDs are registered only in debug builds.
            if (BuildEnv.isDebugBuild()) {
                config.setTestDeviceIds(listOf("BDFBE03604B927DBA71C8A4204C60E58"))
            }
            MobileAds.setRequestConfiguration(config.build())
            adsInitialized = true
        }

        // Runs on every call until a consent request succeeds, so a failed request is retried by
        // the next load or attach.
        requestConsent(activity)
    }

    private fun requestConsent(activity: Activity) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // Consent debug settings are attached only in debug builds; release builds pass null.
        val debugSettings = if (BuildEnv.isDebugBuild()) {
            ConsentDebugSettings.Builder(activity)
                .addTestDeviceHashedId("1C6CC9AEE821791D883DE40D7FF1DFE1")
                .setDebugGeography(1)
                .b()
        } else {
            null
        }
        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .setTagForUnderAgeOfConsent(false)
            .a()
        // A synchronous failure is logged and swallowed; consentGathered stays false, so the next
        // initAds call tries again.
        try {
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                { onConsentReady(consentInformation) },
                { error -> onConsentError(error) }
            )
        } catch (e: Exception) {
            Logger.warn(logTag(), "Error requesting consent info: $e")
        }
    }

    private fun onConsentReady(consentInformation: ConsentInformation) {
        logTag()
        consentInformation.e()
        // Marks consent as checked so later initAds calls skip the request.
        consentGathered = true
        // Lets a banner whose load was deferred run now, if the consent state allows ads;
        // otherwise it stays pending.
        bannerLoader?.onConsentChecked()
    }

    private fun onConsentError(error: FormError) {
        Logger.warn(logTag(), "Consent info update failed: $error")
    }

    /**
     * Copies each asset into its view and hides views whose asset is null. Each lookup is
     * null-safe, so a layout may leave out any view. The views are registered on the NativeAdView
     * before setNativeAd binds the ad.
     */
    @SuppressLint("CutPasteId")
    private fun populateNativeAd(layout: FrameLayout, nativeAd: NativeAd) {
        val adView = layout.findViewById<NativeAdView>(R.id.ad_view)

        layout.findViewById<TextView>(R.id.ad_headline)?.apply {
            text = nativeAd.headline
        }
        layout.findViewById<MediaView>(R.id.ad_media)?.apply {
            setMediaContent(nativeAd.mediaContent)
            setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        }
        layout.findViewById<MaterialButton>(R.id.ad_call_to_action)?.apply {
            text = nativeAd.callToAction
            visibility =
                if (nativeAd.callToAction == null) View.GONE else View.VISIBLE
        }
        layout.findViewById<TextView>(R.id.ad_body)?.apply {
            text = nativeAd.body
            visibility =
                if (nativeAd.body == null) View.GONE else View.VISIBLE
        }
        layout.findViewById<TextView>(R.id.ad_store)?.apply {
            text = nativeAd.store
            visibility =
                if (nativeAd.store == null) View.GONE else View.VISIBLE
        }
        layout.findViewById<TextView>(R.id.ad_price)?.apply {
            text = nativeAd.price
            visibility =
                if (nativeAd.price == null) View.GONE else View.VISIBLE

            // The price container stays visible while either price or store is present, and is
            // only updated when the layout has an ad_price view.
            layout.findViewById<View>(R.id.ad_price_container)?.apply {
                visibility =
                    if (nativeAd.price == null && nativeAd.store == null) View.GONE else View.VISIBLE
            }
        }
        layout.findViewById<TextView>(R.id.ad_advertiser)?.apply {
            text = nativeAd.advertiser
            visibility =
                if (nativeAd.advertiser == null) View.GONE else View.VISIBLE
        }
        layout.findViewById<RatingBar>(R.id.ad_stars)?.apply {
            // A missing star rating gives a rating of 0 and hides the bar; for example, 4.5 shows
            // as 4.5f.
            rating = (nativeAd.starRating ?: 0.0).toFloat()
            visibility =
                if (nativeAd.starRating == null) View.GONE else View.VISIBLE

            // Hidden only when both advertiser and star rating are missing, and only touched when
            // the layout has an ad_stars view.
            layout.findViewById<View>(R.id.ad_rating_container)?.apply {
                visibility =
                    if (nativeAd.advertiser == null && nativeAd.starRating == null) View.GONE else View.VISIBLE
            }
        }

        // The icon visibility is set before the drawable, so a null drawable leaves the view both
        // empty and gone.
        val icon = nativeAd.icon?.drawable
        layout.findViewById<ImageView>(R.id.ad_app_icon)?.apply {
            visibility =
                if (icon == null) View.GONE else View.VISIBLE
            setImageDrawable(icon)
        }

        adView?.apply {
            iconView = layout.findViewById<View>(R.id.ad_app_icon)
            headlineView = layout.findViewById<View>(R.id.ad_headline)
            bodyView = layout.findViewById<View>(R.id.ad_body)
            callToActionView = layout.findViewById<View>(R.id.ad_call_to_action)
            priceView = layout.findViewById<View>(R.id.ad_price)
            storeView = layout.findViewById<View>(R.id.ad_store)
            starRatingView = layout.findViewById<View>(R.id.ad_stars)
            advertiserView = layout.findViewById<View>(R.id.ad_advertiser)
            mediaView = layout.findViewById<MediaView>(R.id.ad_media)
            setNativeAd(nativeAd)
        }
    }

    /**
     * Resets text, rating, icon and media content but leaves visibility and the NativeAdView
     * binding unchanged.
     */
    private fun clearNativeViews(layout: FrameLayout) {
        layout.findViewById<TextView>(R.id.ad_headline)?.text = null
        layout.findViewById<TextView>(R.id.ad_body)?.text = null
        layout.findViewById<MaterialButton>(R.id.ad_call_to_action)?.text = null
        layout.findViewById<TextView>(R.id.ad_store)?.text = null
        layout.findViewById<TextView>(R.id.ad_price)?.text = null
        layout.findViewById<RatingBar>(R.id.ad_stars)?.rating = 0f
        layout.findViewById<TextView>(R.id.ad_advertiser)?.text = null
        layout.findViewById<ImageView>(R.id.ad_app_icon)?.setImageDrawable(null)
        layout.findViewById<MediaView>(R.id.ad_media)?.setMediaContent(null)
    }

    /**
     * Uses the container width, or the screen width if the container is not laid out yet,
     * converted to dp; for example, 1080 px at density 2.625 gives 411 dp.
     */
    private fun computeBannerSize(layout: FrameLayout): AdSize {
        val displayMetrics = layout.context.resources.displayMetrics
        val widthPx = layout.width.toFloat().let { if (it == 0f) displayMetrics.widthPixels.toFloat() else it }
        val adWidth = (widthPx / displayMetrics.density).toInt()
        return AdSize.getLargeAnchoredAdaptiveBannerAdSize(layout.context, adWidth)
    }

    /**
     * Only the first child is checked; this works because loadBanner leaves the AdView as the sole
     * child. Failures are logged, not thrown.
     */
    private fun pauseBanner(layout: FrameLayout) {
        if (layout.childCount > 0) {
            layout.getChildAt(0)?.let { child ->
                if (child is AdView) {
                    try {
                        logTag()
                        child.pause()
                    } catch (e: Exception) {
                        Logger.error(logTag(), "Unable to pause ads", e)
                    }
                }
            }
        }
    }

    private fun resumeBanner(layout: FrameLayout) {
        if (layout.childCount > 0) {
            layout.getChildAt(0)?.let { child ->
                if (child is AdView) {
                    try {
                        logTag()
                        child.resume()
                    } catch (e: Exception) {
                        Logger.error(logTag(), "Unable to resume ads", e)
                    }
                }
            }
        }
    }

    private fun loadBanner(layout: FrameLayout) {
        // Prefers the stored activity and falls back to the container's context only when it is an
        // Activity.
        val activity = (activityRef?.get() ?: layout.context) as? Activity
        if (activity == null) {
            Logger.warn(logTag(), "Cannot start banner ads — no activity reference")
            return
        }
        initAds(activity)
        // Destroys any previous banner and drops its pending deferred load, so a replaced AdView
        // is never loaded later.
        destroyBanner(layout)
        val adView = AdView(layout.context)
        // Removes all children so that the new AdView becomes child 0, where pause, resume and
        // destroy look for it.
        layout.removeAllViews()
        layout.addView(adView)
        val adWidthPx = computeBannerSize(layout)
        // A height that is zero or negative falls back to WRAP_CONTENT.
        val height = adWidthPx.getHeightInPixels(layout.context).takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        adView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
        adView.adSize = adWidthPx
        // Debug builds use a fixed test unit ID, and release builds read it from resources.
        val unitId = if (BuildEnv.isDebugBuild()) {
            "ca-app-pub-3940256099942544/6300978111"
        } else {
            layout.context.getString(R.string.banner_ad_unit_id)
        }
        adView.adUnitId = unitId
        // Loads at once if ads may be requested, otherwise waits for onConsentReady; the loader is
        // kept so destroyBanner can cancel it.
        val loader = DeferredAdLoader(UserMessagingPlatform.getConsentInformation(activity)) {
            loadBannerAd(adView)
        }
        loader.start()
        bannerLoader = loader
    }

    private fun loadBannerAd(adView: AdView) {
        try {
            adView.loadAd(AdRequest.Builder().build())
            // Incremented right after loadAd returns, before any load result arrives.
            loadedCount++
        } catch (e: Exception) {
            Logger.error(logTag(), "Unable to load ad", e)
        }
    }

    /**
     * A cached ad for the slot is shown again without a new request; otherwise a request is made,
     * and its callback fills the slot.
     */
    private fun loadNativeAd(layout: FrameLayout, index: Int) {
        val context = layout.context
        val cache = adRefs
        val adIndex = index % cache.size
        (activityRef?.get() ?: context as? Activity)?.let { initAds(it) }
        // The cache is checked only after initAds, so even a cached show refreshes the activity
        // reference.
        val cached = cache[adIndex]
        if (cached != null) {
            populateNativeAd(layout, cached)
            return
        }
        val loader = AdLoader.Builder(context, BuildEnv.ads.nativeAdUnitId())
            .forNativeAd { nativeAd -> onNativeAdLoaded(adIndex, layout, nativeAd) }
            .withAdListener(LoggingAdListener())
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        loader.loadAd(AdRequest.Builder().build())
    }

    /**
     * The loaded ad is stored before it is shown, so later loads of the same slot reuse it until
     * it is destroyed.
     */
    private fun onNativeAdLoaded(index: Int, layout: FrameLayout, nativeAd: NativeAd) {
        adRefs[index] = nativeAd
        populateNativeAd(layout, nativeAd)
    }

    /**
     * The pending banner load is cleared even when the container holds no AdView.
     */
    private fun destroyBanner(layout: FrameLayout) {
        bannerLoader?.clearPending()
        bannerLoader = null
        if (layout.childCount > 0) {
            layout.getChildAt(0)?.let { child ->
                if (child is AdView) {
                    loadedCount = 0
                    try {
                        logTag()
                        child.destroy()
                    } catch (e: Exception) {
                        Logger.error(logTag(), "Unable to stop ads", e)
                    }
                }
            }
        }
    }

    /**
     * The slot is emptied before cleanup, so an exception while clearing views or destroying the
     * ad still leaves the slot free for a new load. If the slot is already empty, the views are
     * left untouched.
     */
    private fun destroyNativeAd(layout: FrameLayout, index: Int) {
        val cache = adRefs
        val adIndex = index % cache.size
        cache[adIndex]?.let { nativeAd ->
            cache[adIndex] = null
            try {
                logTag()
                clearNativeViews(layout)
                nativeAd.destroy()
            } catch (e: Exception) {
                Logger.error(logTag(), "Unable to stop ads", e)
            }
        }
    }

    /**
     * Only load failures are logged; every other callback keeps the base behaviour.
     */
    private class LoggingAdListener : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Logger.warn(logTag(), "Unable to load ads: ${loadAdError.message}")
        }
    }

    /**
     * Read-only view of loadedCount for callers.
     */
    val loadCount: Int
        get() = loadedCount

    /**
     * options.index is used only for native ads, where it picks the cache slot.
     */
    override fun load(container: FrameLayout, options: AdsViewHelperInterface.Options) {
        logTag()
        when (options.type) {
            AdsViewHelperInterface.AdsViewType.BANNER -> loadBanner(container)
            AdsViewHelperInterface.AdsViewType.NATIVE_LOADER -> loadNativeAd(container, options.index)
        }
    }

    /**
     * Destroys every cached native ad and empties all slots; the banner is not touched here.
     */
    override fun onDestroy(context: Context) {
        adRefs.forEach { it?.destroy() }
        adRefs.fill(null)
        super.onDestroy(context)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Stores the activity and starts the SDK setup and the consent request early.
        initAds(activity)
    }

    /**
     * Mirrors load: banners are destroyed through the container, and native ads through their
     * cache slot.
     */
    override fun unload(container: FrameLayout, options: AdsViewHelperInterface.Options) {
        logTag()
        when (options.type) {
            AdsViewHelperInterface.AdsViewType.BANNER -> destroyBanner(container)
            AdsViewHelperInterface.AdsViewType.NATIVE_LOADER -> destroyNativeAd(container, options.index)
        }
    }

    /**
     * Only banners are paused; pause calls for native ads do nothing.
     */
    override fun pause(container: FrameLayout, options: AdsViewHelperInterface.Options) {
        when (options.type) {
            AdsViewHelperInterface.AdsViewType.BANNER -> pauseBanner(container)
            else -> { }
        }
    }

    /**
     * Only banners are resumed; resume calls for native ads do nothing.
     */
    override fun resume(container: FrameLayout, options: AdsViewHelperInterface.Options) {
        when (options.type) {
            AdsViewHelperInterface.AdsViewType.BANNER -> resumeBanner(container)
            else -> { }
        }
    }

    /**
     * Runs the same setup as a load, then hands the form decision and a form-showing callback to
     * the top-level showConsentForm, which calls onComplete at most once.
     */
    override fun gatherConsent(activity: Activity, onComplete: () -> Unit) {
        initAds(activity)
        org.lansaza.ads.showConsentForm(
            requiresForm = UserMessagingPlatform.getConsentInformation(activity).d(),
            showForm = { onDismissed -> showConsentForm(activity, onDismissed) },
            onComplete = onComplete)
    }

    /**
     * When the callback fires, a non-null error is only logged and onDismissed still runs, so the
     * consent flow continues past form errors.
     */
    private fun showConsentForm(activity: Activity, onDismissed: () -> Unit) {
        UserMessagingPlatform.b(activity) { formError ->
            if (formError != null) {
                Logger.warn(logTag(), "Consent form dismissed with error: ${formError.b()}")
            }
            onDismissed()
        }
    }
}
