package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * When changed globals are kept with the preset.
 */
public enum GlobalPersistenceMode implements Labeled {
    NEVER,
    IF_CHANGED,
    ALWAYS
}
