/*
 * Reads visualizer preferences from a ConfigStore on every call without caching, which is why
 * onSettingsChanged is empty.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.options.VisualizerRate
import org.lansaza.lib.serialization.enumFromName
import org.lansaza.lib.utils.LazyValue
import java.util.Locale

/**
 * Provides access to the current [VisualizerSettings] from a [ConfigStore]
 */
class VisualizerSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * Scales the caller's rate by the stored speed using integer division. For a base of 60, FAST
     * gives 60, MEDIUM gives 30, SLOW gives 15 and VERY_SLOW gives 7.
     */
    fun getScaledRate(baseRate: Int): Int {
        return when (
            getString(visualizerRateKey).enumFromName(VisualizerRate::class)
        ) {
            VisualizerRate.MEDIUM -> baseRate / 2
            VisualizerRate.FAST -> baseRate
            VisualizerRate.SLOW -> baseRate / 4
            VisualizerRate.VERY_SLOW -> baseRate / 8
        }
    }

    val isFollowPlayer : Boolean get ()    {
        return getString(followPlayerKey).lowercase(Locale.ROOT).toBoolean()
    }

    override fun onSettingsChanged() {

    }

    companion object : LazyValue<VisualizerSettings, Context>(::VisualizerSettings) {

        const val visualizerRateKey = "settings_visualizer_rate"
        const val followPlayerKey = "settings_visualizer_follow_player"
    }
}
