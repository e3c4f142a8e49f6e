/*
 * Holds constant key strings for bitmap layer settings and a fragment name string. Each value is
 * the lower-case form of its constant name, all sharing the "bitmap_" prefix. The keys cover the
 * image source (svg, bitmap, movie), its size and scaling, rotation, alpha, and an image filter
 * group.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class BitmapPrefKeys {

    public static final String FRAGMENT_NAME = "BitmapPrefFragment";

    public final static String BITMAP_MODE = "bitmap_mode";
    public final static String BITMAP_SVG = "bitmap_svg";
    public final static String BITMAP_BITMAP = "bitmap_bitmap";
    public final static String BITMAP_SCALE_MODE = "bitmap_scale_mode";
    public final static String BITMAP_WIDTH = "bitmap_width";
    public final static String BITMAP_HEIGHT = "bitmap_height";
    public final static String BITMAP_RMODE = "bitmap_rmode";
    public final static String BITMAP_ROTATE = "bitmap_rotate";
    public final static String BITMAP_RRADIUS = "bitmap_rradius";
    public final static String BITMAP_ALPHA = "bitmap_alpha";
    /**
     * The filter, amount, colour, dim and blur keys use the same suffixes as BackgroundPrefKeys
     * and the fx_bitmap_ keys in FxPrefKeys.
     */
    public final static String BITMAP_FILTER = "bitmap_filter";
    public final static String BITMAP_FILTER_AMOUNT = "bitmap_filter_amount";
    public final static String BITMAP_FILTER_COLOR = "bitmap_filter_color";
    public final static String BITMAP_DIM = "bitmap_dim";
    public final static String BITMAP_BLUR = "bitmap_blur";
    public final static String BITMAP_RMBG = "bitmap_rmbg";
    /**
     * Movie mode and movie uri are a separate pair from the still-image keys above.
     */
    public final static String BITMAP_MOVIE_MODE = "bitmap_movie_mode";
    public final static String BITMAP_MOVIE_URI = "bitmap_movie_uri";
}
