/*
 * Shared base for sources that read fonts straight from filesystem directories. Subclasses choose
 * the paths and the source tag, then call the protected listFonts. That method scans each
 * directory one level deep and groups the files by family, giving each variant a file URI from
 * Uri.fromFile.
 */
package org.lansaza.lib.fontpicker.data.source

import android.net.Uri
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import java.io.File

abstract class FontDirectorySource : FontSource {
    protected fun listFonts(
        paths: List<String>,
        source: FontGroupSource = FontGroupSource.LOCAL,
    ): List<FontGroup> {
        // Missing paths and plain files are skipped. A directory whose listFiles returns null adds
        // nothing. Only direct children are read, and subfolders are not searched.
        val fontGroups = HashMap<String, FontGroup>()
        paths.map { File(it) }
            .filter { it.exists() && it.isDirectory }
            .flatMap {
                it.listFiles()?.filter { f ->
                    f?.extension == "ttf" || f?.extension == "otf"
                } ?: emptyList()
            }
            .forEach { file ->
                val family = FontGroup.getFamilyFromPath(file.path)
                val style = FontGroup.getStyleFromPath(file.path)
                // All directories share one map. If a family appears in two of the given
                // directories, it ends up as one group holding variants from both, in path-list
                // order.
                if (!fontGroups.keys.contains(family)) {
                    fontGroups[family] = FontGroup(
                        family = family,
                        source = source,
                        variants = listOf(
                            FontGroupVariant(name = style, uri = Uri.fromFile(file).toString()),
                        ),
                    )
                } else {
                    fontGroups[family]?.let { fontGroup ->
                        val variants = fontGroup.variants.toMutableList().apply {
                            add(
                                FontGroupVariant(
                                    name = style,
                                    uri = Uri.fromFile(
                                        file,
                                    ).toString(),
                                ),
                            )
                        }
                        fontGroups[family] = fontGroup.copy(variants = variants)
                    }
                }
            }
        return fontGroups.values.toList()
    }
}
