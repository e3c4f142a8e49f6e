/*
 * Keeps the activity in the configured locale. onCreate records the locale returned when attaching
 * the locale config to this activity, and also attaches it to the application context;
 * onConfigChanged and onResume recreate the activity whenever the config's current locale differs
 * from the recorded one.
 */
package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.LocaleConfig
import java.util.Locale

/**
 * Recreates the activity when the configured locale differs from the one it was created with.
 */
abstract class LocalizedActivity : KActivity() {

    private var locale: Locale? = null

    override fun onConfigChanged() {
        super.onConfigChanged()
        if (locale != LocaleConfig.get(this).currentLocale()) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locale = LocaleConfig.get(this).let { it.attach(this) }
        LocaleConfig.get(this).let { it.attach(applicationContext) }
    }

    /**
     * Repeating the check on resume catches a locale changed while this activity was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        if (locale != LocaleConfig.get(this).currentLocale()) {
            recreate()
        }
    }
}
