/*
 * Scans fixed system font directories one level deep and tags each group SYSTEM. Missing
 * directories are skipped, and a family found in several of them merges into one group.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource

class SystemFontSource : FontDirectorySource() {
    override suspend fun listFonts(context: Context): List<FontGroup> {
        return listFonts(systemFontDirs, FontGroupSource.SYSTEM)
    }

    companion object {
        private val systemFontDirs = listOf("/system/fonts", "/system/font", "/data/fonts")
    }
}
