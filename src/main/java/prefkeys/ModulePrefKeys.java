/*
 * Holds a fragment name string and a single list key, viewgroup_items.
 */
package prefkeys;

public class ModulePrefKeys {

    public static final String FRAGMENT_NAME = "ModuleRListPrefFragment";

    public static final String VIEWGROUP_ITEMS = "viewgroup_items";

}
