package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.LocaleConfig
import java.util.Locale

abstract class LocaleActivity : KActivity() {

    private var locale: Locale? = null

    override fun onSettingsChanged() {
        super.onSettingsChanged()
        val currentLocale = LocaleConfig.getInstance(this).locale
        if (locale != currentLocale)
            recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remembers the locale applied to this activity; onResume and onSettingsChanged recreate
        // it once the configured locale differs.
        locale = LocaleConfig.getInstance(this).applyLocale(this)
        LocaleConfig.getInstance(this).applyLocale(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        val currentLocale = LocaleConfig.getInstance(this).locale
        if (locale != currentLocale)
            recreate()
    }

}
