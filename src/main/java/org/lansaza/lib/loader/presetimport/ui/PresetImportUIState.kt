/*
 * Import screen state: the current status, idle by default, plus a pro flag that defaults to
 * false.
 */
package org.lansaza.lib.loader.presetimport.ui

data class PresetImportUIState(
    val status: PresetImportStatus = PresetImportStatus.Idle,
    val isPro: Boolean = false,
)
