package org.lansaza.lib.navigation;

/**
 * Interface per i callback della navigazione
 */
public interface NavigationCallbacks {

    NavigationItem[] getNavigationItems();

    /**
     * Return true to have the drawer close after handling the item.
     */
    boolean handleNavigationItem(NavigationItem item);
}
