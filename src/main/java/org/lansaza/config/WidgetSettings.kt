/*
 * Reads widget display settings and caches the parsed orientation, size mode and update mode until
 * onSettingsChanged clears them. Each getter parses its stored enum name on first access, logs and
 * uses a default when the name is invalid, and keeps the result for later calls. The companion
 * lists the widget ids placed for this app's providers through AppWidgetManager, and loads one
 * widget's info by querying a content URI built for that widget.
 */
package org.lansaza.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.Uri
import org.lansaza.config.provider.ConfigStore
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.WidgetOrientation
import org.lansaza.lib.options.WidgetSizeMode
import org.lansaza.lib.options.WidgetUpdateMode
import org.lansaza.lib.utils.LazyValue
import org.lansaza.lib.widget.WidgetInfo

class WidgetSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * Holds the converted orientation value, not the enum name.
     */
    private var orientation: Int? = null

    private var sizeMode: WidgetSizeMode? = null

    private var updateMode: WidgetUpdateMode? = null

    val isUpdateWhenOff: Boolean
        get() = getString(UPDATE_WHEN_OFF_KEY, null).equals("true", ignoreCase = true)

    override fun onSettingsChanged() {
        orientation = null
        sizeMode = null
        updateMode = null
    }

    fun getOrientation(): Int {
        if (orientation == null) {
            val key = getString(ORIENTATION_KEY, "DEFAULT")
            val widgetOrientation = try {
                WidgetOrientation.valueOf(key)
            } catch (e: Exception) {
                Logger.warning(logTag(), "Cant get widget orientation setting, using default")
                WidgetOrientation.DEFAULT
            }
            orientation = widgetOrientation.getOrientation(context)
        }
        // Falls back to the current configuration orientation only if the conversion gave null.
        return orientation ?: return context.resources.configuration.orientation
    }

    fun getSizeMode(): WidgetSizeMode {
        if (sizeMode == null) {
            // Missing or unknown names resolve to LOCK; the update mode getter below does the same
            // with DEFAULT.
            val key = getString(SIZE_MODE_KEY, "LOCK")
            sizeMode = try {
                WidgetSizeMode.valueOf(key)
            } catch (e: Exception) {
                Logger.warning(
                    logTag(),
                    "Cant get widget orientation setting, returning default"
                )
                WidgetSizeMode.LOCK
            }
        }
        return sizeMode ?: WidgetSizeMode.LOCK
    }

    fun getUpdateMode(): WidgetUpdateMode {
        if (updateMode == null) {
            val key = getString(UPDATE_MODE_KEY, "DEFAULT")
            updateMode = try {
                WidgetUpdateMode.valueOf(key)
            } catch (e: Exception) {
                Logger.warning(
                    logTag(),
                    "Unable to get widget orientation setting, returning default"
                )
                WidgetUpdateMode.DEFAULT
            }
        }
        return updateMode ?: WidgetUpdateMode.DEFAULT
    }

    companion object : LazyValue<WidgetSettings, Context>({ WidgetSettings(it) }) {

        const val ORIENTATION_KEY = "settings_widgetorientation"
        const val UPDATE_MODE_KEY = "settings_widgetupdate"
        const val SIZE_MODE_KEY = "settings_widgetsize"
        const val UPDATE_WHEN_OFF_KEY = "settings_updatewhenoff"

        // Last known widget ids, returned as is when the lookup fails
        private var cachedWidgetIds: List<Int> = emptyList()

        @JvmStatic
        fun listWidgetIds(context: Context): List<Int> {
            try {
                val output = mutableListOf<Int>()
                val manager = AppWidgetManager.getInstance(context)
                // Only providers from this app's package contribute, and ids from each are
                // appended in turn, so providers holding [3, 7] and [9] give [3, 7, 9].
                manager.installedProviders.forEach { widgetProviderInfo ->
                    if (widgetProviderInfo?.provider?.packageName == context.packageName) {
                        val widgetIds = manager.getAppWidgetIds(widgetProviderInfo.provider)
                        widgetIds.forEach {
                            output.add(it)
                        }
                    }
                }
                // The cache is replaced only after a full successful pass.
                cachedWidgetIds = output.toList()
            } catch (e: Exception) {
                Logger.error(logTag(), "Unable to get Widget List!", e)
            }
            return cachedWidgetIds
        }

        @JvmStatic
        fun getWidgetInfo(context: Context, widgetId: Int): WidgetInfo {
            // The URI addresses this widget's preset space with an info segment; the resulting
            // cursor, possibly null, is handed to WidgetInfo.fromCursor along with the id.
            val space = PresetSpace(PresetVariant.widget(), widgetId)
            val spaceUri = Uri.parse(ScreenSpaceUris.buildUriString(context, space, "info"))
            val cursor = context.contentResolver.query(spaceUri, null, null, null, null)
            return WidgetInfo.fromCursor(cursor, widgetId)
        }
    }
}
