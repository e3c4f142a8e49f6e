/*
 * Test that accept applies to each PreferenceItem; true lets the item through.
 */
package org.lansaza.lib.editor.preference;

import org.lansaza.lib.editor.settings.items.PreferenceItem;

public interface PreferenceItemFilter {

    boolean accept (PreferenceItem item);

}
