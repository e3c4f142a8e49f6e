package org.lansaza.lib.mcphttp.relay

import android.content.SharedPreferences

/**
 * Holds at most one process-wide RelayManager and reads and writes two SharedPreferences entries,
 * the relay-enabled flag and the saved session code.
 */
object RelaySessionStore {
    private const val SESSION_CODE_KEY = "relay_session_code"
    private const val RELAY_ENABLED_KEY = "relay_enabled"

    private var current: RelayManager? = null

    fun getCurrent(): RelayManager? = current

    fun isEnabled(prefs: SharedPreferences): Boolean {
        return prefs.getBoolean(RELAY_ENABLED_KEY, false)
    }

    fun getSessionCode(prefs: SharedPreferences): String? {
        return prefs.getString(SESSION_CODE_KEY, null)
    }

    fun setSessionCode(prefs: SharedPreferences, code: String?) {
        // apply() writes asynchronously, and a null code removes the stored entry.
        prefs.edit().putString(SESSION_CODE_KEY, code).apply()
    }

    fun setEnabled(prefs: SharedPreferences, enabled: Boolean) {
        prefs.edit().putBoolean(RELAY_ENABLED_KEY, enabled).apply()
    }

    /**
     * The factory runs only when the flag is set and no manager is held, so repeated calls keep
     * the first manager.
     */
    fun startIfEnabled(prefs: SharedPreferences, factory: () -> RelayManager) {
        if (!isEnabled(prefs)) return
        if (current != null) return
        current = factory().also { it.start() }
    }

    /**
     * Clearing the reference lets the next startIfEnabled() build a new manager.
     */
    fun stop() {
        current?.stop()
        current = null
    }
}
