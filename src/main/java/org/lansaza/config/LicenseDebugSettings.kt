package org.lansaza.config

import android.content.Context
import android.os.Build
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue
import java.util.Locale

class LicenseDebugSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * The last checkout source
     */
    var lastCheckoutSource: String
        get() = getString(KEY_LAST_CHECKOUT_SOURCE, "")
        set(source) {
            setString(KEY_LAST_CHECKOUT_SOURCE, source)
        }

    fun getProviderState(provider: String): String {
        val key = "settings_provider_${provider.lowercase(Locale.ROOT)}"
        return getString(key)
    }

    fun setProviderState(provider: String, state: String) {
        val key = "settings_provider_${provider.lowercase(Locale.ROOT)}"
        setString(key, state)
    }

    /**
     * Stores whether debug should be handled as pro or not
     */
    fun setDebugIsPro(isPro: Boolean) {
        setString(KEY_SKU_DEBUG, if (isPro) VALUE_DEBUG_PRO else VALUE_DEBUG_FREE)
    }

    fun isPro(): Boolean {
        return !isDebugRestricted() || BuildEnv.isProBuild()
    }

    /**
     * Returns false if debug is forcefully disabled, true on debug builds or when debug is not
     * allowed, otherwise whether the stored debug sku is the pro one
     */
    fun isDebugRestricted(): Boolean {
        if (isDisabledForTesting()) return false
        if (BuildEnv.isDebugBuild() || !isDebugAllowed()) return true
        val sku = getString(KEY_SKU_DEBUG, "")
        return VALUE_DEBUG_PRO == sku
    }

    /**
     * Returns if debug is allowed
     */
    private fun isDebugAllowed(): Boolean = true

    /**
     * Returns true if debug is forcefully disabled
     */
    private fun isDisabledForTesting(): Boolean {
        return false
    }

    private fun isKnownTestDevice(): Boolean {
        val model = Build.MODEL
        return when (model) {
            "Pixel 2 XL" -> true
            "Pixel 7" -> true
            "Pixel 9 Pro" -> true
            "ANE-LX1" -> true
            "Nexus 6P" -> true
            "Redmi 7A" -> true
            "SM-A125F" -> true
            "SM-A155F" -> true
            "SM-R940" -> true
            else -> false
        }
    }

    override fun onSettingsChanged() {}

    companion object : LazyValue<LicenseDebugSettings, Context>(
        ::LicenseDebugSettings
    ) {
        const val KEY_DEBUG_IS_NOT_PRO = "settings_debug_is_not_pro"
        const val KEY_DEBUG_CHECK_LICENSE = "settings_debug_check_license"

        private const val KEY_SKU_DEBUG = "skudebug"
        private const val KEY_LAST_CHECKOUT_SOURCE = "last_checkout_source"
        private const val VALUE_DEBUG_PRO = "asdjlasdkljaskdlasj"
        private const val VALUE_DEBUG_FREE = "asodoqwieopqwieqwop"

        fun isEmulator(): Boolean {
            return (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("Android/sdk_")
                    || Build.FINGERPRINT.startsWith("google/sdk_")
                    || Build.FINGERPRINT.contains("emulator")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || Build.PRODUCT == "google_sdk")
        }
    }
}
