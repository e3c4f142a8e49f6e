/*
 * Stores two boolean flags, experimental mode and debug overlay, in one private preferences file,
 * each defaulting to false. Experimental mode is also pushed into BuildEnv, both when set and when
 * re-applied from storage through applyExperimentalMode.
 */
package org.lansaza.config

import android.content.Context

object ExperimentalSettings {

    private const val PREFS_NAME = "experimental"
    private const val MODE_KEY = "experimental_mode"
    private const val DEBUG_OVERLAY_KEY = "debug_overlay"

    fun isExperimentalEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(MODE_KEY, false)

    fun applyExperimentalMode(context: Context) {
        BuildEnv.setExperimentalMode(isExperimentalEnabled(context))
    }

    /** Whether the debug overlay is enabled (persisted). */
    fun isDebugOverlayEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(DEBUG_OVERLAY_KEY, false)

    /**
     * Only persists the flag; unlike setExperimentalMode, nothing else is told of the change.
     */
    fun setDebugOverlay(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(DEBUG_OVERLAY_KEY, enabled).apply()
    }

    fun setExperimentalMode(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(MODE_KEY, enabled)
            .apply()
        // apply() writes to disk asynchronously, so BuildEnv changes at once without waiting for
        // that write.
        BuildEnv.setExperimentalMode(enabled)
    }
}
