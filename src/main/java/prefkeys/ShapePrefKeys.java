/*
 * Holds constant key strings for shape settings and a fragment name string. These cover the shape
 * type, width and height, corners and angle, a path with its scale, and the rotate mode, offset
 * and radius trio shared with other layer key sets.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class ShapePrefKeys {

    public static final String FRAGMENT_NAME = "ShapePrefFragment";

    public final static String SHAPE_TYPE = "shape_type";
    public final static String SHAPE_WIDTH = "shape_width";
    public final static String SHAPE_HEIGHT = "shape_height";
    public final static String SHAPE_CORNERS = "shape_corners";
    public final static String SHAPE_ANGLE = "shape_angle";
    public final static String SHAPE_PATH = "shape_path";
    public final static String SHAPE_PATH_SCALE = "shape_path_scale";
    public final static String SHAPE_ROTATE_MODE = "shape_rotate_mode";
    public final static String SHAPE_ROTATE_OFFSET = "shape_rotate_offset";
    public final static String SHAPE_ROTATE_RADIUS = "shape_rotate_radius";

}
