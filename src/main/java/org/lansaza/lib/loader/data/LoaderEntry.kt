package org.lansaza.lib.loader.data

/**
 * An entry of the loader's lists: packs, presets, headers, spaces, placeholders. Lists mix them,
 * so it has no members; the cards tell them apart by type.
 */
interface LoaderEntry

/**
 * The newer loader files name the same entry ListItem.
 */
typealias ListItem = LoaderEntry
