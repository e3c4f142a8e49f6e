/*
 * Holds constant key strings for series settings and a fragment name string. These cover the
 * series source, formula, current item, count, filter, and the rotate mode, offset and radius trio
 * used by other layer key sets.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class SeriesPrefKeys {

    public static final String FRAGMENT_NAME = "SeriesPrefFragment";

    public final static String SERIES_SERIES = "series_series";
    public final static String SERIES_FORMULA = "series_formula";
    public final static String SERIES_CURRENT = "series_current";
    public final static String SERIES_COUNT = "series_count";
    public final static String SERIES_FILTER = "series_filter";
    public final static String SERIES_ROTATE_MODE = "series_rotate_mode";
    public final static String SERIES_ROTATE_OFFSET = "series_rotate_offset";
    public final static String SERIES_ROTATE_RADIUS = "series_rotate_radius";

}
