/*
 * Holds constant key strings for progress styling and a fragment name string. Its style, size,
 * align, grow and rotate values are the same strings as in SeriesStylePrefKeys, so the two sets
 * share those names.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class ProgressStylePrefKeys {

    public static final String FRAGMENT_NAME = "ProgressStylePrefFragment";

    public final static String STYLE_STYLE = "style_style";
    public final static String STYLE_SIZE = "style_size";
    public final static String STYLE_SHAPE = "style_shape";
    public final static String STYLE_WIDTH = "style_width";
    public final static String STYLE_HEIGHT = "style_height";
    public final static String STYLE_GROW = "style_grow";
    public final static String STYLE_ALIGN = "style_align";
    public final static String STYLE_ROTATE = "style_rotate";

}
