/*
 * Base activity that drives the editor's navigation drawer through a ToolbarHelper and turns
 * drawer item clicks into intents for other screens of the same app. The helper exists only once
 * setContentView finds a toolbar in the layout; without one, drawer queries report closed and the
 * home button falls back to back navigation. Opening the drawer hides the actions and closing it
 * restores them. Export first checks read-only and ownership rules, then starts an export dialog
 * carrying the current space id.
 */
package org.lansaza.lib.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import drawer.DrawerListener
import drawer.ToolbarHelper
import org.lansaza.billing.LicenseState
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.lib.R
import com.mikepenz.materialdrawer.Drawer
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.utils.DialogHelper
import org.lansaza.lib.utils.RequestCodes
import org.lansaza.lib.utils.UserAccount

/**
 * Base class for activity with a drawer fro [EditorActivity]
 */
abstract class DrawerActivity : DrawerBaseActivity(), DrawerListener {

    private var toolbarHelper: ToolbarHelper? = null
    private var currentItemId: Int = 0


    /**
     * Clicks on the item that is already current are ignored, so the current screen is not
     * restarted.
     */
    override fun onDrawerItemClicked(id: Int) {
        if (id == getCurrentItemId()) {
            return
        }
        // Drawer item ids
        when (id) {
            1000 -> openPresetLoader()
            1001 -> runFeature("export") { exportPreset() }
            // The spaces loader gets this screen's extras plus a force-show flag, and this
            // activity then finishes.
            1002 -> startDrawerAction("org.lansaza.APP_LOADER_SPACES", true) { intent ->
                putSpacesForceShow(intent)
            }
            1003 -> startDrawerAction("org.lansaza.PRESET_EDITOR", true)
            1004 -> startDrawerAction("org.lansaza.APP_SETTINGS", false)
            1005 -> startDrawerAction("org.lansaza.APP_DEBUG", false)
            1006 -> startDrawerAction("org.lansaza.APP_SETTINGS_SUPPORT", false)
        }
    }

    private fun putSpacesForceShow(intent: Intent) {
        intent.putExtra("kustom.extra.APP_PRESET_SPACES_FORCE_SHOW", true)
    }

    /**
     * Actions come back only if shouldShowActions allows it; onDrawerOpened always hides them.
     */
    override fun onDrawerClosed() {
        logTag()
        setActionsVisible(shouldShowActions())
    }

    override fun onDrawerOpened() {
        logTag()
        setActionsVisible(false)
    }

    /**
     * The toolbar is refreshed so the drawer reflects the new license state.
     */
    override fun onLicenseStateChanged(state: LicenseState, isNow: Boolean) {
        super.onLicenseStateChanged(state, isNow)
        toolbarHelper?.refresh()
    }

    /**
     * The helper is built after the layout is inflated, because the toolbar view only exists from
     * then on.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbarHelper = ToolbarHelper(this, toolbar, this)
        }
    }

    /**
     * Back closes an open drawer first; it leaves the activity only when the drawer was already
     * closed.
     */
    override fun onBackPressed() {
        if (!closeDrawerIfOpen()) {
            super.onBackPressed()
        }
    }

    override fun onDrawerChanged(drawer: Drawer) {

    }

    override fun onDrawerCreated(drawer: Drawer) {

    }

    override fun getCurrentItemId(): Int {
        return currentItemId
    }

    /**
     * Reports false when there is no toolbar helper.
     */
    override fun isDrawerOpen(): Boolean = toolbarHelper?.isDrawerOpen() == true

    /**
     * Close drawer if is open
     */
    protected fun closeDrawerIfOpen(): Boolean {
        // Returns true only when it actually closed the drawer, which lets callers consume the
        // event.
        if (toolbarHelper?.isDrawerOpen() == true) {
            toolbarHelper?.closeDrawer()
            return true
        }
        return false
    }

    protected fun openPresetLoader() {
        startAction("org.lansaza.APP_LOADER") { putLoaderExtras(this@DrawerActivity, this) }
    }

    /**
     * Export the preset
     */
    private fun exportPreset() {
        val ctx = EditorContext.getInstance(this)
        val preset = ctx.getPreset()

        val info = preset.getPresetInfo()
        // A read-only preset can be exported only by the account whose email is in the preset
        // info, or in debug builds; anyone else gets a warning dialog.
        if (preset.getRootModule().isReadOnly() && !UserAccount.isEmailOfCurrentUser(info.email) && !BuildEnv.isDebug()) {
            DialogHelper.create(this).setTitle(R.string.dialog_warning_title).setContent(getString(R.string.dialog_readonly_preset)).show()
            return
        }
        // Debug builds let read-only presets through but show a toast as a reminder.
        if (BuildEnv.isDebug() && preset.getRootModule().isReadOnly()) {
            showToast(this, "Exporting a readonly preset!")
        }
        startAction("org.lansaza.DIALOG_PRESET_EXPORT") { putSpaceIdExtra(this@DrawerActivity, this) }
    }

    /**
     * The intent is limited to this app's package. With keepData the current intent's extras are
     * copied, or an empty bundle if there are none, and this activity finishes after the start.
     * The callback runs last, so its extras override copied ones.
     */
    private fun startDrawerAction(action: String, keepData: Boolean = false, initIntent: ((Intent) -> Unit)? = null) {
        val intent = Intent(action)
        intent.setPackage(packageName)
        if (keepData) {
            val extras = getIntent()?.extras ?: Bundle()
            intent.putExtras(extras)
        }

        if (initIntent != null) {
            initIntent(intent)
        }
        startActivity(intent)
        if (keepData) {
            finish()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home toggles the drawer when one exists; otherwise it acts as back. It is consumed in
        // both cases.
        if (item.itemId == android.R.id.home) {
            if (toolbarHelper != null) {
                toolbarHelper?.toggleDrawer()
                return true
            } else {
                onBackPressed()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A snackbar confirms the export only for this class's request code with an OK result.
        if (requestCode == EXPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showSnackBar(null, R.string.load_preset_exported)
        }
    }

    /**
     * Forwards the current intent's data URI and, when present, its space as a URI string.
     */
    private fun putLoaderExtras(activity: DrawerActivity, intent: Intent) {
        if (activity.intent != null) {
            intent.data = activity.intent.data
        }
        val spaceId: PresetSpace? = PresetSpace.fromIntent(activity.intent)
        if (spaceId != null) {
            intent.putExtra("kustom.extra.SPACE_ID", spaceId.toUri().toString())
        }
    }

    private fun putSpaceIdExtra(activity: DrawerActivity, intent: Intent) {
        val spaceId: PresetSpace? = PresetSpace.fromIntent(activity.intent)
        if (spaceId != null) {
            intent.putExtra("kustom.extra.SPACE_ID", spaceId.toUri().toString())
        }
    }

    companion object {

        /**
         * Assigned once, when the companion is first initialized, so every instance shares the
         * same code.
         */
        private val EXPORT_REQUEST_CODE = RequestCodes.next()

        val requestCode: Int
            get() = EXPORT_REQUEST_CODE

    }
}
