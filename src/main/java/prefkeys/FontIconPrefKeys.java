/*
 * Holds constant key strings for font icon settings and a fragment name string. The rotate mode,
 * offset and radius trio repeats the pattern used by the text, shape, progress and series key
 * sets, each with its own prefix.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class FontIconPrefKeys {

    public static final String FRAGMENT_NAME = "FontIconPrefFragment";

    public final static String ICON_SIZE = "icon_size";
    public final static String ICON_SET = "icon_set";
    public final static String ICON_ICON = "icon_icon";
    public final static String ICON_COLOR_MODE = "icon_color_mode";
    public final static String ICON_ROTATE_MODE = "icon_rotate_mode";
    public final static String ICON_ROTATE_OFFSET = "icon_rotate_offset";
    public final static String ICON_ROTATE_RADIUS = "icon_rotate_radius";

}
