/*
 * Holds billing-related settings in a ConfigStore, with one instance per process obtained through
 * the SingletonHolder companion. isPro combines isDebugLicensed with BuildEnv.hasProLicense(). As
 * the getters stand, isDebugLicensed yields true on every path, so isPro ends up following
 * hasProLicense(). Provider settings live under keys built from the lowercased provider name.
 * setDebugPro writes one of two fixed tokens under the debug SKU key.
 */
package org.lansaza.config

import android.content.Context
import android.os.Build
import java.util.Locale
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.SingletonHolder

class BillingConfig private constructor(c: Context) : ConfigStore(c, true) {

    val isPro: Boolean
        get() = !isDebugLicensed || BuildEnv.hasProLicense()

    /**
     * isForceUnlocked always returns false and isStoreAvailable always returns true, so the branch
     * taken depends only on BuildEnv.isReleaseBuild(). Both reachable branches end in true.
     */
    val isDebugLicensed: Boolean
        get() = if (isForceUnlocked) {
            false
        } else if (!BuildEnv.isReleaseBuild() && isStoreAvailable) {
            // The stored debug SKU is read but does not change the result
            PRO_SKU_VALUE == getString(SKU_DEBUG_KEY, "")
            true
        } else true

    /**
     * Return true if can bypass store for licensing check
     */
    private val isForceUnlocked: Boolean
        get() = false

    /**
     * Return true if it is an emulator
     */
    private val isEmulator: Boolean
        get() = (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)

    /**
     * Return true if it is a whitelisted device
     */
    private val isWhitelistedDevice: Boolean
        get() = "Pixel 2 XL" == Build.MODEL
                || "Nexus 6P" == Build.MODEL
                || "Redmi 7A" == Build.MODEL
                || "SM-A125F" == Build.MODEL

    private val isStoreAvailable: Boolean
        get() = true

    fun getProviderSetting(provider: String): String? {
        // Lowercasing makes provider names case-insensitive. For example, "Weather" and "weather"
        // both map to settings_provider_weather, so getProviderSetting and setProviderSetting
        // share one entry.
        return getString("settings_provider_${provider.lowercase(Locale.getDefault())}")
    }

    fun setProviderSetting(provider: String, state: String) {
        setString("settings_provider_${provider.lowercase(Locale.getDefault())}", state)
    }

    fun setDebugPro(pro: Boolean) {
        // Stores a fixed token rather than a boolean. isDebugLicensed compares the stored value
        // only against PRO_SKU_VALUE.
        setString(SKU_DEBUG_KEY, if (pro) PRO_SKU_VALUE else NOT_PRO_SKU_VALUE)
    }

    override fun onSettingsChanged() {}

    /**
     * The constructor is private, so instances come only from this SingletonHolder factory, which
     * takes a Context.
     */
    companion object : SingletonHolder<BillingConfig, Context>(::BillingConfig) {

        const val DEBUG_IS_NOT_PRO_KEY = "settings_debug_is_not_pro"
        const val DEBUG_CHECK_LICENSE_KEY = "settings_debug_check_license"

        private const val SKU_DEBUG_KEY = "skudebug"
        private const val PRO_SKU_VALUE = "asdjlasdkljaskdlasj"
        private const val NOT_PRO_SKU_VALUE = "asodoqwieopqwieqwop"
    }
}
