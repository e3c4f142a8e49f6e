/*
 * Serializable pair of stored value and shown label for a filter option.
 */
package org.lansaza.lib.iconpicker.pack.ui

import kotlinx.serialization.Serializable

@Serializable
data class IconPackPickerUIFilterValue(val value: String, val label: String)
