package org.lansaza.lib.loader.data

import androidx.documentfile.provider.DocumentFile

/**
 * A preset file loaded by [FolderPack]
 */
class PackFile(
    pack: FolderPack,
    file: DocumentFile,
    path: String
) : PresetEntry(pack, file, path)
