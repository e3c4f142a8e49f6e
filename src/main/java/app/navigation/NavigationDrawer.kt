/*
 * Builds a drawer for an activity and toolbar, sends its open, close and item-click callbacks to a
 * ModuleSetting, and drives a DrawerArrowDrawable set as the toolbar's navigation icon. After the
 * constructor fills the menu, buildDrawerItems can run again to rebuild it and refresh the header
 * badge. A click closes the drawer and reports the item's ID to onDrawerItemSelected.
 */
package app.navigation

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import app.items.SelectableItem
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.materialdrawer.d_2
import com.mikepenz.materialdrawer.e_2
import com.mikepenz.materialdrawer.model.i_2
import com.mikepenz.materialdrawer.model.n_2
import com.mikepenz.materialdrawer.model.q_2
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppResources

/**
 * A wrapper class to manage navigation drawer callbacks.
 */
class NavigationDrawer(
    activity: AppCompatActivity,
    toolbar: Toolbar,
    private val callbacks: ModuleSetting
) : d_2.d_3, d_2.a_2 {

    /**
     * Items store these IDs as Long, and the click handler narrows them back to Int, so an item
     * added through onAddDrawerItems with an ID from 1000 to 1006 would be reported as that fixed
     * entry.
     */
    companion object Factory {
        const val ID_LOAD_PRESET = 1000
        const val ID_EXPORT_PRESET = 1001
        const val ID_SECTION_SPACES = 1002
        const val ID_MAIN_SETTINGS = 1003
        const val ID_SETTINGS = 1004
        const val ID_DEBUG = 1005
        const val ID_HELP = 1006
    }


    private val drawerToggle : DrawerArrowDrawable
    private val drawer: d_2

    /**
     * drawer has to be assigned before buildDrawerItems runs, because that method reads it;
     * calling it earlier would find the property unset.
     */
    init {
        drawerToggle = DrawerArrowDrawable(activity)
        drawer = e_2()
            .y(activity)
            .t0(AppResources.ColorIds.kustom_dark_primary)
            .w(false)
            .g0(this)
            .e0(this)
            .C0(DrawerHeaderView(activity))
            .K(240)
            .B(true)
            .q0(true)
            .F(true)
            .e()

        toolbar.navigationIcon = drawerToggle

        buildDrawerItems()
    }

    override fun a(drawerView: View) {
        callbacks.onDrawerOpened()
    }

    override fun b(drawerView: View) {
        callbacks.onDrawerClosed()
    }

    /**
     * slideOffset goes only to drawerToggle, the drawable that init sets as the toolbar's
     * navigation icon.
     */
    override fun c(drawerView: View, slideOffset: Float) {
        drawerToggle.s(slideOffset)
    }

    /**
     * Closes the drawer before reporting the choice, and returns true for every ID.
     */
    override fun d(view: View, position: Int, drawerItem: SelectableItem<*, *>): Boolean {
        closeDrawer()
        callbacks.onDrawerItemSelected(drawerItem.identifier.toInt())
        return true
    }

    /**
     * Closes the drawer
     */
    fun closeDrawer() {
        drawer.g()
    }

    /**
     * Returns `true` if the Drawer is open, otherwise `false`
     */
    fun isDrawerOpen() : Boolean {
        return drawer.P()
    }

    /**
     * Opens the drawer
     */
    fun openDrawer() {
        drawer.R()
    }

    /**
     * Builds the Drawer menu
     */
    fun buildDrawerItems() {
        (drawer.O() as DrawerHeaderView).updateProBadge()
        drawer.S()

        // Fixed entries come first, then onAddDrawerItems receives the drawer, then the trailing
        // group, then the debug entry. The two settings entries get true only when their ID equals
        // getSelectedDrawerItem().
        drawer.c(
        n_2()
            .t(ID_LOAD_PRESET.toLong())
            .x(AppResources.StringIds.settings_preset_load)
            .g(CommunityMaterial.a_2.cmd_folder_outline)
            .b(false),

        n_2()
            .t(ID_EXPORT_PRESET.toLong())
            .x(AppResources.StringIds.settings_preset_export)
            .g(CommunityMaterial.a_2.cmd_export)
            .b(false),

        n_2()
            .t(ID_MAIN_SETTINGS.toLong())
            .x(AppResources.StringIds.settings_category_main)
            .g(CommunityMaterial.a_2.cmd_table_edit)
            .e(callbacks.getSelectedDrawerItem() == ID_MAIN_SETTINGS),

        n_2()
            .t(ID_SECTION_SPACES.toLong())
            .x(AppResources.StringIds.loader_section_spaces)
            .g(CommunityMaterial.a_2.cmd_swap_horizontal)
            .e(callbacks.getSelectedDrawerItem() == ID_SECTION_SPACES)
        )

        callbacks.onAddDrawerItems(drawer)

        drawer.c(
            i_2().b(false).f0(false),

            q_2()
                .t(ID_SETTINGS.toLong())
                .x(AppResources.StringIds.settings_category_settings)
                .g(CommunityMaterial.a_2.cmd_settings)
                .b(false),

            q_2()
                .t(ID_HELP.toLong())
                .x(AppResources.StringIds.settings_kb)
                .g(CommunityMaterial.a_2.cmd_help)
                .b(false)
        )

        // Checked on every rebuild; the Debug entry uses a literal label instead of a string
        // resource.
        if (BuildEnv.isDebugBuild()) {
            drawer.a(
                n_2()
                    .t(ID_DEBUG.toLong())
                    .h("Debug")
                    .g(CommunityMaterial.a_2.cmd_bug)
                    .b(false)
            )
        }
    }
}
