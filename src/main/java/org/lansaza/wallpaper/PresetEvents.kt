package org.lansaza.wallpaper

import android.content.Context
import org.lansaza.config.PresetSpace
import org.lansaza.config.ScreenSpaceUris
import org.lansaza.lib.Logger

/**
 * Tells the observers of the space's content (the launcher's info and thumbnail from
 * WpSpaceProvider) that the wallpaper shows a newly loaded preset.
 */
fun notifyPresetLoaded(context: Context, space: PresetSpace, title: String?, lockScreen: Boolean) {
    Logger.info("PresetEvents", "Preset loaded: $title, lock screen: $lockScreen")
    context.contentResolver.notifyChange(ScreenSpaceUris.getUri(context, space), null)
}
