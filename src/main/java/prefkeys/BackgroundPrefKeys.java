/*
 * Holds constant key strings for background settings and a fragment name string. Every key here
 * starts with "background_" and equals its constant name in lower case. The filter, filter amount,
 * filter colour, dim and blur keys follow the same suffixes as the bitmap and fx key sets.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class BackgroundPrefKeys {

    public static final String FRAGMENT_NAME = "BackgroundPrefFragment";

    public final static String BACKGROUND_TYPE = "background_type";
    public final static String BACKGROUND_COLOR = "background_color";
    public final static String BACKGROUND_BITMAP = "background_bitmap";
    public final static String BACKGROUND_SCROLL = "background_scroll";
    public final static String BACKGROUND_FILTER = "background_filter";
    public final static String BACKGROUND_FILTER_AMOUNT = "background_filter_amount";
    public final static String BACKGROUND_FILTER_COLOR = "background_filter_color";
    public final static String BACKGROUND_DIM = "background_dim";
    public final static String BACKGROUND_BLUR = "background_blur";

}
