package booster

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import kotlinx.serialization.json.Json
import org.lansaza.booster.lib.model.BoosterStatus
import org.lansaza.lib.AppLogger

/**
 * Checks for the booster companion app (org.lansaza.booster), the plug-in that serves unread
 * counts and fitness data. Its status (BoosterStatus: version, capabilities) is read from the
 * companion's provider at [AUTHORITY] (call "status", the JSON under "status").
 */
object BoosterChecker {

    const val PACKAGE_BOOSTER = "org.lansaza.booster"

    const val AUTHORITY = "$PACKAGE_BOOSTER.provider"

    private val TAG = AppLogger.tagFor(BoosterChecker::class.java)

    @Volatile
    private var status: BoosterStatus? = null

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

    /**
     * True when the installed companion lists the feature among its capabilities. The status is
     * asked once and kept until [clearCache].
     */
    @JvmStatic
    fun hasFeature(context: Context, feature: String): Boolean =
        isInstalled(context) && getStatus(context)?.capabilities?.contains(feature) == true

    private fun getStatus(context: Context): BoosterStatus? {
        status?.let { return it }
        return try {
            context.contentResolver.call(Uri.parse("content://$AUTHORITY"), "status", null, null)
                ?.getString("status")
                ?.let { Json.decodeFromString(BoosterStatus.serializer(), it) }
                ?.also { status = it }
        } catch (e: Exception) {
            AppLogger.warn(TAG, "Unable to read the companion status: " + e.message)
            null
        }
    }

    // No fallback or support check has a source in this tree: these answer as a plain stand-in,
    // no fallback and not supported.

    @JvmStatic
    fun hasFallback(context: Context): Boolean = false

    @JvmStatic
    fun isSupported(context: Context): Boolean = false

    @JvmStatic
    fun clearCache() {
        status = null
    }
}
