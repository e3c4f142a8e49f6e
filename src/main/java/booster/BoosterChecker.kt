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
}
