package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue

/**
 * Changelog switches. The forced flag reads true only when the stored string equals "true",
 * ignoring case: the changelog then opens at the end of each onboarding.
 */
class ChangelogConfig private constructor(context: Context) : ConfigStore(context, true) {

    fun isForced(): Boolean = getString(keyForceChangelog).equals("true", ignoreCase = true)

    override fun onSettingsChanged() {
    }

    companion object : LazyValue<ChangelogConfig, Context>(::ChangelogConfig) {
        const val keyForceChangelog = "settings_debug_force_changelog"
    }
}
