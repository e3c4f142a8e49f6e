/*
 * Deprecated source that scans a fonts folder derived from the storage settings plus
 * /sdcard/fonts, using the shared directory scanner. Groups get the scanner's default LOCAL tag.
 */
package org.lansaza.lib.fontpicker.data.source

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import org.lansaza.lib.AppSettings
import org.lansaza.lib.extensions.hasPermission
import org.lansaza.lib.fontpicker.model.FontGroup

@Deprecated("Use storage API via DeviceConfig.mainStorage()")
class ExternalStorageFontSource : FontDirectorySource() {
    @SuppressLint("MissingPermission", "SdCardPath")
    override suspend fun listFonts(context: Context): List<FontGroup> {
        val settings = AppSettings.getInstance(context)

        // Without WRITE_EXTERNAL_STORAGE, no path is checked and an empty list is returned at
        // once. Paths that don't exist are dropped later by the scanner.
        val paths = if (context.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listOf(
                settings.getExternalFile(settings.getStoragePaths().first(), "fonts").absolutePath,
                "/sdcard/fonts",
            )
        } else {
            return emptyList()
        }
        return listFonts(paths)
    }
}
