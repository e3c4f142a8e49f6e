/*
 * Presents a folder on storage as preset packs. scan walks the folder tree and returns one pack
 * for each directory that directly holds at least one file the filter accepts. listEntries turns a
 * pack's accepted file names into SDFolderPresetEntry objects, with each path joined onto the
 * pack's path. Packs for subfolders take the top folder's pack as parent and share its license.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import java.io.File
import org.lansaza.lib.B
import org.lansaza.lib.extensions.FilePaths
import org.lansaza.lib.extensions.TAG

/**
 * An [PresetPack] linked to an existing SD folder
 */
class SDFolderPresetPack(
    private val base: File,
    private val path: String,
    parent: SDFolderPresetPack?,
    license: PackLicense
) : BasePresetPack(base, path, parent, license) {

    /**
     * Perform scanning of [PresetEntry]s
     */
    override fun listEntries(
        context: Context,
        filter: PresetEntry.Filter
    ): List<PresetEntry> {
        // Only names from fileNames() that the filter accepts become entries.
        return fileNames().filter {
            filter.accept(it)
        }.map { fileName ->
            SDFolderPresetEntry(this, base, FilePaths.join(path, fileName))
        }
    }

    companion object {
        fun scan(base: File, folder: String, filter: PresetEntry.Filter, proUser: Boolean): List<PresetPackEntry> {
            // The root pack is built up front, but it is returned only if the top folder itself
            // qualifies.
            val root = SDFolderPresetPack(base, folder, null, PackLicense(proUser))
            File(base, folder).walk()
                .filter { it.isDirectory }
                .filter {
                    // Only the name is tested. A null result, which File.list gives on an I/O
                    // error, drops the directory just as an empty listing does.
                    val items =
                        it.list { file: File, name: String -> filter.accept(name) }
                    items != null && items.isNotEmpty()
                }
                .also {
                    B.f(SDFolderPresetPack.TAG, "Found ${it.count()} SD packs")
                }
                .map {
                    // The walk starts at the top folder itself, so a match there reuses the root
                    // instance rather than creating a second pack.
                    if (it == File(base, folder)) {
                        root
                    } else {
                        // Subfolder packs reuse the root's license object.
                        SDFolderPresetPack(base, FilePaths.join(folder, it.name), root, root.license)
                    }

                }
                .toList()
                .let {
                    return it
                }
        }
    }
}
