package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.utils.SingletonHolder

/**
 * Each flag below is on only when its stored string equals "true", ignoring case; any other value
 * or a missing key means off.
 */
class DebugConfig private constructor(c: Context) : LocalConfigClient(c, true) {

    /**
     * Return true if the user choose to force the low memory mode
     */
    val isLowMemoryMode: Boolean
        get() = getString(LOW_MEMORY_KEY).equals("true", ignoreCase = true)

    /**
     * Return true the user choose to always show the intro
     */
    val isAlwaysIntro: Boolean
        get() = getString(ALWAYS_INTRO_KEY).equals("true", ignoreCase = true)

    /**
     * Return true if always foreground is selected by user
     */
    val isAlwaysForeground: Boolean
        get() = getString(ALWAYS_FOREGROUND_KEY).equals("true", ignoreCase = true)

    /**
     * Return true if we should skip KGeoCode precense
     */
    val isAlwaysKgeocode: Boolean
        get() = getString(ALWAYS_KGEOCODE_KEY).equals("true", ignoreCase = true)

    /**
     * Flags are read from storage on every access, so there is no cache to clear.
     */
    override fun onConfigChanged() {}

    /**
     * ALWAYS_FOREGROUND_KEY lacks the settings_debug_ prefix; saved values are stored under these
     * exact strings, so renaming one loses them.
     */
    companion object : SingletonHolder<DebugConfig, Context>(::DebugConfig) {

        const val LOW_MEMORY_KEY = "settings_debug_low_memory"
        const val ALWAYS_FOREGROUND_KEY = "settings_always_foreground"
        const val ALWAYS_KGEOCODE_KEY = "settings_debug_always_kgeocode"
        const val ALWAYS_INTRO_KEY = "settings_debug_always_intro"
    }
}
