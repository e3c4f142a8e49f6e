package org.lansaza.wallpaper

import android.content.Context
import android.database.Cursor
import android.os.ParcelFileDescriptor
import app.wallpaper.WallpaperInfo
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.PresetSpace
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.SpaceFileProvider
import java.io.FileNotFoundException

/**
 * The wallpaper's space provider (`<pkg>.content`, the URIs ScreenSpaceUris builds): a space's info
 * comes from the preset stored for it, its image is the launcher thumbnail the engine writes.
 */
class WpSpaceProvider : SpaceFileProvider() {

    override fun buildCursor(context: Context, space: PresetSpace): Cursor? {
        // A space with no stored preset reports itself as not configured.
        val info = try {
            LocalConfigProvider.openInputStream(context, "config", space.prefix)?.use { PresetInfo.fromStream(it) }
        } catch (e: FileNotFoundException) {
            null
        }
        return WallpaperInfo(info != null, info?.title ?: "", info?.xScreens ?: 1, info?.yScreens ?: 1).toCursor()
    }

    override fun buildFileDescriptor(context: Context, space: PresetSpace): ParcelFileDescriptor? {
        val thumb = WallpaperHelper.getThumbnailFile(context)
        return if (thumb.exists()) ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY) else null
    }
}
