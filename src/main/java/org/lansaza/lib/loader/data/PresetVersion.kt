/*
 * List item carrying a preset version number, 0 when none is given.
 */
package org.lansaza.lib.loader.data

class PresetVersion(val value: Int = 0) : ListItem
