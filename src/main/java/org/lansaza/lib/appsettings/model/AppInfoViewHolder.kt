/*
 * Binds the row that shows the app's version name and a pro or free label, depending on whether a
 * debug license is active. Ten quick taps on the row enable experimental mode. The tap streak
 * lives in this holder's fields, and reset clears it when the row is recycled.
 */
package org.lansaza.lib.appsettings.model

import android.view.View
import android.widget.TextView
import android.widget.Toast
import org.lansaza.config.DebugLicenseProvider
import org.lansaza.config.ExperimentalSettings
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.getVersionName
import res.R

class AppInfoViewHolder(item: View) : SettingsViewHolder(item) {
    private var clickCount: Int = 0
    private var lastClickTime: Long = 0

    override fun bind(entry: AppSettingsEntry, defaultClickCallback: (AppSettingsEntry) -> Unit) {
        val view = getView()
        view.findViewById<TextView>(R.id.settings_app_info_release)!!.run {
            text = view.context.getVersionName(view.context.packageName)
        }
        view.findViewById<TextView>(R.id.settings_app_info_free)!!.run {
            if (DebugLicenseProvider.get(view.context)
                    .isDebugLicenseActive
            ) {
                setText(R.string.loader_item_pro)
            } else {
                setText(R.string.loader_item_free)
            }
        }
        view.setOnClickListener {
            onVersionClick(view, it)
        }
    }

    override fun getView(): View = itemView

    override fun reset() {
        clickCount = 0
        lastClickTime = 0
    }

    private fun onVersionClick(view: View, clickedView: View) {
        val now = System.currentTimeMillis()
        // A gap of more than 2000 ms starts a new streak. For example, taps at 0, 1500 and 4000 ms
        // leave the count at 1 after the third tap, not 3.
        if (now - lastClickTime > 2000) {
            clickCount = 0
        }
        lastClickTime = now
        // The tenth tap of a streak triggers the switch and sets the count back to zero, so
        // another ten taps are needed to trigger it again.
        clickCount++
        if (clickCount >= 10) {
            clickCount = 0
            // Enabling only goes one way here: if the mode is already on, the taps just show a
            // notice and change nothing.
            if (ExperimentalSettings.isExperimentalEnabled(view.context)) {
                Toast.makeText(
                    view.context,
                    R.string.experimental_mode_already_enabled,
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                ExperimentalSettings.setExperimentalMode(view.context, true)
                Toast.makeText(
                    view.context,
                    R.string.experimental_mode_enabled,
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }
}
