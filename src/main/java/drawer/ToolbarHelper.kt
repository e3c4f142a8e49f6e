/*
 * Builds a MaterialDrawer on the given toolbar with seven fixed entries and routes clicks and open
 * and close events to the DrawerListener. The drawer is built during construction. init then hands
 * it to the listener and selects the current screen's entry. refresh can be called again later to
 * sync the selection and report the drawer once more.
 */
package drawer

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import org.lansaza.lib.R

/**
 * Builds the navigation drawer on a toolbar and forwards its events to a [DrawerListener].
 */
class ToolbarHelper(activity: Activity, toolbar: Toolbar, private val listener: DrawerListener) {

    /**
     * The identifiers 1000 to 1006 are what onDrawerItemClicked receives. getCurrentItemId must
     * return one of them for an entry to be selected.
     */
    private val drawer: Drawer = DrawerBuilder()
        .withActivity(activity)
        .withToolbar(toolbar)
        .addDrawerItems(
            item(1000, R.string.drawer_action_load),
            item(1001, R.string.drawer_action_export),
            item(1002, R.string.drawer_action_spaces),
            item(1003, R.string.drawer_action_editor),
            item(1004, R.string.drawer_action_settings),
            item(1005, R.string.drawer_action_debug),
            item(1006, R.string.drawer_action_support),
        )
        .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
            override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>?): Boolean {
                if (drawerItem != null) {
                    // The drawer's Long identifier is narrowed to Int, which holds 1000..1006
                    // unchanged.
                    listener.onDrawerItemClicked(drawerItem.identifier.toInt())
                }
                // false lets the drawer close itself after the click
                return false
            }
        })
        .withOnDrawerListener(object : Drawer.OnDrawerListener {
            override fun onDrawerOpened(drawerView: View?) = listener.onDrawerOpened()
            override fun onDrawerClosed(drawerView: View?) = listener.onDrawerClosed()
            // Slide progress is not forwarded to the listener.
            override fun onDrawerSlide(drawerView: View?, slideOffset: Float) {}
        })
        .build()

    init {
        // This runs after the drawer property is assigned, because initializers and init blocks
        // run in declaration order. The listener therefore gets the built drawer before the first
        // selection.
        listener.onDrawerCreated(drawer)
        refresh()
    }

    /**
     * Selects the current screen's item again, without firing its click.
     */
    fun refresh() {
        // The listener's Int id is widened to the Long identifiers the entries were built with.
        drawer.setSelection(listener.getCurrentItemId().toLong(), false)
        listener.onDrawerChanged(drawer)
    }

    fun isDrawerOpen(): Boolean = drawer.isDrawerOpen

    fun closeDrawer() = drawer.closeDrawer()

    fun toggleDrawer() {
        if (drawer.isDrawerOpen) drawer.closeDrawer() else drawer.openDrawer()
    }

    private fun item(id: Long, name: Int): PrimaryDrawerItem =
        PrimaryDrawerItem().withIdentifier(id).withName(name)
}
