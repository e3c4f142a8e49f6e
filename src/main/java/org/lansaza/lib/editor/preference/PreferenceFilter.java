package org.lansaza.lib.editor.preference;

/**
 * Declares a no-argument yes-or-no check that implementers answer through match.
 */
public interface PreferenceFilter {
    boolean match();
}
