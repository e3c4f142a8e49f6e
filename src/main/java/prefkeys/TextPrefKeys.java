/*
 * Holds constant key strings for text settings and a fragment name string. Many values are the
 * same strings as in CurvedTextPrefKeys. Only text_size_type, text_height, text_lines and
 * text_align appear here alone.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class TextPrefKeys {

    public static final String FRAGMENT_NAME = "TextPrefFragment";

    public final static String TEXT_EXPRESSION = "text_expression";
    public final static String TEXT_FAMILY = "text_family";
    /**
     * This is a separate key from TEXT_SIZE, so a size type and a size value are stored under
     * different names.
     */
    public final static String TEXT_SIZE_TYPE = "text_size_type";
    public final static String TEXT_SIZE = "text_size";
    public final static String TEXT_WIDTH = "text_width";
    public final static String TEXT_HEIGHT = "text_height";
    public final static String TEXT_LINES = "text_lines";
    public final static String TEXT_ALIGN = "text_align";
    public final static String TEXT_FILTER = "text_filter";
    public final static String TEXT_ROTATE_MODE = "text_rotate_mode";
    public final static String TEXT_ROTATE_OFFSET = "text_rotate_offset";
    public final static String TEXT_ROTATE_RADIUS = "text_rotate_radius";

}
