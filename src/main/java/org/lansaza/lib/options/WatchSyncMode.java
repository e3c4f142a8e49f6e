package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Whether a kind of data (globals, content) is synced to the paired watches. DISABLED is the
 * default for an unset or unknown value.
 */
public enum WatchSyncMode implements Labeled {
    DISABLED,
    ENABLED
}
