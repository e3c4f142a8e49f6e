/*
 * Holds only a fragment name string for flows and defines no setting keys.
 */
package prefkeys;

public class FlowPrefKeys {

    public static final String FRAGMENT_NAME = "FlowRListPrefFragment";

}
