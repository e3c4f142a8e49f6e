/*
 * A SettingItem with no stored value of its own. setIcon keeps a callback that performAction runs,
 * and formatValue renders every value as an empty string.
 */
package org.lansaza.lib.settings.preference

import android.content.Context

class VolatileSettingItem(key: String) : SettingItem(key) {

    private var action: (() -> Unit)? = null

    //------------------------------------------
    // Builder
    //------------------------------------------

    fun setIcon(action: () -> Unit): VolatileSettingItem {
        this.action = action
        return this
    }

    //------------------------------------------
    // Implementation
    //------------------------------------------

    override fun performAction(context: Context): Boolean {
        // Copied into a local val so Kotlin can smart-cast it after the null check; returns false
        // when no callback was set.
        val action = this.action
        if (action != null) {
            action()
            return true
        }
        return false
    }

    override fun formatValue(context: Context, value: String?): String {
        return ""
    }

}
