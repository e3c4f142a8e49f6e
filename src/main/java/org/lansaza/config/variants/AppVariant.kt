/*
 * Defines three fixed app variants, each paired with its default preset variant (widgets,
 * wallpapers or lockscreens); the private constructor permits no others.
 */
package org.lansaza.config.variants

data class AppVariant private constructor(
    val defaultPresetVariant: PresetVariant
) {
    companion object {
        @JvmStatic
        val kwgtVariant = AppVariant(PresetVariant.getWidgets())
        @JvmStatic
        val klwpVariant = AppVariant(PresetVariant.getWallpapers())
        @JvmStatic
        val klckVariant = AppVariant(PresetVariant.getLockscreens())
    }
}
