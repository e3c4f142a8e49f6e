/*
 * Names the preset features, each displayable through Labeled. defaultFeatures gives a fixed
 * default set. featuresOf turns a PresetInfo's feature flags into enum values by testing one fixed
 * flag value per feature. FilePresetData uses featuresOf once metadata is loaded and the
 * superclass features before that.
 */
package org.lansaza.lib.loader.data

import android.annotation.SuppressLint
import android.content.Context
import java.util.EnumSet
import org.lansaza.api.preset.PresetFeatures
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.serialization.Labeled

/**
 * Enum mapping all possible preset features
 */
enum class PresetFeatureEnum : Labeled {
    FEATURE_LOCATION,
    FEATURE_WEATHER,
    FEATURE_FORECAST,
    FEATURE_GYRO,
    FEATURE_ANALOG_CLOCK,
    FEATURE_CALENDAR,
    FEATURE_MUSIC,
    FEATURE_FITNESS,
    FEATURE_TRAFFIC,
    FEATURE_DOWNLOAD,
    FEATURE_SIGNAL,
    FEATURE_NOTIFICATIONS,
    FEATURE_SHELL,
    FEATURE_UNREAD,
    FEATURE_CALL,
    FEATURE_AIR_QUALITY;

    /**
     * Overridden only to attach the lint suppression; the label comes from the Labeled default.
     */
    @SuppressLint("DiscouragedApi")
    override fun label(context: Context): String = super.label(context)

    companion object {
        /**
         * Returns all [PresetFeatureEnum] values except air quality, call and download
         */
        fun defaultFeatures(): EnumSet<PresetFeatureEnum> {
            // Starts from all 16 values and removes three, leaving 13.
            val result = EnumSet.allOf(PresetFeatureEnum::class.java)
            result.remove(PresetFeatureEnum.FEATURE_AIR_QUALITY)
            result.remove(PresetFeatureEnum.FEATURE_CALL)
            result.remove(PresetFeatureEnum.FEATURE_DOWNLOAD)
            return result
        }

        /**
         * Returns a set of [PresetFeatureEnum] representing the features flagged in the provided [info].
         */
        fun featuresOf(info: PresetInfo): EnumSet<PresetFeatureEnum> {
            // Each check passes a power of two, from 4 up to 131072, one per value in declaration
            // order; no value is checked for 1 or 2. For example, if hasFeature reports only 8 and
            // 256, the result is {FEATURE_WEATHER, FEATURE_MUSIC}.
            val featureFlags = PresetFeatures(info.features)
            // Starts empty, so a preset with no recognized flags yields an empty set rather than
            // defaultFeatures; EnumSet iterates in declaration order regardless of the order of
            // adds.
            val result = EnumSet.noneOf(PresetFeatureEnum::class.java)
            if (featureFlags.hasFeature(4)) {
                result.add(PresetFeatureEnum.FEATURE_LOCATION)
            }
            if (featureFlags.hasFeature(8)) {
                result.add(PresetFeatureEnum.FEATURE_WEATHER)
            }
            if (featureFlags.hasFeature(16)) {
                result.add(PresetFeatureEnum.FEATURE_FORECAST)
            }
            if (featureFlags.hasFeature(32)) {
                result.add(PresetFeatureEnum.FEATURE_GYRO)
            }
            if (featureFlags.hasFeature(64)) {
                result.add(PresetFeatureEnum.FEATURE_ANALOG_CLOCK)
            }
            if (featureFlags.hasFeature(128)) {
                result.add(PresetFeatureEnum.FEATURE_CALENDAR)
            }
            if (featureFlags.hasFeature(256)) {
                result.add(PresetFeatureEnum.FEATURE_MUSIC)
            }
            if (featureFlags.hasFeature(512)) {
                result.add(PresetFeatureEnum.FEATURE_FITNESS)
            }
            if (featureFlags.hasFeature(1024)) {
                result.add(PresetFeatureEnum.FEATURE_TRAFFIC)
            }
            if (featureFlags.hasFeature(2048)) {
                result.add(PresetFeatureEnum.FEATURE_DOWNLOAD)
            }
            if (featureFlags.hasFeature(4096)) {
                result.add(PresetFeatureEnum.FEATURE_SIGNAL)
            }
            if (featureFlags.hasFeature(8192)) {
                result.add(PresetFeatureEnum.FEATURE_NOTIFICATIONS)
            }
            if (featureFlags.hasFeature(16384)) {
                result.add(PresetFeatureEnum.FEATURE_SHELL)
            }
            if (featureFlags.hasFeature(32768)) {
                result.add(PresetFeatureEnum.FEATURE_UNREAD)
            }
            if (featureFlags.hasFeature(65536)) {
                result.add(PresetFeatureEnum.FEATURE_CALL)
            }
            if (featureFlags.hasFeature(131072)) {
                result.add(PresetFeatureEnum.FEATURE_AIR_QUALITY)
            }
            return result
        }
    }
}
