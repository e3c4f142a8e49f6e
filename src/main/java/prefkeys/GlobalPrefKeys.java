/*
 * Holds a fragment name string and a single list key, globals_list.
 */
package prefkeys;

public class GlobalPrefKeys {

    public static final String FRAGMENT_NAME = "GlobalRListPrefFragment";
    public static final String GLOBALS_LIST = "globals_list";


}
