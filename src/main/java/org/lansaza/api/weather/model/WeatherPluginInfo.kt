package org.lansaza.api.weather.model

import android.content.Context

import org.lansaza.lib.utils.PackageUtils

/**
 * Static methods for getting version and plugin supported status
 */
object WeatherPluginInfo {

    /**
     * Stays 0 until loadVersion runs, so both support checks report false before then.
     */
    private var weatherPluginVersion = 0

    /**
     * Attempts to load the version of the weather plugin
     *
     * @param context - Context
     * @param pkg - package of the weather plugin
     */
    @JvmStatic
    fun loadVersion(context: Context, pkg: String) {
        // Overwrites any earlier value, so the last package loaded decides support.
        weatherPluginVersion = PackageUtils.getVersionCodeFor(context, pkg, true)
    }

    /**
     * Returns whether the weather plugin version is supported, i.e. version code > 109000000
     *
     */
    val isVersionSupported
        get() = weatherPluginVersion > 109000000

    /**
     * Returns whether the weather plugin is supported, i.e. version code > 109000000
     *
     */
    val isPluginSupported
        get() = weatherPluginVersion > 109000000

}
