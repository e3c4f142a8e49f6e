/*
 * Base settings screen for a plug-in action started by another app: it titles the action bar with
 * the calling app's label and icon and adds save and don't-save menu items. Save and up both just
 * finish; don't-save first raises a flag that subclasses can query through isDontSaveRequested
 * once the screen is closing.
 */
package org.lansaza.app

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import com.twofortyfouram.locale.api.R

abstract class KustomTaskerActionActivity : Activity() {

    private val activityName by lazy { this::class.java.simpleName }

    protected abstract val subtitleResId: Int

    private var isDontSaveRequested = false

    private fun doNothing() {}

    protected fun isDontSaveRequested(): Boolean {
        return isDontSaveRequested
    }

    protected fun setDontSaveRequested(dontSave: Boolean) {
        isDontSaveRequested = dontSave
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        actionBar?.let {
            try {
                it.setDisplayHomeAsUpEnabled(true)
                // callingPackage is only set when the activity was started for a result, so the
                // own package stands in otherwise; a failed lookup is logged and leaves the bar
                // partly set up.
                it.title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(callingPackage ?: packageName, 0))
                it.setSubtitle(subtitleResId)
                it.setIcon(packageManager.getApplicationIcon(callingPackage ?: packageName))
            } catch (e: Exception) {
                Log.e(activityName, "Error setting up action bar", e)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu)
        return true
    }

    /**
     * Handled in onMenuItemSelected, where both the menu items and the up arrow arrive.
     */
    override fun onMenuItemSelected(featureId: Int,
          item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.twofortyfouram_locale_menu_save, android.R.id.home -> {
                finish()
                return true
            }
            R.id.twofortyfouram_locale_menu_dontsave -> {
                isDontSaveRequested = true
                finish()
                return true
            }
            else -> doNothing()
        }

        // Items not handled above go to the framework's onOptionsItemSelected.
        return super.onOptionsItemSelected(item)
    }
}
