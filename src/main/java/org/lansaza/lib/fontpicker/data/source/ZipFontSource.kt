/*
 * Lists fonts packed in a zip archive. Each .ttf or .otf entry becomes a variant tagged PRESET and
 * is grouped by family with the same copy-and-append rule as the other sources. Each variant's URI
 * comes from StorageUris.archiveUri, which combines the archive's absolute path with the entry
 * name.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.StorageUris
import java.io.File
import java.util.Collections
import java.util.zip.ZipFile

class ZipFontSource(
    private val zipFile: File?,
) : FontSource {
    override suspend fun listFonts(context: Context): List<FontGroup> {
        val fontGroups = HashMap<String, FontGroup>()
        // A null file, a missing path, a directory or an unreadable file returns an empty list
        // without opening anything.
        val file = zipFile?.takeIf { it.exists() && it.isFile && it.canRead() } ?: return fontGroups.values.toList()
        // use closes the archive when the block ends, including on the early return or an
        // exception. Callers keep only URIs, never open entries.
        ZipFile(file).use { zf ->
            Collections.list(zf.entries())
                .filter { it.name.endsWith(".ttf") || it.name.endsWith(".otf") }
                .forEach { entry ->
                    val fileUri = StorageUris.archiveUri(file.absolutePath, entry.name).toString()
                    // Family and style are derived from the whole entry name, including its folder
                    // part.
                    val family = FontGroup.getFamilyFromPath(entry.name)
                    val style = FontGroup.getStyleFromPath(entry.name)
                    if (!fontGroups.keys.contains(family)) {
                        fontGroups[family] = FontGroup(
                            family = family,
                            source = FontGroupSource.PRESET,
                            variants = listOf(
                                FontGroupVariant(name = style, uri = fileUri),
                            ),
                        )
                    } else {
                        fontGroups[family]?.let { fontGroup ->
                            val variants = fontGroup.variants.toMutableList().apply {
                                add(FontGroupVariant(name = style, uri = fileUri))
                            }
                            fontGroups[family] = fontGroup.copy(variants = variants)
                        }
                    }
                }
            return fontGroups.values.toList()
        }
    }
}
