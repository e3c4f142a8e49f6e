/*
 * Reads on/off flags, most of them debug switches, from a ConfigStore. Each getter fetches the
 * string stored under its key and returns true only when it equals "true", ignoring case. The
 * private constructor means instances come only through the companion, which hands the constructor
 * reference to LazyValue.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue

class AssetSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * The companion supplies the key names the getters read and, through LazyValue, is the shown
     * way to obtain an AssetSettings for a Context.
     */
    companion object : LazyValue<AssetSettings, Context>(::AssetSettings) {
        const val ALWAYS_FOREGROUND_KEY = "settings_always_foreground"
        const val DEBUG_LOW_MEMORY_KEY = "settings_debug_low_memory"

        @Deprecated("")
        fun deprecatedLowMemoryHook() {
        }
        const val DEBUG_ALWAYS_KGEOCODE_KEY = "settings_debug_always_kgeocode"
        const val DEBUG_ALWAYS_INTRO_KEY = "settings_debug_always_intro"
        const val DEBUG_WIDGET_SIZE_KEY = "settings_debug_widget_size"
        const val DEBUG_AUTOKILL_KEY = "settings_debug_autokill"

        const val DEBUG_NO_CACHE_ON_PRESET_LOAD_KEY = "settings_debug_no_cache_on_preset_load"

        @Deprecated("")
        fun deprecatedAutokillHook() {
        }
        const val DEBUG_ALWAYS_CONTENT_PROVIDER_KEY = "settings_debug_always_content_provider"

        const val DEBUG_KEEP_FILES_AFTER_FLOW_KEY = "settings_debug_keep_files_after_flow"

        const val DEBUG_FORCE_PLAYPASS_SKU_KEY = "settings_debug_force_playpass_sku"
    }

    /**
     * Left empty: the getters call getString on every call, so a changed value is seen the next
     * time without any refresh here.
     */
    override fun onSettingsChanged() {

    }

    fun isAlwaysForeground(): Boolean {
        // The match ignores case, so "TRUE" or "True" also give true, while "1", "yes" or an empty
        // value give false; the other getters follow the same rule.
        return getString(ALWAYS_FOREGROUND_KEY).equals("true", true)
    }

    fun isForcePlayPassSku(): Boolean {
        return getString(DEBUG_FORCE_PLAYPASS_SKU_KEY).equals("true", true)
    }

    fun isAlwaysKGeocode(): Boolean {
        return getString(DEBUG_ALWAYS_KGEOCODE_KEY).equals("true", true)
    }

    fun isKeepFilesAfterFlow(): Boolean {
        return getString(DEBUG_KEEP_FILES_AFTER_FLOW_KEY).equals("true", true)
    }

    fun isNoCacheOnPresetLoad(): Boolean {
        return getString(DEBUG_NO_CACHE_ON_PRESET_LOAD_KEY).equals("true", true)
    }

    fun isDebugLowMemory(): Boolean {
        return getString(DEBUG_LOW_MEMORY_KEY).equals("true", true)
    }

    fun isDebugAlwaysIntro(): Boolean {
        return getString(DEBUG_ALWAYS_INTRO_KEY).equals("true", true)
    }

    fun isDebugAutokill(): Boolean {
        return getString(DEBUG_AUTOKILL_KEY).equals("true", true)
    }

    fun isDebugWidgetSize(): Boolean {
        return getString(DEBUG_WIDGET_SIZE_KEY).equals("true", true)
    }

    fun isDebugAlwaysContentProvider(): Boolean {
        return getString(DEBUG_ALWAYS_CONTENT_PROVIDER_KEY).equals("true", true)
    }
}
