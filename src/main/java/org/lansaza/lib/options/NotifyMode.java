package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * When the app shows its service notification: AUTO when the system needs it, ALWAYS, or never.
 */
public enum NotifyMode implements Labeled {
    AUTO,
    ALWAYS,
    DISABLED
}
