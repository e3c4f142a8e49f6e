/*
 * Marks a preset entry as coming from a DirectoryPack, adding no behavior of its own.
 */
package org.lansaza.lib.loader.data

import androidx.documentfile.provider.DocumentFile

class DirectoryFile(
    pack: DirectoryPack,
    file: DocumentFile,
    path: String
) : PresetEntry(pack, file, path)
