package org.lansaza.lib.editor.preference;

/**
 * Callback that receives a preference's updated value as a plain Object.
 */
public interface PreferenceValueListener {

    public void onValueUpdated(Object value);
}
