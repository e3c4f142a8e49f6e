package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * How a widget's size is taken; LOCK is the default (WidgetSettings falls back to it).
 */
public enum WidgetSizeMode implements Labeled {
    LOCK
}
