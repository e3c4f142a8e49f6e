/*
 * Holds constant key strings for layer effects and a fragment name string. Every key starts with
 * "fx_" and equals its constant name in lower case. The keys fall into groups: shadow, gradient,
 * bitmap filter, mask and glass.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class FxPrefKeys {

    public static final String FRAGMENT_NAME = "FxPrefFragment";

    /**
     * FX_SHADOW heads the shadow group. Blur, distance, direction and colour extend it.
     */
    public final static String FX_SHADOW = "fx_shadow";
    public final static String FX_SHADOW_BLUR = "fx_shadow_blur";
    public final static String FX_SHADOW_DISTANCE = "fx_shadow_distance";
    public final static String FX_SHADOW_DIRECTION = "fx_shadow_direction";
    public final static String FX_SHADOW_COLOR = "fx_shadow_color";
    /**
     * FX_GRADIENT heads the gradient group. It has plain offset, x and y offset variants, and its
     * own bitmap, bitmap mode and bitmap width keys.
     */
    public final static String FX_GRADIENT = "fx_gradient";
    public final static String FX_GRADIENT_COLOR = "fx_gradient_color";
    public final static String FX_GRADIENT_WIDTH = "fx_gradient_width";
    public final static String FX_GRADIENT_OFFSET = "fx_gradient_offset";
    public final static String FX_GRADIENT_OFFSET_X = "fx_gradient_offset_x";
    public final static String FX_GRADIENT_OFFSET_Y = "fx_gradient_offset_y";
    public final static String FX_GRADIENT_BITMAP = "fx_gradient_bitmap";
    public final static String FX_GRADIENT_BITMAP_MODE = "fx_gradient_bitmap_mode";
    public final static String FX_GRADIENT_BITMAP_WIDTH = "fx_gradient_bitmap_width";
    /**
     * These use the same filter, amount, colour, blur and dim suffixes as the background and
     * bitmap key sets, under the fx_bitmap_ stem.
     */
    public final static String FX_BITMAP_FILTER = "fx_bitmap_filter";
    public final static String FX_BITMAP_FILTER_AMOUNT = "fx_bitmap_filter_amount";
    public final static String FX_BITMAP_FILTER_COLOR = "fx_bitmap_filter_color";
    public final static String FX_BITMAP_BLUR = "fx_bitmap_blur";
    public final static String FX_BITMAP_DIM = "fx_bitmap_dim";
    public final static String FX_MASK = "fx_mask";
    /**
     * The glass keys hold refraction, specular and tint as separate settings.
     */
    public final static String FX_GLASS_REFRACTION = "fx_glass_refraction";
    public final static String FX_GLASS_SPECULAR = "fx_glass_specular";
    public final static String FX_GLASS_TINT = "fx_glass_tint";

}
