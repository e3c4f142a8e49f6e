package drawer

import com.mikepenz.materialdrawer.Drawer

/**
 * Callbacks of the navigation drawer built by [ToolbarHelper].
 */
interface DrawerListener {

    fun onDrawerItemClicked(id: Int)

    fun onDrawerOpened()

    fun onDrawerClosed()

    fun onDrawerCreated(drawer: Drawer)

    fun onDrawerChanged(drawer: Drawer)

    /**
     * Id of the drawer item of the screen shown, 0 for none.
     */
    fun getCurrentItemId(): Int
}
