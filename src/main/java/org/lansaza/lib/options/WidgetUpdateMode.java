package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * How widgets are updated; DEFAULT is the default (WidgetSettings falls back to it).
 */
public enum WidgetUpdateMode implements Labeled {
    DEFAULT
}
