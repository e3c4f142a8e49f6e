/*
 * Builds the list of entries the loader shows for the current build variant: an optional
 * custom-preset section first, then the entries for the variant itself. Each entry is an
 * ActiveSpaceEntry keyed by a KSpaceId, and that id's label names a config file read through
 * LocalConfigProvider. hasPresetData checks that the file exists by its modification time, and
 * readPresetInfo parses its title and description. String resources fill in when either is
 * missing.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.annotation.p1_2
import bc.R
import java.util.LinkedList
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.KSpaceId
import org.lansaza.config.ScreenSpaceUris
import org.lansaza.config.WatchConfig
import org.lansaza.config.WidgetSettings
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.config.variants.BuildVariant
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.toDisplayTitle
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.TextHeaderEntry
import org.lansaza.storage.ResourceStorage

internal object LoaderSources {

    @p1_2
    fun getLoaderItems(context: Context): List<LoaderEntry> {
        val items = LinkedList<LoaderEntry>()

        val customPresets = loadCustomPresets(context)
        if (customPresets.isNotEmpty()) {
            items += TextHeaderEntry(PresetVariant.CUSTOM.variantName)
            items.addAll(customPresets)
        }

        // The variant header is added only when the custom section came first, so a list with no
        // custom presets starts straight with the variant entries and has no headers at all.
        if (items.isNotEmpty()) {
            items += TextHeaderEntry(BuildEnv.getVariant().variant.variantName)
        }
        // Each variant adds its own entries. Variants without a case add nothing, leaving only the
        // custom section or an empty list.
        when (BuildEnv.getVariant()) {
            BuildVariant.LOCKSCREEN -> items.add(createLockscreenItem(context))
            BuildVariant.WALLPAPER -> items.add(createWallpaperItem(context))
            BuildVariant.WIDGET -> items.addAll(loadWidgetItems(context))
            BuildVariant.WATCHFACE -> items.addAll(loadWatchfaceItems(context))
            else -> {
                // Do nothing
            }
        }
        return items
    }

    private fun createWallpaperItem(context: Context): ActiveSpaceEntry {
        // Wallpaper uses a single space, number 0, so it gives exactly one entry.
        val kSpaceId = KSpaceId(PresetVariant.WALLPAPER, 0)
        val info = readPresetInfo(context, kSpaceId)
        // The title falls back to the variant's name resource when there is no preset info.
        // hasData reports only whether the config file exists, whether or not it parsed.
        return ActiveSpaceEntry(
            spaceId = kSpaceId,
            name = info?.title ?: context.getString(R.string.preset_variant_wallpaper_name),
            description = info?.description.orEmpty(),
            hasData = hasPresetData(context, kSpaceId),
            address = ScreenSpaceUris.getUri(context, kSpaceId)
        )
    }

    private fun createLockscreenItem(context: Context): ActiveSpaceEntry {
        val kSpaceId = KSpaceId(PresetVariant.LOCKSCREEN, 0)
        val info = readPresetInfo(context, kSpaceId)
        return ActiveSpaceEntry(
            spaceId = kSpaceId,
            name = info?.title ?: context.getString(R.string.preset_variant_lockscreen_name),
            description = info?.description.orEmpty(),
            hasData = hasPresetData(context, kSpaceId),
            address = ScreenSpaceUris.getUri(context, kSpaceId)
        )
    }

    private fun loadWidgetItems(context: Context): List<ActiveSpaceEntry> {
        val appWidgetIds = WidgetSettings.getWidgetIds(context)
        return appWidgetIds
            .map { appWidgetId ->
                val data = WidgetSettings.getWidgetIdData(context, appWidgetId)
                // The space number is the widget id from the stored data, so each widget listed in
                // WidgetSettings gets its own config file and entry.
                val kSpaceId = KSpaceId(PresetVariant.WIDGET, data.widgetId)
                // For example, width 400, height 200 and a 4 by 2 grid give "Size: 400px x 200px"
                // and "Grid: 4 x 2" on two lines.
                ActiveSpaceEntry(
                    spaceId = kSpaceId,
                    name = data.widgetName,
                    description = String.format(
                        "Size: %dpx x %dpx\nGrid: %d x %d",
                        data.widthPx,
                        data.heightPx,
                        data.gridWidth,
                        data.gridHeight
                    ),
                    hasData = hasPresetData(context, kSpaceId),
                    address = ScreenSpaceUris.getUri(context, kSpaceId)
                )
            }
    }

    private fun loadWatchfaceItems(context: Context): List<ActiveSpaceEntry> {
        // Read once, so every watchface entry is compared against the same active space number.
        val localWatchConfig = WatchConfig.getLocalWatchConfig(context)
        // Only the watchface ids from the list ResourceStorage.purge returns become entries.
        return ResourceStorage.purge(context).filter { it.variant == PresetVariant.WATCHFACE }
            .map { kSpaceId ->

                val info = readPresetInfo(context, kSpaceId)
                // Space 0 and the active space are never archived. With active space 2, spaces 0
                // and 2 stay live and space 3 is archived. The name is the display title or
                // default name plus the space number, such as "Title 3".
                ActiveSpaceEntry(
                    spaceId = kSpaceId,
                    isArchived = kSpaceId.spaceNumber != 0 && kSpaceId.spaceNumber != localWatchConfig.activeSpaceNumber,
                    name = buildString {
                        append(
                            info?.title?.toDisplayTitle() ?: context.getString(
                                R.string.preset_variant_watchface_name
                            )
                        )
                        append(" ")
                        append(kSpaceId.spaceNumber)
                    },
                    description = info?.description ?: if (localWatchConfig.activeSpaceNumber == kSpaceId.spaceNumber) {
                        context.getString(R.string.loader_active_space)
                    } else ""
                    ,
                    hasData = hasPresetData(context, kSpaceId),
                    address = ScreenSpaceUris.getUri(context, kSpaceId)
                )
            }
    }

    /**
     * Only custom space number 1 is checked. Spaces without a config file are dropped before any
     * read, which is why hasData is fixed to true below.
     */
    private fun loadCustomPresets(context: Context): List<ActiveSpaceEntry> =
        (1..1).map { KSpaceId(PresetVariant.CUSTOM, it) }
            .filter { hasPresetData(context, it) }
            .map { kSpaceId ->
                val info = readPresetInfo(context, kSpaceId)
                ActiveSpaceEntry(
                    spaceId = kSpaceId,
                    name = info?.title ?: context.getString(R.string.notification_channel_name),
                    description = info?.description ?: "",
                    hasData = true,
                    address = ScreenSpaceUris.getUri(context, kSpaceId)
                )
            }

    private fun hasPresetData(context: Context, kSpaceId: KSpaceId): Boolean {
        // A last-modified time of 0 or less counts as no data.
        return LocalConfigProvider.getLastModified(context, "config", kSpaceId.label) > 0
    }

    private fun readPresetInfo(context: Context, kSpaceId: KSpaceId): PresetInfo? {
        return try {
            // When openRead returns null, the result is null without logging. use closes the
            // stream whether or not parsing succeeds.
            LocalConfigProvider.openRead(context, "config", kSpaceId.label)?.let { inputStream ->
                inputStream.use { stream -> PresetInfo.from(stream)}
            }
        } catch (e: Exception) {
            // Any read or parse failure is logged and becomes null, so callers fall back to
            // default names instead of the whole list failing.
            Logger.error(logTag(), "Unable to read preset info")
            null
        }
    }

}
