package org.lansaza.lib.loader.data

import androidx.documentfile.provider.DocumentFile

/**
 * The class [LoaderItem] to manage assets inside a pack
 */
class PresetFileEntry(
    pack: PresetPack,
    file: DocumentFile,
    path: String
) : PresetEntry(pack, file, path)
