package org.lansaza.lib.editor

import android.os.Bundle
import android.view.Menu
import com.google.firebase.analytics.FirebaseAnalytics
import org.lansaza.app.BillingActivity
import org.lansaza.config.BillingConfig

/**
 * Base of the editor screens: license state, the editor title, the toolbar actions that hide
 * while the drawer is open, and the editor context.
 */
abstract class DrawerBaseActivity : BillingActivity() {

    private var actionsVisible = true

    /**
     * The drawer item id of this screen.
     */
    abstract fun getDrawerItemId(): Int

    /**
     * Whether the toolbar actions show when the drawer is closed.
     */
    protected open fun shouldShowActions(): Boolean = true

    protected fun setActionsVisible(visible: Boolean) {
        if (actionsVisible != visible) {
            actionsVisible = visible
            invalidateOptionsMenu()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = actionsVisible
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Runs a pro feature, or opens the pay wall without a pro license.
     */
    protected fun runFeature(name: String, block: () -> Unit) {
        if (BillingConfig[this].isPro) {
            block()
        } else {
            openPayWall()
        }
    }

    fun setEditorTitle(title: String?) {
        supportActionBar?.title = title ?: ""
    }

    /**
     * Open when the drawer subclass has one open.
     */
    open fun isDrawerOpen(): Boolean = false

    /**
     * Logs an event named after this screen, e.g. "editor_load".
     */
    protected fun logEvent(action: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(this).logEvent("${analyticsName}_$action", params)
    }

    fun requireEditorContext(): EditorContext = EditorContext.getInstance(this)
}
