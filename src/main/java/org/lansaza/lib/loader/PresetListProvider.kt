/*
 * Builds the flat list of entries for the preset screen. An optional notification section with its
 * own header comes first. The variant's own entries follow: one lockscreen entry, one wallpaper
 * entry, or one entry per widget, chosen by the build's app variant. Each entry counts as enabled
 * when a non-empty config file exists for its space. Its title and description are parsed from
 * that same file, and string resources stand in when the file cannot be read.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.annotation.X
import java.util.LinkedList
import org.lansaza.api.preset.PresetInfo
import org.lansaza.app.resources.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.config.SpacePreviewUris
import org.lansaza.config.WidgetConfig
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.config.variant.AppVariant
import org.lansaza.config.variant.PresetVariant
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.DataEntry
import org.lansaza.lib.loader.data.TextHeaderEntry

object PresetListProvider {

    @X
    fun loadPresetItems(context: Context): List<DataEntry> {
        val items = LinkedList<DataEntry>()
        // takeIf turns an empty list into null, so the notification header is added only when at
        // least one notification space has a config.
        val spacePresets = buildSpacePresets(context).takeIf { it.isNotEmpty() }
        if (spacePresets != null) {
            items.add(TextHeaderEntry(PresetVariant.notification().title()))
            items.addAll(spacePresets)
        }
        // The list can only be non-empty here if the notification section was added. The variant
        // header therefore appears only to separate the two sections; without notification presets
        // the list has no headers.
        if (items.isNotEmpty()) {
            items.add(TextHeaderEntry(BuildEnv.appVariant().presetVariant().title()))
        }
        // The when is a statement, so a variant matching none of these branches adds no entries.
        when (BuildEnv.appVariant()) {
            AppVariant.lockscreen() -> {
                items.add(buildLockscreenPreset(context))
            }
            AppVariant.wallpaper() -> {
                items.add(buildWallpaperPreset(context))
            }
            AppVariant.widget() -> {
                items.addAll(buildWidgetPresets(context))
            }
        }
        return items
    }

    private fun buildLockscreenPreset(context: Context): ActiveSpaceEntry {
        val spaceId = OnScreenSpaceId(PresetVariant.lockscreen(), 0)
        val preset = readPresetInfo(context, spaceId)
        // The name falls back to the resource string when the config is missing or fails to parse.
        // isEnabled is checked separately, by file size.
        return ActiveSpaceEntry(
            spaceId,
            name = preset?.title() ?: context.getString(R.string.preset_variant_lockscreen_name),
            subtitle = preset?.description() ?: "",
            isEnabled = hasPresetConfig(context, spaceId),
            previewUri = SpacePreviewUris.getPreviewUri(context, spaceId)
        )
    }

    private fun buildWallpaperPreset(context: Context): ActiveSpaceEntry {
        val spaceId = OnScreenSpaceId(PresetVariant.wallpaper(), 0)
        val preset = readPresetInfo(context, spaceId)
        return ActiveSpaceEntry(
            spaceId,
            name = preset?.title() ?: context.getString(R.string.preset_variant_wallpaper_name),
            subtitle = preset?.description() ?: "",
            isEnabled = hasPresetConfig(context, spaceId),
            previewUri = SpacePreviewUris.getPreviewUri(context, spaceId)
        )
    }

    private fun buildWidgetPresets(context: Context): List<ActiveSpaceEntry> {
        // One entry is built per widget id, with the space index taken from that widget's info
        // rather than from its position in the list.
        val appWidgetIds = WidgetConfig.widgetIds(context)
        return appWidgetIds
            .map {
                val widgetInfo = WidgetConfig.widgetInfo(context, it)
                val spaceId = OnScreenSpaceId(PresetVariant.widget(), widgetInfo.spaceIndex())
                ActiveSpaceEntry(
                    spaceId,
                    name = widgetInfo.name(),
                    subtitle = "Size: %dpx x %dpx\nGrid: %d x %d".format(
                        widgetInfo.widthPx(), widgetInfo.heightPx(), widgetInfo.gridWidth(), widgetInfo.gridHeight()
                    ),
                    isEnabled = hasPresetConfig(context, spaceId),
                    previewUri = SpacePreviewUris.getPreviewUri(context, spaceId)
                )
            }
    }

    private fun buildSpacePresets(context: Context): List<ActiveSpaceEntry> {
        // Only notification space 1 is checked. The filter keeps just the spaces with a config,
        // which is why isEnabled is set to true below.
        return listOf(1).map {
            OnScreenSpaceId(PresetVariant.notification(), it)
        }.filter {
            hasPresetConfig(context, it)
        }.map {
            val preset = readPresetInfo(context, it)
            ActiveSpaceEntry(
                it,
                name = preset?.title() ?: context.getString(R.string.notification_channel_name),
                subtitle = preset?.description() ?: "",
                isEnabled = true,
                previewUri = SpacePreviewUris.getPreviewUri(context, it)
            )
        }
    }

    private fun hasPresetConfig(
        context: Context,
        spaceId: OnScreenSpaceId
    ): Boolean {
        // A file size of zero is treated the same as having no config.
        return LocalConfigProvider.fileSize(
            context,
            "config",
            spaceId.variant().configFileName(spaceId.index())
        ) > 0
    }

    private fun readPresetInfo(
        context: Context,
        spaceId: OnScreenSpaceId
    ): PresetInfo? {
        // Returns null when openStream yields no stream, and also when opening or parsing throws.
        // In the throwing case a warning is logged first. use closes the stream after the build,
        // even on failure.
        return try {
            LocalConfigProvider.openStream(
                context,
                "config",
                spaceId.variant().configFileName(spaceId.index())
            )?.use {
                PresetInfo.Builder(it).build()
            }
        } catch (e: Exception) {
            KLog.warning(logTag(this), "Unable to read preset info")
            null
        }
    }
}
