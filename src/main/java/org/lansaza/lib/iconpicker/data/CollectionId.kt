package org.lansaza.lib.iconpicker.data

/**
 * Identifies the collection an icon picker shows; id is the key its icon pack knows it by.
 */
interface CollectionId {
    val id: String
}
