package booster

import android.content.Context
import android.content.pm.PackageManager

/**
 * Checks for the booster companion app (org.lansaza.booster), the plug-in that serves unread
 * counts and fitness data.
 */
object BoosterChecker {

    private const val PACKAGE_BOOSTER = "org.lansaza.booster"

    /**
     * True when the companion app is installed on this device.
     */
    @JvmStatic
    fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PACKAGE_BOOSTER, 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }

    // The companion's capability API (BoosterStatus: version, capabilities) has no client in this
    // tree, so these answer as a plain stand-in: no capability, no fallback, no cache kept.

    @JvmStatic
    fun hasFeature(context: Context, feature: String): Boolean = false

    @JvmStatic
    fun hasFallback(context: Context): Boolean = false

    @JvmStatic
    fun isSupported(context: Context): Boolean = false

    @JvmStatic
    fun clearCache() {
    }
}
