package org.lansaza.lib.iconpicker.data

/**
 * Where an icon pack comes from: a local font file or an iconify set.
 */
sealed class PackSource : CollectionId {
    data class LocalPack(val packId: String, val file: String) : PackSource() {
        override val id: String
            get() = file
    }

    data class IconifyPack(val setId: String) : PackSource() {
        override val id: String
            get() = setId
    }
}
