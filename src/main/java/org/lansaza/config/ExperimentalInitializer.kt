package org.lansaza.config

import android.content.Context

/**
 * Applies the persisted experimental mode.
 */
object ExperimentalInitializer {

    /**
     * Copies the persisted experimental flag into BuildEnv, which is off when never set.
     */
    fun initialize(context: Context) {
        ExperimentalSettings.applyExperimentalMode(context)
    }
}
