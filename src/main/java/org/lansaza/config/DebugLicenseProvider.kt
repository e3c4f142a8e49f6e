/*
 * Stores debug licensing state and per-provider string settings in a ConfigStore reached through
 * the lazily built companion instance. isPro combines isDebugLicenseActive with
 * BuildEnv.hasProLicense. Release builds always defer to the real license. Other builds defer to
 * it only after setSkuDebug(true) has stored the enabled token. isEmulator and isKnownTestDevice
 * classify the running hardware from Build fields.
 */
package org.lansaza.config

import android.content.Context
import android.os.Build
import java.util.Locale
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue

/**
 * Config provider holding the debug license state and per provider settings
 */
class DebugLicenseProvider private constructor(context: Context): ConfigStore(context, true) {

    companion object : LazyValue<DebugLicenseProvider, Context>(::DebugLicenseProvider) {
        const val KEY_DEBUG_CHECK_LICENSE = "settings_debug_check_license"
        const val KEY_DEBUG_IS_NOT_PRO = "settings_debug_is_not_pro"

        private const val KEY_SKU_DEBUG = "skudebug"
        /**
         * Opaque values stored under KEY_SKU_DEBUG. Only an exact match with ENABLED_TOKEN counts
         * as enabled, so an unset or any other stored value reads as disabled.
         */
        private const val ENABLED_TOKEN = "asdjlasdkljaskdlasj"
        private const val DISABLED_TOKEN = "asodoqwieopqwieqwop"

        /**
         * True when any one of these Build fingerprint, model, manufacturer, brand, device or
         * product patterns matches.
         */
        val isEmulator: Boolean get() =
            Build.FINGERPRINT.startsWith("generic") ||
                    Build.FINGERPRINT.startsWith("Android/sdk_") ||
                    Build.FINGERPRINT.startsWith("google/sdk_") ||
                    Build.FINGERPRINT.contains("emulator") ||
                    Build.FINGERPRINT.startsWith("unknown") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                    "google_sdk" == Build.PRODUCT
    }


    /**
     * Exact, case-sensitive match of Build.MODEL against a fixed list of model names.
     */
    private val isKnownTestDevice: Boolean get() = Build.MODEL.let {
        "Pixel 2 XL" == it ||
        "Pixel 7" == it ||
        "Pixel 9 Pro" == it ||
        "ANE-LX1" == it ||
        "Nexus 6P" == it ||
        "Redmi 7A" == it ||
        "SM-A125F" == it ||
        "SM-A155F" == it ||
        "SM-R940" == it
    }

    private val isOverrideDisabled: Boolean
        get() = false

    private val isLicenseCheckEnabled: Boolean
        get() = true

    override fun onSettingsChanged() {
    }

    fun getProviderSetting(provider: String): String {
        // Lowercasing with Locale.ROOT maps "GPS" and "gps" to the same key whatever the device
        // locale is, and setProviderSetting builds the key the same way.
        return getString("settings_provider_" + provider.lowercase(Locale.ROOT))
    }

    val isPro: Boolean
        get() = !isDebugLicenseActive || BuildEnv.hasProLicense()

    val isDebugLicenseActive: Boolean get() {
        if (isOverrideDisabled) {
            return false
        }
        // With isOverrideDisabled false and isLicenseCheckEnabled true, only the build type and
        // the stored token decide the result.
        if (BuildEnv.isReleaseBuild() || !isLicenseCheckEnabled) {
            return true
        }
        return ENABLED_TOKEN == getString(KEY_SKU_DEBUG, "")
    }

    fun setProviderSetting(provider: String, state: String) {
        setString("settings_provider_" + provider.lowercase(Locale.ROOT), state)
    }

    fun setSkuDebug(enabled: Boolean) {
        setString(KEY_SKU_DEBUG, if (enabled) ENABLED_TOKEN else DISABLED_TOKEN)
    }

}
