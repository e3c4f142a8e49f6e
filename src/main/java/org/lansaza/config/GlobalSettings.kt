package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.options.GlobalPersistenceMode
import org.lansaza.lib.utils.LazyValue

class GlobalSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * The global persistence mode
     */
    val globalPersistenceMode: GlobalPersistenceMode
        get() = getString(KEY_GLOBAL_PERSISTENCE_MODE, null)?.let {
            try {
                GlobalPersistenceMode.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: GlobalPersistenceMode.IF_CHANGED

    /**
     * If the editor should be preferred on start
     */
    val isPreferEditorOnStart: Boolean
        get() = getString(KEY_PREFER_EDITOR_ON_START, null).equals("true", ignoreCase = true)

    override fun onSettingsChanged() {}

    companion object : LazyValue<GlobalSettings, Context>(
        ::GlobalSettings
    ) {
        const val KEY_GLOBAL_PERSISTENCE_MODE = "settings_global_persistence_mode"
        const val KEY_PREFER_EDITOR_ON_START = "settings_on_start_prefer_editor"
    }
}
