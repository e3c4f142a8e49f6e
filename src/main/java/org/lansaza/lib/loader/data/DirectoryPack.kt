package org.lansaza.lib.loader.data

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.joinPath

class DirectoryPack(
    private val baseFile: DocumentFile,
    private val basePath: String,
    parent: FolderPack?,
    license: PackLicense
) : DataPack(baseFile, basePath, parent, license) {
    /**
     * A file without a name is filtered and joined as an empty name.
     */
    override fun loadPresets(context: Context, filter: BasePresetData.PresetFilter): List<BasePresetData> {
        return listFiles()
            .filter { filter.accepts(it.name ?: "") }
            .map { DirectoryFile(this, it, joinPath(basePath, it.name ?: "")) }
            .toList()
    }

    companion object FACTORY {
        /**
         * Always returns exactly one pack with no parent; only userPro varies the license.
         */
        fun create(base: DocumentFile, path: String, userPro: Boolean): List<ContentPack> {
            return listOf(DirectoryPack(base, path, null, PackLicense(userPro, false)))
        }
    }
}
