/*
 * Loader entry holding a list of content packs, compared and hashed by the list's contents.
 */
package org.lansaza.lib.loader.data

class PackList(val packs: List<ContentPack>) : LoaderEntry {

    override fun equals(other: Any?): Boolean {
        return (other as? PackList)?.packs == packs
    }

    override fun hashCode(): Int {
        return packs.hashCode()
    }
}
