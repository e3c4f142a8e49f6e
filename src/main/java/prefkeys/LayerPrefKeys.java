/*
 * Holds constant key strings for layer configuration and two fragment name strings. Every setting
 * key starts with "config_" and equals its constant name in lower case. The keys cover visibility,
 * stacking, margin, rotation, scale, location, time zone, an effect group, alpha, a filter group
 * and tiling.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class LayerPrefKeys {

    public static final String FRAGMENT_NAME = "LayerPrefFragment";
    /**
     * This is a second fragment name, separate from FRAGMENT_NAME, for shortcut lists.
     */
    public static final String SHORTCUT_FRAGMENT_NAME = "ShortcutListPrefFragment";

    public static final String CONFIG_VISIBLE = "config_visible";
    public static final String CONFIG_STACKING = "config_stacking";
    public static final String CONFIG_MARGIN = "config_margin";
    /**
     * This is the same rotate mode, offset and radius trio found in the text, shape and progress
     * key sets, here under the config_ prefix.
     */
    public static final String CONFIG_ROTATE_MODE = "config_rotate_mode";
    public static final String CONFIG_ROTATE_OFFSET = "config_rotate_offset";
    public static final String CONFIG_ROTATE_RADIUS = "config_rotate_radius";
    public static final String CONFIG_SCALE_VALUE = "config_scale_value";
    public static final String CONFIG_LOCATION = "config_location";
    public static final String CONFIG_TZ = "config_tz";
    /**
     * CONFIG_FX heads its group: foreground and background colour, radius, angle, distance, and
     * shader intensity with two shader params.
     */
    public static final String CONFIG_FX = "config_fx";
    public static final String CONFIG_FX_FCOLOR = "config_fx_fcolor";
    public static final String CONFIG_FX_BCOLOR = "config_fx_bcolor";
    public static final String CONFIG_FX_RADIUS = "config_fx_radius";
    public static final String CONFIG_FX_ANGLE = "config_fx_angle";
    public static final String CONFIG_FX_DIST = "config_fx_dist";
    public static final String CONFIG_FX_SHADER_INTENSITY = "config_fx_shader_intensity";
    public static final String CONFIG_FX_SHADER_PARAM = "config_fx_shader_param";
    public static final String CONFIG_FX_SHADER_PARAM2 = "config_fx_shader_param2";
    public static final String CONFIG_ALPHA = "config_alpha";
    /**
     * The filter, amount and colour trio follows the same suffixes as the other filter groups.
     */
    public static final String CONFIG_FILTER = "config_filter";
    public static final String CONFIG_FILTER_AMOUNT = "config_filter_amount";
    public static final String CONFIG_FILTER_COLOR = "config_filter_color";
    public static final String CONFIG_TILING = "config_tiling";
}
