package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Loader preview background: the system wallpaper, or an alpha pattern on light or dark grey.
 */
public enum PreviewBGStyle implements Labeled {
    SYSTEM_BACKGROUND,
    LIGHT_ALPHA_PATTERN,
    DARK_ALPHA_PATTERN
}
