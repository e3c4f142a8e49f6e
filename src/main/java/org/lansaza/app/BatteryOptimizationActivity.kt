/*
 * Shows a numbered list of steps, a skip button that closes the screen, and a button that asks
 * NotificationSettings to request a battery optimization exemption. The screen closes itself on
 * any resume where NotificationSettings no longer reports the app as background restricted, so
 * returning after granting the exemption dismisses it.
 */
package org.lansaza.app

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import org.lansaza.config.NotificationSettings

/**
 * Prompt users to request battery optimization exemptions on the current page.
 */
class BatteryOptimizationActivity : ThemedActivity() {

    override val analyticsName: String = "battery_optimization"

    companion object {
        /**
         * Joins four string resources into one HTML fragment, prefixing them "1. " to "4. " and
         * separating them with <br/> so Html.fromHtml shows each on its own line.
         */
        fun buildWarningHtml(context: Context): String {
            return buildString {
                append("1. ")
                append(context.getString(R.string.settings_battery_optimization_warning_settings))
                append("<br/>")
                append("2. ")
                append(context.getString(R.string.settings_battery_optimization_warning_config))
                append("<br/>")
                append("3. ")
                append(context.getString(R.string.settings_battery_optimization_warning_unrestricted))
                append("<br/>")
                append("4. ")
                append(context.getString(R.string.settings_battery_optimization_warning_toggle))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_battery_optimization_activity)
        setToolBarTitle(
            getString(R.string.settings_category_settings),
        )

        // Views are looked up as nullable, so a missing view skips its wiring instead of crashing.
        findViewById<MaterialButton?>(R.id.battery_optimization_skip)?.setOnClickListener {
            finish()
        }

        findViewById<MaterialButton?>(R.id.battery_optimization_open_settings)?.setOnClickListener {
            NotificationSettings.requestBatteryOptimizationExemption(this)
        }

        findViewById<TextView?>(R.id.slide_text)?.let { view ->
            view.text = Html.fromHtml(buildWarningHtml(this))
        }
    }

    override fun onResume() {
        super.onResume()
        // This check also runs on the first resume after onCreate, so the screen closes right away
        // when no restriction is reported.
        if (!NotificationSettings.isBackgroundRestricted(applicationContext)) {
            finish()
        }
    }
}
