/*
 * Builds and checks the Android Bundles exchanged with Tasker for two kinds of request: applying a
 * preset to a widget, and setting a variable. Each create method stamps its bundle with the
 * version code from AppEnvironment. Each isValid method is the matching check: it returns false at
 * the first missing or malformed extra and logs an error for most failures. The preset extra tells
 * the two shapes apart, since a bundle that holds it never passes as a variable bundle.
 */
package org.lansaza.lib.tasker

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.typeName

object TaskerBundleUtils {

    /**
     * The create and isValid methods must use these same keys, or bundles built here will fail
     * validation.
     */
    const val EXTRA_VAR_NAME = "org.lansaza.tasker.VAR_NAME"
    const val EXTRA_VAR_VALUE = "org.lansaza.tasker.VAR_VALUE"
    const val EXTRA_PRESET = "org.lansaza.tasker.PRESET"
    const val EXTRA_WIDGET_ID = "org.lansaza.tasker.WIDGET_ID"

    /**
     * Extra holding the version code of the app that created the bundle
     */
    const val EXTRA_INT_VERSION_CODE = "org.lansaza.tasker.extra.INT_VERSION_CODE"

    /**
     * Name of the tasker extra variable that should be used for storing the key names of variables for replacement
     */
    const val EXTRA_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"


    /**
     * The preset is stored as given, so a null or empty preset produces a bundle that
     * isValidPresetBundle later rejects.
     */
    @JvmStatic
    fun createPresetBundle(context: Context?, preset: String?, widgetId: Int): Bundle {
        val result = Bundle()

        result.putInt(EXTRA_INT_VERSION_CODE, AppEnvironment.getVersionCode(context))

        result.putString(EXTRA_PRESET, preset)

        result.putInt(EXTRA_WIDGET_ID, widgetId)

        return result
    }

    /**
     * Null name or value are stored as they are; isValidVariableBundle only checks that the keys
     * exist, so such bundles still pass.
     */
    @JvmStatic
    fun createVariableBundle(context: Context?, name: String?, value: String?): Bundle {
        val result = Bundle()

        result.putInt(EXTRA_INT_VERSION_CODE, AppEnvironment.getVersionCode(context))

        result.putString(EXTRA_VAR_NAME, name)
        result.putString(EXTRA_VAR_VALUE, value)

        // Tasker reads this as a space-separated list of extra keys whose values get variable
        // replacement, here "org.lansaza.tasker.VAR_NAME org.lansaza.tasker.VAR_VALUE".
        result.putString(EXTRA_VARIABLE_REPLACE_KEYS, String.format("%s %s",
                EXTRA_VAR_NAME,
                EXTRA_VAR_VALUE))

        return result
    }

    @JvmStatic
    fun isValidPresetBundle(bundle: Bundle?): Boolean {
        // A null bundle is rejected without logging.
        if (bundle == null) {
            return false
        }

        if (!bundle.containsKey(EXTRA_PRESET)) {
            AppLogger.error(this.typeName, String.format("bundle must contain extra %s", EXTRA_PRESET))
            return false
        }

        if (!bundle.containsKey(EXTRA_WIDGET_ID)) {
            AppLogger.error(this.typeName, String.format("bundle must contain extra %s", EXTRA_WIDGET_ID))
            return false
        }

        if (!bundle.containsKey(EXTRA_INT_VERSION_CODE)) {
            AppLogger.error(this.typeName, String.format("bundle must contain %s", EXTRA_INT_VERSION_CODE))
            return false
        }

        // A key that is present but holds null still fails here, because isEmpty treats null as
        // empty.
        if (TextUtils.isEmpty(bundle.getString(EXTRA_PRESET))) {
            AppLogger.error(this.typeName, "bundle extra appears to be null or empty.")
            return false
        }

        // Differing results for two defaults mean the extra is missing or not an int
        if (bundle.getInt(EXTRA_INT_VERSION_CODE, 0) != bundle.getInt(EXTRA_INT_VERSION_CODE,
                        1)) {
            AppLogger.error(this.typeName, String.format("bundle extra %s appears to be the wrong type. It must be an int", EXTRA_INT_VERSION_CODE))
            return false
        }

        return true
    }

    @JvmStatic
    fun isValidVariableBundle(bundle: Bundle?): Boolean {
        if (bundle == null) {
            return false
        }
        // Any bundle carrying a preset is rejected silently, so preset bundles are never handled
        // as variable requests.
        if (bundle.containsKey(EXTRA_PRESET)) {
            return false
        }
        if (!bundle.containsKey(EXTRA_VAR_NAME)) {
            AppLogger.error(this.typeName, String.format("bundle must contain extra %s", EXTRA_VAR_NAME))
            return false
        }
        if (!bundle.containsKey(EXTRA_VAR_VALUE)) {
            AppLogger.error(this.typeName, String.format("bundle must contain extra %s", EXTRA_VAR_VALUE))
            return false
        }
        if (!bundle.containsKey(EXTRA_INT_VERSION_CODE)) {
            AppLogger.error(this.typeName, String.format("bundle must contain %s", EXTRA_INT_VERSION_CODE))
            return false
        }
        // The presence check just above means a mismatch here can only come from a non-int value.
        if (bundle.getInt(EXTRA_INT_VERSION_CODE, 0) != bundle.getInt(EXTRA_INT_VERSION_CODE,
                        1)) {
            AppLogger.error(this.typeName, String.format("bundle extra %s appears to be the wrong type. It must be an int", EXTRA_INT_VERSION_CODE))
            return false
        }
        return true
    }

}
