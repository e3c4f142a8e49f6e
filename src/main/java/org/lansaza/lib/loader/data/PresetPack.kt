package org.lansaza.lib.loader.data

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.clearCacheEntry
import org.lansaza.lib.extensions.findByPath
import org.lansaza.lib.extensions.joinPath

/**
 * The class [LoaderItem] to manage packs
 */
class PresetPack(
    base: DocumentFile,
    private val folderPath: String,
    parent: PresetPack?,
    license: PackLicense
) : DocumentSource(base, folderPath, parent, license) {

    /**
     * One entry per direct file that the filter accepts. Its path is the pack folder joined with
     * the file name, and a nameless file is tested and joined as "".
     */
    override fun loadPresets(
        context: Context,
        filter: BasePresetData.PresetFilter
    ): List<BasePresetData> {
        return files
            .filter { filter.accepts(it.name ?: "") }
            .map { PresetFileEntry(this, it, folderPath.joinPath(it.name ?: "")) }
            .toList()
    }

    /**
     * A pack scanner: every folder found to contain at least one accepted file is added
     * to the output list as a pack
     */
    companion object PackScanner {
        /**
         * Recursively collects the root pack and all pack folders below it
         *
         * @param base The root document file
         * @param folder The folder path to scan
         * @param filter The filter used to accept files
         * @param isPro The pro status of the license
         * @param isTrial Not used
         * @return The list of [PresetPack] packs
         */
        fun scan(
            base: DocumentFile,
            folder: String,
            filter: BasePresetData.PresetFilter,
            isPro: Boolean,
            isTrial: Boolean = true
        ): List<ContentPack> {
            // Runs before any findByPath lookup below, so the scan does not start from a stale
            // cache entry for base.
            base.clearCacheEntry()
            val packs = mutableListOf<ContentPack>()
            // The root folder is always the first pack, even with no accepted file. Its license is
            // passed down to every sub pack.
            val rootPack = PresetPack(base, folder, null, PackLicense(isPro))
            packs.add(rootPack)
            // Output is depth first: each pack comes right before its own sub packs, ahead of its
            // later siblings.
            packs.addAll(collectSubfolders(rootPack, base, folder, filter))
            return packs
        }

        /**
         * Scans the [base] file for folders and checks if they contain preset files. Each folder
         * containing them is added as a [PresetPack] with the [parent] [PresetPack]. Then
         * its subfolders are scanned
         * @param parent The parent [PresetPack]
         * @param base The root document file
         * @param path The current folder to scan
         * @return The list of [PresetPack]
         */
        private fun collectSubfolders(
            parent: PresetPack,
            base: DocumentFile,
            path: String,
            filter: BasePresetData.PresetFilter
        ): List<ContentPack> {
            val output = mutableListOf<ContentPack>()
            val folder = base.findByPath(path)
            // Only named directories are walked. A missing folder or null listing gives an empty
            // list.
            folder?.listFiles()?.filter { it?.isDirectory == true }?.mapNotNull { it?.name }?.forEach { name ->
                // check if our subfolder has at least one preset file. If not, exclude it
                base.findByPath("$path/$name")?.listFiles()
                    ?.any { file -> file.name?.let { filter.accepts(it) } ?: false }
                    ?.takeIf { it }
                    ?.let {
                        // This folder has at least one preset: add it
                        val child = PresetPack(base, "$path/$name", parent, parent.license)
                        // A parent is added before its descendants. Nested paths grow as
                        // "$path/$name", e.g. "presets" and "a" give "presets/a". A folder with no
                        // accepted file is skipped along with everything under it.
                        output.add(child)
                        // Scan this folder subfolders
                        output.addAll(collectSubfolders(child, base, "$path/$name", filter))
                    }
            }
            return output
        }
    }
}
