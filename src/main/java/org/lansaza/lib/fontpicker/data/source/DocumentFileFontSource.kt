/*
 * Lists user-provided fonts from a document tree and groups them by family with the same
 * copy-and-append rule as the asset source. Each variant's URI is built with StorageUris.extUri.
 * The root is resolved again on every call, so a changed storage setting takes effect on the next
 * listing. If the root, the fonts folder or the listing is missing, the result is an empty list.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.config.AppSettings
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.listFileNames
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.StorageUris

/**
 * This [FontSource] lists the .ttf and .otf files in the "fonts" folder of the given
 * [DocumentFile], or of the storage document from [AppSettings] when none is given.
 */
class DocumentFileFontSource(
    private val documentFile: DocumentFile? = null,
) : FontSource {
    override suspend fun listFonts(context: Context): List<FontGroup> {
        val fontGroups = HashMap<String, FontGroup>()
        // The constructor argument takes priority over the app settings. If the resolved root is
        // null, nothing is listed.
        val rootDocument = documentFile ?: AppSettings.get(context).getStorageFolder()
        rootDocument?.let { document ->
            document.findOrCreateChild("fonts")?.let { fontsDir ->
                fontsDir.listFileNames(context)?.forEach { name ->
                    val fileUri = StorageUris.extUri("fonts/$name").toString()
                    // This check ignores case, so .TTF and .Otf files are accepted. Any other name
                    // is skipped by returning from this lambda only, not from listFonts.
                    if (!name.endsWith(".ttf", true) && !name.endsWith(".otf", true)) {
                        return@forEach
                    }
                    val family = FontGroup.getFamilyFromPath(name)
                    val style = FontGroup.getStyleFromPath(name)
                    // For a repeated family, the group is replaced by a copy with the new variant
                    // appended at the end, so variants follow listing order.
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
            }
        }
        return fontGroups.values.toList()
    }
}
