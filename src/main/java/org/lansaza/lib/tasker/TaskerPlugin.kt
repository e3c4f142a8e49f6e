package org.lansaza.lib.tasker

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

/**
 * Helper class for Tasker Plugins.
 */
class TaskerPlugin private constructor() {

    /**
     * Throwing from init makes even reflective construction fail. All members live in the
     * companion object.
     */
    init {
        throw UnsupportedOperationException("This class is non-instantiable")
    }

    companion object BundleFactory {

        private val tag = TaskerPlugin::class.java.simpleName

        /**
         * These must equal the keys in TaskerBundleUtils so bundles built by either object pass
         * the other's validators.
         */
        const val EXTRA_VAR_NAME = "org.lansaza.tasker.VAR_NAME"
        const val EXTRA_VAR_VALUE = "org.lansaza.tasker.VAR_VALUE"
        const val EXTRA_PRESET = "org.lansaza.tasker.PRESET"
        const val EXTRA_WIDGET_ID = "org.lansaza.tasker.WIDGET_ID"

        /**
         * Extra holding the version code of the app that created the bundle
         */
        private const val EXTRA_INT_VERSION_CODE = "org.lansaza.tasker.extra.INT_VERSION_CODE"

        /**
         * Name of the tasker extra variable that should be used for storing the key names of variables for replacement
         */
        private const val EXTRA_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"

        /**
         * Get the version code of the installed package
         */
        private fun getVersionCode(context: Context): Int {
            // Looks up the app's own package. 0 is returned only when no package info comes back.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo != null) {
                return packageInfo.versionCode
            }
            return 0
        }


        /**
         * isValidPresetBundle accepts the result only when preset is non-empty.
         */
        fun createPresetBundle(context: Context, preset: String, widgetId: Int): Bundle {
            val result = Bundle()

            result.putInt(EXTRA_INT_VERSION_CODE, getVersionCode(context))

            result.putString(EXTRA_PRESET, preset)

            result.putInt(EXTRA_WIDGET_ID, widgetId)

            return result
        }

        fun createVariableBundle(context: Context, name: String, value: String): Bundle {
            val result = Bundle()

            result.putInt(EXTRA_INT_VERSION_CODE, getVersionCode(context))

            result.putString(EXTRA_VAR_NAME, name)
            result.putString(EXTRA_VAR_VALUE, value)

            // Space-separated list of the extra keys Tasker should run variable replacement on.
            result.putString(EXTRA_VARIABLE_REPLACE_KEYS, String.format("%s %s",
                    EXTRA_VAR_NAME,
                    EXTRA_VAR_VALUE))

            return result
        }

        /**
         * Checks whether the Bundle contains the right extras for a preset bundle.

         * @param bundle The Bundle to check.
         */
        fun isValidPresetBundle(bundle: Bundle?): Boolean {
            if (bundle == null) {
                return false
            }

            if (!bundle.containsKey(EXTRA_PRESET)) {
                Log.e(tag, String.format("bundle must contain extra %s", EXTRA_PRESET))
                return false
            }

            // The widget id is checked only for presence, never for type.
            if (!bundle.containsKey(EXTRA_WIDGET_ID)) {
                Log.e(tag, String.format("bundle must contain extra %s", EXTRA_WIDGET_ID))
                return false
            }

            if (!bundle.containsKey(EXTRA_INT_VERSION_CODE)) {
                Log.e(tag, String.format("bundle must contain %s", EXTRA_INT_VERSION_CODE))
                return false
            }

            // A preset that is present but empty or not a string fails here, since getString
            // returns null for other types.
            if (TextUtils.isEmpty(bundle.getString(EXTRA_PRESET))) {
                Log.e(tag, "bundle extra appears to be null or empty.")
                return false
            }

            // Differing results for two defaults mean the extra is missing or not an int
            if (bundle.getInt(EXTRA_INT_VERSION_CODE, 0) != bundle.getInt(EXTRA_INT_VERSION_CODE,
                            1)) {
                Log.e(tag, String.format("bundle extra %s appears to be the wrong type. It must be an int", EXTRA_INT_VERSION_CODE))
                return false
            }

            return true
        }

        /**
         * Checks whether the Bundles contains the right extras for a variable replace
         * bundle.

         * @param bundle The Bundle to check.
         */
        fun isValidVariableBundle(bundle: Bundle?): Boolean {
            if (bundle == null) {
                return false
            }
            // Any bundle holding a preset is rejected here without logging, so preset and variable
            // bundles never both validate.
            if (bundle.containsKey(EXTRA_PRESET)) {
                return false
            }
            // Name and value are checked only for presence, so null or empty strings pass.
            if (!bundle.containsKey(EXTRA_VAR_NAME)) {
                Log.e(tag, String.format("bundle must contain extra %s", EXTRA_VAR_NAME))
                return false
            }
            if (!bundle.containsKey(EXTRA_VAR_VALUE)) {
                Log.e(tag, String.format("bundle must contain extra %s", EXTRA_VAR_VALUE))
                return false
            }
            if (!bundle.containsKey(EXTRA_INT_VERSION_CODE)) {
                Log.e(tag, String.format("bundle must contain %s", EXTRA_INT_VERSION_CODE))
                return false
            }
            // Presence is established above, so mismatched defaults here only flag a non-int
            // value.
            if (bundle.getInt(EXTRA_INT_VERSION_CODE, 0) != bundle.getInt(EXTRA_INT_VERSION_CODE,
                            1)) {
                Log.e(tag, String.format("bundle extra %s appears to be the wrong type. It must be an int", EXTRA_INT_VERSION_CODE))
                return false
            }
            return true
        }

    }


}
