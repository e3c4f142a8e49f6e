/*
 * Holds constant key strings for progress settings and a fragment name string. These cover the
 * progress source and level, a min and max range, mode and count, and the rotate mode, offset and
 * radius trio used by other layer key sets.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class ProgressPrefKeys {

    public static final String FRAGMENT_NAME = "ProgressPrefFragment";

    public final static String PROGRESS_PROGRESS = "progress_progress";
    public final static String PROGRESS_LEVEL = "progress_level";
    public final static String PROGRESS_MIN = "progress_min";
    public final static String PROGRESS_MAX = "progress_max";
    public final static String PROGRESS_MODE = "progress_mode";
    public final static String PROGRESS_COUNT = "progress_count";
    public final static String PROGRESS_ROTATE_MODE = "progress_rotate_mode";
    public final static String PROGRESS_ROTATE_OFFSET = "progress_rotate_offset";
    public final static String PROGRESS_ROTATE_RADIUS = "progress_rotate_radius";

}
