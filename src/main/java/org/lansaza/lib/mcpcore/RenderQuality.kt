/*
 * Maps a preset name, ignoring case, to a maximum width and JPEG quality; anything but "high",
 * including null, gets the low setting.
 */
package org.lansaza.lib.mcpcore

data class RenderQuality(val maxWidth: Int, val jpegQuality: Int) {
    companion object {
        fun fromPreset(preset: String?): RenderQuality = when (preset?.lowercase()) {
            "high" -> RenderQuality(maxWidth = 1080, jpegQuality = 92)
            else -> RenderQuality(maxWidth = 256, jpegQuality = 45)
        }
    }
}
