/*
 * Assembles the loader list: notification preset entries under their own header, then the entries
 * for the build's own preset variant, which is a single lockscreen or wallpaper entry, one entry
 * per widget, or one per stored watchface source. Each entry takes its title and author from the
 * stored config stream when that parses, and otherwise falls back to a string resource or an empty
 * string. Its config flag comes from the config's last-modified time. getLoaderItems is the only
 * public entry point; it reads storage and is marked for worker threads.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.annotation.WorkerThread
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.OnScreenSpaceUris
import org.lansaza.config.PresetSpace
import org.lansaza.config.WatchConfig
import org.lansaza.config.WidgetSettings
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.toDisplayText
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.TextHeaderEntry
import org.lansaza.storage.ResourceStorage
import resources.R.string as StringResources
import java.util.LinkedList

/**
 * Builds the loader list of active preset spaces for the current build variant.
 */
object VariantLoader {

    /**
     * Only index 1 is tried, and spaces without a stored config are dropped, so the result holds
     * zero or one entry.
     */
    private fun buildPresetItems(context: Context) =
            listOf(1)
                    .map {
                        PresetSpace(PresetVariant.Companion.notification(), it)
                    }
                    .filter {
                        hasPresetConfig(context, it)
                    }
                    .map { space ->
                        val info = readPresetInfo(context, space)
                        val name =
                                info?.title
                                        ?: context.getString(StringResources.notification_channel_name)
                        val author = info?.author ?: ""
                        // The config flag is passed as true because the filter above already kept
                        // only spaces with a config.
                        ActiveSpaceEntry(
                                space,
                                name,
                                author,
                                true,
                                OnScreenSpaceUris.buildPngUri(context, space))
                    }

    /**
     * Returns null when the provider yields no stream or when opening or parsing throws. The
     * failure is logged without the exception, and callers then use their defaults. use closes the
     * stream either way.
     */
    private fun readPresetInfo(context: Context, space: PresetSpace): PresetInfo? {
        return try {
            LocalConfigProvider
                    .openInputStream(context, "config", space.prefix)
                    ?.use { stream ->
                        PresetInfo.fromStream(stream)
                    }
        } catch (e: Exception) {
            AppLogger.warn(VariantLoader.getTypeName(), "Unable to read preset info")
            null
        }
    }

    private fun buildWatchfaceItems(context: Context): List<ActiveSpaceEntry> {
        val watchConfig = WatchConfig.getInstance(context)
        return ResourceStorage
                .listSources(context)
                .filter { it.presetVariant == PresetVariant.Companion.watchface() }
                .map { space ->
                    val info = readPresetInfo(context, space)
                    // Index 0 and the currently active space are not deletable; with
                    // currentSpaceId 2, spaces 0 and 2 get false and space 3 gets true.
                    val canDelete = space.index != 0 && space.index != watchConfig.currentSpaceId
                    val name =
                            info?.title?.toDisplayText()
                                    ?: context.getString(StringResources.preset_variant_watchface_name)
                    // The index is always appended, so a source titled "Clock" at index 3 is
                    // listed as "Clock 3", and untitled sources differ by their number.
                    val nameWithId = "$name ${space.index}"
                    // An author from the config wins; without one, the active space shows the
                    // active-space label in the author slot and the others show nothing.
                    val author =
                            info?.author
                                    ?: if (watchConfig.currentSpaceId == space.index) {
                                        context.getString(StringResources.loader_active_space)
                                    } else {
                                        ""
                                    }
                    ActiveSpaceEntry(
                            space,
                            nameWithId,
                            author,
                            hasPresetConfig(context, space),
                            OnScreenSpaceUris.buildPngUri(context, space),
                            canDelete)
                }
    }

    /**
     * The lockscreen variant has one fixed space at index 0, so its title and config come from
     * that single prefix.
     */
    private fun buildLockscreenItem(context: Context): ActiveSpaceEntry {
        val space = PresetSpace(PresetVariant.Companion.getLockscreens(), 0)
        val info = readPresetInfo(context, space)
        val name =
                info?.title ?: context.getString(StringResources.preset_variant_lockscreen_name)
        val author = info?.author ?: ""
        return ActiveSpaceEntry(
                space,
                name,
                author,
                hasPresetConfig(context, space),
                OnScreenSpaceUris.buildPngUri(context, space))
    }

    /**
     * Same shape as the lockscreen entry, using the fixed wallpaper space at index 0.
     */
    private fun buildWallpaperItem(context: Context): ActiveSpaceEntry {
        val space = PresetSpace(PresetVariant.Companion.getWallpapers(), 0)
        val info = readPresetInfo(context, space)
        val name =
                info?.title ?: context.getString(StringResources.preset_variant_wallpaper_name)
        val author = info?.author ?: ""
        return ActiveSpaceEntry(
                space,
                name,
                author,
                hasPresetConfig(context, space),
                OnScreenSpaceUris.buildPngUri(context, space))
    }

    private fun buildWidgetItems(context: Context): List<ActiveSpaceEntry> {
        return WidgetSettings
                .listWidgetIds(context)
                .map { widgetId ->
                    val widget = WidgetSettings.getWidgetInfo(context, widgetId)
                    // The widget id becomes the space index, so each widget's config and preview
                    // image are looked up under its own prefix.
                    val uri = PresetSpace(PresetVariant.Companion.widget(), widget.widgetId)
                    ActiveSpaceEntry(
                            uri,
                            widget.title,
                            String.format(
                                    "Size: %dpx x %dpx\nGrid: %d x %d",
                                    widget.width,
                                    widget.height,
                                    widget.xCells,
                                    widget.yCells),
                            hasPresetConfig(context, uri),
                            OnScreenSpaceUris.buildPngUri(context, uri))
                }
    }

    private fun hasPresetConfig(context: Context, space: PresetSpace): Boolean {
        // A last-modified time above zero counts as a written config; zero or any lower value
        // counts as none.
        return LocalConfigProvider.lastModified(context, "config", space.prefix) > 0
    }

    @WorkerThread
    fun getLoaderItems(context: Context): List<ListItem> {
        val entries = LinkedList<ListItem>()

        val presets = buildPresetItems(context)
        if (presets.isNotEmpty()) {
            entries.add(TextHeaderEntry(PresetVariant.Companion.notification().labelRes))
            entries.addAll(presets)
        }

        // The variant header is added only when preset entries come before it, so a list with only
        // variant entries has no headers at all.
        if (entries.isNotEmpty()) {
            entries.add(TextHeaderEntry(BuildEnv.getVariant().labelRes))
        }
        val variantSet = PresetVariant.Companion
        // A variant that matches no branch adds nothing, so the list may end up empty.
        when (BuildEnv.getVariant()) {
            variantSet.getLockscreens() -> entries.add(buildLockscreenItem(context))
            variantSet.getWallpapers() -> entries.add(buildWallpaperItem(context))
            variantSet.widget() -> entries.addAll(buildWidgetItems(context))
            variantSet.watchface() -> entries.addAll(buildWatchfaceItems(context))
        }
        return entries

    }
}
