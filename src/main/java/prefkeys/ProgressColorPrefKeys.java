/*
 * Holds constant key strings for progress colours and a fragment name string. Besides the colour
 * mode, it has five colour keys that share the "color_" prefix.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class ProgressColorPrefKeys {

    public static final String FRAGMENT_NAME = "ProgressColorPrefFragment";

    public final static String COLOR_COLOR = "color_color";
    public final static String COLOR_FGCOLOR = "color_fgcolor";
    public final static String COLOR_BGCOLOR = "color_bgcolor";
    public final static String COLOR_TCOLOR = "color_tcolor";
    public final static String COLOR_MCOLOR = "color_mcolor";
    public final static String COLOR_MODE = "color_mode";

}
