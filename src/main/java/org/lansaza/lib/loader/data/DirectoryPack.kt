/*
 * Presents a document tree as one content pack whose presets are the filter-accepted files, each
 * wrapped with its name joined onto the pack's base path.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.joinPath

class DirectoryPack(
    private val baseFile: DocumentFile,
    private val basePath: String,
    parent: DocumentSource?,
    license: PackLicense
) : DocumentSource(baseFile, basePath, parent, license) {
    override fun loadPresets(context: Context, filter: BasePresetData.PresetFilter): List<BasePresetData> {
        // Entries without a name go to the filter and to joinPath as an empty name.
        return files
            .filter { filter.accepts(it.name ?: "") }
            .map { DirectoryFile(this, it, basePath.joinPath(it.name ?: "")) }
            .toList()
    }

    companion object FACTORY {
        /**
         * Always returns a one-element list; the pack has no parent, and its license gets userPro
         * plus false as the second flag.
         */
        fun create(base: DocumentFile, path: String, userPro: Boolean): List<ContentPack> {
            return listOf(DirectoryPack(base, path, null, PackLicense(userPro, false)))
        }
    }
}
