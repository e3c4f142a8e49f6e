/*
 * Builds the list of bundled font groups from the app's "fonts" asset folder. It keeps only .ttf
 * and .otf names and folds each file into a map keyed by family. Each file becomes one variant.
 * Its name comes from FontGroup.getStyleFromPath, and its URI points back into the assets through
 * StorageUris.assetsUri.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.StorageUris

class AssetFontSource : FontSource {
    override suspend fun listFonts(context: Context): List<FontGroup> {
        val fontGroups = HashMap<String, FontGroup>()

        // If the listing is null, the loop below is skipped and the result is an empty list.
        val assets: Array<String>? = context.assets.list("fonts")

        assets
            ?.filter { it.endsWith(".ttf") || it.endsWith(".otf") }
            ?.forEach { asset ->
                val fileUri = StorageUris.assetsUri("fonts/$asset").toString()
                val family = FontGroup.getFamilyFromPath(asset)
                val style = FontGroup.getStyleFromPath(asset)
                // Groups are rebuilt with copy instead of mutated. The first file of a family
                // creates a one-variant group, and later files append in listing order. Two files
                // that yield the same family and style give two variants with the same name.
                if (!fontGroups.keys.contains(family)) {
                    fontGroups[family] = FontGroup(
                        family = family,
                        source = FontGroupSource.LOCAL,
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

        // HashMap order is unspecified, so callers must not rely on the order of the groups.
        return fontGroups.values.toList()
    }
}
