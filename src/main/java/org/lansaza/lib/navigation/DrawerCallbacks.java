/*
 * Receives the navigation item chosen when a drawer row is clicked.
 */
package org.lansaza.lib.navigation;

public interface DrawerCallbacks {
    void onItemSelected(NavigationItem item);
}
