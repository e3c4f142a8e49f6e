/*
 * Lists fonts in the storage directory of one preset space and tags every group PRESET. The
 * directory is resolved through SpaceStorage on each call and scanned one level deep by the shared
 * directory scanner.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import org.lansaza.config.PresetSpace
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.storage.SpaceStorage

class PresetFontSource(
    private val spaceId: PresetSpace,
) : FontDirectorySource() {
    override suspend fun listFonts(context: Context): List<FontGroup> {
        val storage = SpaceStorage.forSpace(spaceId)
        val file = storage.getStorageDir(context).absolutePath
        return listFonts(listOf(file), FontGroupSource.PRESET)
    }
}
