/*
 * Marks a preset entry as coming from a FolderPack, adding no behavior of its own.
 */
package org.lansaza.lib.loader.data

import androidx.documentfile.provider.DocumentFile

class PackedFile(
    pack: FolderPack,
    file: DocumentFile,
    path: String
) : PresetEntry(pack, file, path)
