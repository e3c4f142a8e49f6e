/*
 * Decides whether optional features are available by combining BuildEnv build flags with
 * BoosterConfig runtime checks. Either source alone is enough to enable the fitness or unread
 * features.
 */
package org.lansaza.config

import android.content.Context
import booster.BoosterConfig

/**
 * Feature availability checks
 */
object FeatureChecks {

    /**
     * Returns TRUE if fitness features are enabled
     */
    @JvmStatic
    fun isFitnessEnabled(context: Context): Boolean {
        return BuildEnv.hasFitnessFeature() || BoosterConfig.hasCapability(context,
            "fitness"
        )
    }

    /**
     * Returns TRUE if unread features are enabled
     */
    @JvmStatic
    fun isUnreadEnabled(context: Context): Boolean {
        return BuildEnv.hasUnreadFeature() || BoosterConfig.hasCapability(context,
            "unread"
        )
    }

    @JvmStatic
    fun canUseOptionalFeature(context: Context): Boolean {
        // Both conditions must hold: BoosterConfig.isInstalled must be false while
        // isUnreadInstalled is true.
        return !isRestricted(context) && BoosterConfig.isUnreadInstalled(context)
    }

    @JvmStatic
    fun resetState() {
        BoosterConfig.reset()
    }

    @JvmStatic
    fun isRestricted(context: Context): Boolean {
        return BoosterConfig.isInstalled(context)
    }
}
