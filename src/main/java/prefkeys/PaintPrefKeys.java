/*
 * Holds constant key strings for paint settings and a fragment name string. The keys cover mode,
 * style, foreground and background colour, and stroke, all with the "paint_" prefix.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class PaintPrefKeys {

    public static final String FRAGMENT_NAME = "PaintPrefFragment";

    public final static String PAINT_MODE = "paint_mode";
    public final static String PAINT_STYLE = "paint_style";
    public final static String PAINT_COLOR = "paint_color";
    public final static String PAINT_BGCOLOR = "paint_bgcolor";
    public final static String PAINT_STROKE = "paint_stroke";

}
