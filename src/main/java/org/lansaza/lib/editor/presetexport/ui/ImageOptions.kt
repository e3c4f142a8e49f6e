/*
 * Target image size plus aspect-lock flag; width and height default to zero.
 */
package org.lansaza.lib.editor.presetexport.ui

data class ImageOptions(
    val width: Int = 0,
    val height: Int = 0,
    val lockRatio: Boolean = true,
)
