package org.lansaza.lib.navigation

import com.mikepenz.materialdrawer.Drawer

interface AppDrawerCallbacks {
    /**
     * Returns the current selected item.
     */
    val selectedId: Int

    /**
     * Receives the ID constant of the clicked item.
     */
    fun onItemSelected(id: Int)

    /**
     * Called on every rebuild, after the category items.
     */
    fun onDrawerReady(drawer: Drawer)
}
