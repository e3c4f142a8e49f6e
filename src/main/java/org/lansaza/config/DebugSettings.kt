/*
 * Exposes developer switches and endpoint overrides stored in a ConfigStore, and reads the store
 * again on every property access instead of caching. Boolean switches are stored as text and count
 * as on only when the text equals "true" in any letter case. The URL getters fall back to a
 * default supplied by the caller. NotificationSettings consults isAlwaysForeground only in debug
 * builds.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue

/**
 * The constructor is private, so instances come only through the companion, as in
 * DebugSettings.get(context).
 */
class DebugSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * Any stored text other than "true" in some letter case reads as false, including "1", "yes"
     * or an empty value. Every Boolean switch below follows the same rule.
     */
    val isAlwaysForeground : Boolean get ()    {
        return getString(keyAlwaysForeground).equals("true", ignoreCase = true)
    }

    val isForcePlaypassSku : Boolean get ()    {
        return getString(keyForcePlaypassSku).equals("true", ignoreCase = true)
    }

    val isAlwaysGeocode : Boolean get ()    {
        return getString(keyAlwaysGeocode).equals("true", ignoreCase = true)
    }

    val isKeepFilesAfterFlow : Boolean get ()    {
        return getString(keyKeepFilesAfterFlow).equals("true", ignoreCase = true)
    }

    val isNoCacheOnPresetLoad : Boolean get ()    {
        return getString(keyNoCacheOnPresetLoad).equals("true", ignoreCase = true)
    }

    val isRelayEnabled : Boolean get ()    {
        return getString(keyRelayEnabled).equals("true", ignoreCase = true)
    }

    /**
     * Nothing here is cached, so there is nothing to reset; each getter sees a new value on its
     * next read.
     */
    override fun onSettingsChanged() {
    }

    val isLowMemory : Boolean get ()    {
        return getString(keyLowMemory).equals("true", ignoreCase = true)
    }

    val isAlwaysIntro : Boolean get ()    {
        return getString(keyAlwaysIntro).equals("true", ignoreCase = true)
    }

    val isAutokill : Boolean get ()    {
        return getString(keyAutokill).equals("true", ignoreCase = true)
    }

    val isWidgetSizeDebugEnabled : Boolean get ()    {
        return getString(keyWidgetSize).equals("true", ignoreCase = true)
    }

    val isAlwaysContentProvider : Boolean get ()    {
        return getString(keyAlwaysContentProvider).equals("true", ignoreCase = true)
    }

    /**
     * Where the remote config file is fetched from; runs and tests point it at this machine.
     */
    fun remoteConfigUrl(default: String): String = getString(keyRemoteConfigUrl, default).ifEmpty { default }

    /** The web-fonts list URL, [default] unless set (tests point it at loopback). */
    fun webFontsUrl(default: String): String = getString(keyWebFontsUrl, default).ifEmpty { default }

    /**
     * Where the remote editor relay's backend is; runs and tests point it at this machine.
     */
    fun relayBackendUrl(default: String): String = getString(keyRelayBackendUrl, default).ifEmpty { default }

    /**
     * The address the remote editor server listens on instead of the LAN address (loopback for
     * runs); empty when unset.
     */
    val remoteEditorAddress: String get() = getString(keyRemoteEditorAddress)

    /**
     * Each key string is the name the setting is stored under, so renaming one leaves any value
     * saved under the old name unread.
     */
    companion object : LazyValue<DebugSettings, Context>(::DebugSettings) {

        const val keyAlwaysForeground = "settings_always_foreground"
        const val keyRemoteConfigUrl = "settings_debug_remote_config_url"
        const val keyWebFontsUrl = "settings_debug_web_fonts_url"
        const val keyLowMemory = "settings_debug_low_memory"
        const val keyAlwaysGeocode = "settings_debug_always_kgeocode"
        const val keyAlwaysIntro = "settings_debug_always_intro"
        const val keyWidgetSize = "settings_debug_widget_size"
        const val keyAutokill = "settings_debug_autokill"
        const val keyNoCacheOnPresetLoad = "settings_debug_no_cache_on_preset_load"
        const val keyAlwaysContentProvider = "settings_debug_always_content_provider"
        const val keyKeepFilesAfterFlow = "settings_debug_keep_files_after_flow"
        const val keyForcePlaypassSku = "settings_debug_force_playpass_sku"
        const val keyRelayEnabled = "settings_debug_relay_enabled"
        const val keyRelayBackendUrl = "settings_debug_relay_backend_url"
        const val keyRemoteEditorAddress = "settings_debug_remote_editor_address"

    }
}
