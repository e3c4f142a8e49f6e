/*
 * Holds constant key strings for positioning and a fragment name string. One anchor key is
 * combined with x and y offset keys and four padding keys, one for each side, all prefixed
 * "position_".
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class PositionPrefKeys {

    public static final String FRAGMENT_NAME = "PositionPrefFragment";

    public final static String POSITION_ANCHOR = "position_anchor";
    public final static String POSITION_OFFSET_X = "position_offset_x";
    public final static String POSITION_OFFSET_Y = "position_offset_y";
    public final static String POSITION_PADDING_LEFT = "position_padding_left";
    public final static String POSITION_PADDING_RIGHT = "position_padding_right";
    public final static String POSITION_PADDING_TOP = "position_padding_top";
    public final static String POSITION_PADDING_BOTTOM = "position_padding_bottom";
}
