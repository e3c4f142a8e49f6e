/*
 * Recreates the activity whenever the configured locale no longer matches the one applied in
 * onCreate, checked both on resume and on configuration change.
 */
package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.LocaleSettings
import java.util.Locale

abstract class LocaleActivity : KActivity() {

    private var locale: Locale? = null

    override fun onConfigChanged() {
        super.onConfigChanged()
        val currentLocale = LocaleSettings.getInstance(this).locale
        if (locale != currentLocale)
            recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remembers the locale applied to this activity; onResume and onConfigChanged recreate
        // it once the configured locale differs.
        locale = LocaleSettings.getInstance(this).applyLocale(this)
        // Also applies the locale to the application context, whose returned value is not stored.
        LocaleSettings.getInstance(this).applyLocale(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        val currentLocale = LocaleSettings.getInstance(this).locale
        if (locale != currentLocale)
            recreate()
    }

}
