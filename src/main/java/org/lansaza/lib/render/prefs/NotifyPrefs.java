/*
 * Declares an empty public class that has no fields or methods.
 */
package org.lansaza.lib.render.prefs;

public class NotifyPrefs {
}
