/*
 * Base activity for plugin settings screens. On creation it fills the action bar with the calling
 * app's label and icon and a subtitle supplied by the subclass. It adds a menu whose save,
 * don't-save and home items all finish the activity. Only don't-save sets isDontSaveRequested
 * first, so subclasses can tell the two exits apart while finishing.
 */
package org.lansaza.app

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import plugin.R

abstract class LocalePluginActivity : Activity() {

    /**
     * Lazy-initialized log tag.
     */
    private val logTag by lazy { this::class.java.simpleName }

    /**
     * Set to true only by the don't-save item, just before finish(), and never reset here.
     */
    protected var isDontSaveRequested: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ab = actionBar
        if (ab != null) {
            try {
                ab.setDisplayHomeAsUpEnabled(true)
                // callingPackage is null unless the activity was started for a result, so both
                // lookups fall back to this app's own package.
                val callingPackage = this.callingPackage
                val appInfo =
                    packageManager.getApplicationInfo(callingPackage ?: packageName, 0)
                ab.setTitle(packageManager.getApplicationLabel(appInfo))
                ab.setSubtitle(subtitle)
                val appDrawable =
                    packageManager.getApplicationIcon(callingPackage ?: packageName)
                ab.setIcon(appDrawable)
            } catch (e: Exception) {
                // A failed lookup is logged and leaves the action bar with whatever was set before
                // it.
                Log.e(logTag, "Error setting up action bar", e)
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu)
        return true
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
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
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * String resource id passed to setSubtitle in onCreate.
     */
    protected abstract val subtitle: Int
}
