package org.lansaza.lib.editor.preference;

import org.lansaza.lib.editor.settings.items.PrefItem;

/**
 * Decides whether a settings row is shown, checked again each time the list is filtered.
 */
public interface VisibilityRule {

    boolean isVisible(PrefItem item);
}
