/*
 * Gives each list match mode a display label. Favourites and recent use fixed string resources,
 * while every feature mode borrows the label of the PresetFeatureEnum constant with the same name.
 */
package org.lansaza.lib.loader.options

import android.content.Context
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.serialization.Labeled
import org.lansaza.lib.serialization.enumFromName
import resources.R.string as StringResources

enum class LoaderListMatchMode : Labeled {
    FAVES,
    RECENT,
    FEATURE_LOCATION,
    FEATURE_WEATHER,
    FEATURE_CALENDAR,
    FEATURE_MUSIC,
    FEATURE_FITNESS,
    FEATURE_TRAFFIC,
    FEATURE_AIR_QUALITY,
    ;

    override fun label(context: Context): String =
        when (this) {
            FAVES -> context.getString(StringResources.action_faves)
            RECENT -> context.getString(StringResources.action_recently_used)
            else -> toString().enumFromName(PresetFeatureEnum::class).label(context)
        }
}
