/*
 * Holds constant key strings for series styling and a fragment name string. Five values match
 * ProgressStylePrefKeys: style_style, style_size, style_align, style_grow and style_rotate. The
 * others, such as style_tsize, style_tfamily and style_gmode, appear only here.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class SeriesStylePrefKeys {

    public static final String FRAGMENT_NAME = "SeriesStylePrefFragment";

    public final static String STYLE_STYLE = "style_style";
    public final static String STYLE_MODE = "style_mode";
    public final static String STYLE_SIZE = "style_size";
    public final static String STYLE_SPACING = "style_spacing";
    public final static String STYLE_TSIZE = "style_tsize";
    public final static String STYLE_TFAMILY = "style_tfamily";
    public final static String STYLE_ALIGN = "style_align";
    public final static String STYLE_GMODE = "style_gmode";
    public final static String STYLE_GROW = "style_grow";
    public final static String STYLE_ROTATE = "style_rotate";

}
