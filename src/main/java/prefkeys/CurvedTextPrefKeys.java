/*
 * Holds constant key strings for curved text settings and a fragment name string. Several values
 * are the same strings as in TextPrefKeys: text_expression, text_family, text_size, text_width,
 * text_filter and the three text_rotate_ keys. A stored field named by one of these keys therefore
 * matches in both sets.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class CurvedTextPrefKeys {

    public static final String FRAGMENT_NAME = "CurvedTextPrefFragment";

    public final static String TEXT_EXPRESSION = "text_expression";
    /**
     * This key appears only here, as do text_mode, text_spacing, text_angle, text_skew and
     * text_ratio.
     */
    public final static String TEXT_EXPRESSION_INVALIDATE = "text_expression_invalidate";
    public final static String TEXT_FAMILY = "text_family";
    public final static String TEXT_SIZE = "text_size";
    public final static String TEXT_MODE = "text_mode";
    public final static String TEXT_WIDTH = "text_width";
    public final static String TEXT_SPACING = "text_spacing";
    public final static String TEXT_ANGLE = "text_angle";
    public final static String TEXT_FILTER = "text_filter";
    public final static String TEXT_ROTATE_MODE = "text_rotate_mode";
    public final static String TEXT_ROTATE_OFFSET = "text_rotate_offset";
    public final static String TEXT_ROTATE_RADIUS = "text_rotate_radius";
    public final static String TEXT_SKEW = "text_skew";
    public final static String TEXT_RATIO = "text_ratio";

}
