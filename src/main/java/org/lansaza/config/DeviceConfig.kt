/*
 * Exposes per-device settings and derived device facts, backed by a ConfigStore, with a single
 * instance per process obtained via the SingletonHolder companion. Stored values such as
 * calendars, player packages, tap feedback and the GUID are read through the store's getString.
 * Calendars and the external storage directory are cached in fields; onSettingsChanged clears them
 * so the next read parses or resolves them again. Values that depend only on the device are
 * computed once with lazy. The companion resolves a public "Kustom" folder on external storage.
 */
package org.lansaza.config

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import java.io.File
import java.util.UUID
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.hasPackage
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.normalizeOrNull
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.utils.DensityUtils
import org.lansaza.lib.utils.JsonUtils
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.SingletonHolder

class DeviceConfig private constructor(c: Context) : ConfigStore(c, true) {

    /**
     * Null means the calendar list has not been parsed since the last onSettingsChanged.
     */
    private var calendarIds: Array<String>? = null

    /**
     * Return a factor based on the screen width in dp
     */
    val densityFactor: Float
        get() {
            val widthDp = DensityUtils.getWidthDp(context)
            // The comparisons are strict: 1000dp gives 4, 600dp gives 3, and exactly 480dp gives
            // 2.
            return when {
                widthDp > 960 -> 4f
                widthDp > 480 -> 3f
                else -> 2f
            }
        }

    val calendars: Array<String>
        get() {
            if (calendarIds == null) {
                // An empty stored value still caches an array, possibly empty. Because the field
                // is then non-null, no reparse happens until onSettingsChanged resets it.
                val ids = JsonUtils.parseStringList(getString(CALENDARS_KEY, ""))
                calendarIds = ids.toTypedArray()
            }
            return calendarIds ?: emptyArray()
        }

    val playerPackages
        get() = getString(PLAYER_KEY, "").orEmpty().split(",")
            .mapNotNull { it.trim().normalizeOrNull() }.toHashSet()

    val tapFeedback: TapFeedback
        get() {
            try {
                // A missing key falls back to the VIBRATE name. A stored name that matches no enum
                // constant makes valueOf throw, and that is caught below.
                return TapFeedback.valueOf(getString(TAPFEEDBACK_KEY, TapFeedback.VIBRATE.name) ?: TapFeedback.VIBRATE.name)
            } catch (e: IllegalArgumentException) {
                return TapFeedback.VIBRATE
            }

        }

    val guid: String
        /**
         * Synchronized so that two concurrent first reads cannot each generate and store a
         * different UUID. Once stored, the same UUID is returned on every later call.
         */
        @Synchronized get() {
            var guid = getString(GUID_KEY, "").orEmpty()
            if (guid.isEmpty()) {
                guid = UUID.randomUUID().toString()
                setString(GUID_KEY, guid)
            }
            return guid
        }

    /**
     * Return true if a MIUI launcher or system package is installed
     */
    val isMiUi: Boolean by lazy {
        context.hasPackage("com.miui.home")
                || context.hasPackage("com.miui.system")
    }

    /**
     * Return true if the given package is a known player
     */
    fun isPlayerPackage(pkg: String?): Boolean {
        if (pkg.isNullOrBlank()) {
            return false
        }
        val userDefined = playerPackages
        // A non-empty user-defined list fully replaces the installed-package lookup; a package
        // absent from the list is rejected even if installed.
        return if (userDefined.isNotEmpty()) {
            userDefined.contains(pkg)
        } else !PackageUtils.findPackage(context, pkg).isNullOrBlank()
    }

    val maxBitmapPixelSize: Int by lazy {
        // The side length is floored at 1080. For example, a 2400 max dimension gives 2400*2400*2
        // = 11,520,000, while a 720 dimension gives 1080*1080*2 = 2,332,800.
        val maxSize = Math.max(1080, DensityUtils.getMaxDimension(context))
        maxSize * maxSize * 2
    }

    val defaultMaxBitmapWidthHeight: Int by lazy {
        DensityUtils.getMaxDimension(context) * 2
    }

    val localContentProviderAuthority: String by lazy {
        "%s.provider".format(context.packageName)
    }

    override fun onSettingsChanged() {
        // externalDir lives in the companion, so clearing it affects every caller of
        // kustomPublicFolder.
        externalDir = null
        calendarIds = null
    }

    companion object : SingletonHolder<DeviceConfig, Context>(::DeviceConfig) {

        const val PLAYER_KEY = "settings_player"
        const val CALENDARS_KEY = "settings_calendars"
        const val TAPFEEDBACK_KEY = "settings_tapfeedback"
        const val GUID_KEY = "settings_guid"

        private var externalDir: File? = null

        val kustomPublicFolder: File
            get() = File(findExternalDir(), "Kustom")

        val kustomPublicFolderPath: String
            get() = kustomPublicFolder.absolutePath

        @SuppressLint("SdCardPath")
        private fun findExternalDir(): File? {
            if (externalDir == null) {
                // When storage is not mounted, the code returns /sdcard without caching it, so
                // later calls check the storage state again.
                val externalStorageState = Environment.getExternalStorageState()
                if (Environment.MEDIA_MOUNTED == externalStorageState) {
                    externalDir = Environment.getExternalStorageDirectory()
                } else {
                    KLog.warning(logTag, "Unable to get external storage dir, state: $externalStorageState")
                    return File("/sdcard")
                }
            }
            return externalDir
        }
    }
}
