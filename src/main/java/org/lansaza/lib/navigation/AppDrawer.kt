/*
 * Builds a navigation drawer on the given activity with a custom header, puts a
 * DrawerArrowDrawable on the toolbar so its animation follows the drawer's slide, and fills the
 * drawer with fixed items keyed by the integer IDs in the companion object. The host passes in an
 * AppDrawerCallbacks. It reports which category is selected, receives the Drawer partway through
 * each rebuild, and receives the ID of each clicked item. rebuildItems runs once at construction
 * and can be called again to refresh the header label and the item list.
 */
package org.lansaza.lib.navigation

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import org.lansaza.lib.KEnv
import org.lansaza.lib.R

/**
 * Acts as its own click and drawer listener; activity and toolbar are used only during
 * construction, while callbacks is kept for rebuilds and clicks.
 */
class AppDrawer(
        activity: AppCompatActivity,
        toolbar: Toolbar,
        private val callbacks: AppDrawerCallbacks) : Drawer.OnDrawerItemClickListener, Drawer.OnDrawerListener {

    private val drawerArrow: DrawerArrowDrawable
    private val drawer: Drawer

    companion object {

        /**
         * These IDs go to the drawer as Long identifiers and are narrowed back to Int in
         * onItemClick, so they must stay within Int range and be distinct from each other.
         */
        const val ID_SETTINGS = 1000
        const val ID_EXPORT = 1001
        const val ID_CATEGORY_NOTIFICATIONS = 1002
        const val ID_CATEGORY_MAIN = 1003
        const val ID_EDITOR_SETTINGS = 1004
        const val ID_DEBUG = 1005
        const val ID_KEYBOARD = 1006

    }

    init {

        drawerArrow = DrawerArrowDrawable(activity)

        // The header must stay an EditorDrawerHeader, because rebuildItems casts drawer.header to
        // that type.
        drawer = DrawerBuilder()
                .withActivity(activity)
                .withTranslucentStatusBar(false)
                .withOnDrawerItemClickListener(this)
                .withOnDrawerListener(this)
                .withHeader(org.lansaza.lib.navigation.EditorDrawerHeader(activity))
                .withDrawerWidthDp(240)
                .withHeaderDivider(true)
                .withCloseOnClick(true)
                .withActionBarDrawerToggleAnimated(true)
                .build()

        // The toolbar shows the arrow drawable itself, and onDrawerSlide drives its progress.
        toolbar.navigationIcon = drawerArrow
        // Populating here means callbacks.selectedId and onDrawerReady are already called while
        // the constructor runs.
        rebuildItems()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // slideOffset goes from 0 when closed to 1 when fully open, matching the drawable's
        // progress from hamburger to arrow.
        drawerArrow.progress = slideOffset
    }

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {}

    val isDrawerOpen: Boolean
        get() = drawer.isDrawerOpen

    fun openDrawer() {
        drawer.openDrawer()
    }

    fun closeDrawer() {
        drawer.closeDrawer()
    }

    /**
     * Clears and repopulates in a fixed order: the four primary items, then onDrawerReady, then
     * the divider and the two secondary items, and last the debug item. Anything the callback adds
     * therefore sits between the primary items and the divider.
     */
    fun rebuildItems() {
        (drawer.header as org.lansaza.lib.navigation.EditorDrawerHeader).updateProLabel()
        drawer.removeAllItems()

        drawer.addItems(
                PrimaryDrawerItem()
                        .withIdentifier(ID_SETTINGS.toLong())
                        .withName(R.string.settings_preset_load)
                        .withIcon(CommunityMaterial.Icon.cmd_folder_outline)
                        .withSelectable(false),
                PrimaryDrawerItem()
                        .withIdentifier(ID_EXPORT.toLong())
                        .withName(R.string.settings_preset_export)
                        .withIcon(CommunityMaterial.Icon.cmd_export)
                        .withSelectable(false),
                PrimaryDrawerItem()
                        .withIdentifier(ID_CATEGORY_MAIN.toLong())
                        .withName(R.string.settings_category_main)
                        .withIcon(CommunityMaterial.Icon.cmd_table_edit)
                        .withSetSelected(callbacks.selectedId == ID_CATEGORY_MAIN),
                PrimaryDrawerItem()
                        .withIdentifier(ID_CATEGORY_NOTIFICATIONS.toLong())
                        .withName(R.string.settings_category_notification)
                        .withIcon(CommunityMaterial.Icon.cmd_notification_clear_all)
                        .withSetSelected(callbacks.selectedId == ID_CATEGORY_NOTIFICATIONS)
        )

        callbacks.onDrawerReady(drawer)

        drawer.addItems(
                DividerDrawerItem()
                        .withSelectable(false)
                        .withEnabled(false),
                SecondaryDrawerItem()
                        .withIdentifier(ID_EDITOR_SETTINGS.toLong())
                        .withName(R.string.settings_category_settings)
                        .withIcon(CommunityMaterial.Icon.cmd_settings)
                        .withSelectable(false),
                SecondaryDrawerItem()
                        .withIdentifier(ID_KEYBOARD.toLong())
                        .withName(R.string.settings_kb)
                        .withIcon(CommunityMaterial.Icon.cmd_help)
                        .withSelectable(false)
        )
        // The debug entry is appended only when KEnv.isDebug() is true, after every other item.
        if (KEnv.isDebug()) {
            drawer.addItem(PrimaryDrawerItem()
                    .withIdentifier(ID_DEBUG.toLong())
                    .withName("Debug")
                    .withIcon(CommunityMaterial.Icon.cmd_bug)
                    .withSelectable(false))
        }
    }

    /**
     * Closes the drawer before notifying the host and returns true to mark the click handled; the
     * Long identifier is narrowed to Int, so export arrives as 1001.
     */
    override fun onItemClick(view: View, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
        closeDrawer()
        callbacks.onItemSelected(drawerItem.identifier.toInt())
        return true
    }

}
