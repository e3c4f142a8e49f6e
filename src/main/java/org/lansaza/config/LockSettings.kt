/*
 * Keeps lock settings as strings: the lock flag is stored as "true" or an empty string, and
 * onSettingsChanged is empty because nothing is memoized here.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue

class LockSettings private constructor(context: Context) : ConfigStore(context) {

    override fun onSettingsChanged() {
    }

    fun setLockEnabled(enable: Boolean) {
        setString(KEY_LOCK_ENABLED, if (enable) "true" else "")
    }

    fun isLockEnabled(): Boolean = getString(KEY_LOCK_ENABLED, "").equals("true", ignoreCase = true)

    /**
     * Defaults to true; only a stored "true" under the no-wake key, matched ignoring case, turns
     * waking off.
     */
    fun isWakeOnNotification(): Boolean = !getString(KEY_NO_WAKE_ON_NOTIFICATION, "").equals("true", ignoreCase = true)

    companion object : LazyValue<LockSettings, Context>(::LockSettings) {
        const val KEY_NO_WAKE_ON_NOTIFICATION = "settings_no_wake_on_notification"
        private const val KEY_LOCK_ENABLED = "settings_lock_enabled"
    }
}
