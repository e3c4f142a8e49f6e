package org.lansaza.config

import android.content.Context
import booster.BoosterChecker

object BoosterAccess {

    const val PACKAGE_BOOSTER = "org.lansaza.booster"

    /**
     * Returns true if we have access to booster fitness features
     */
    @JvmStatic
    fun hasFitnessAccess(context: Context): Boolean {
        return BuildEnv.isFitnessUnlocked() || BoosterChecker.hasFeature(context, "fitness")
    }

    /**
     * Returns true if booster is not installed, but a fallback is available
     */
    @JvmStatic
    fun hasBoosterFallback(context: Context): Boolean {
        return !isBoosterInstalled(context) && BoosterChecker.hasFallback(context)
    }

    /**
     * Returns if we can access booster unread features
     */
    @JvmStatic
    fun hasUnreadAccess(context: Context): Boolean =
        BuildEnv.isUnreadUnlocked() || BoosterChecker.hasFeature(context, "unread")

    /**
     * Clears the booster cache
     */
    @JvmStatic
    fun clearBoosterCache() {
        BoosterChecker.clearCache()
    }

    /**
     * Returns if booster integration is supported
     */
    @JvmStatic
    fun isBoosterSupported(context: Context): Boolean =
        BoosterChecker.isSupported(context)

    /**
     * Returns if booster integration is installed
     */
    @JvmStatic
    fun isBoosterInstalled(context: Context): Boolean =
        BoosterChecker.isInstalled(context)
}
