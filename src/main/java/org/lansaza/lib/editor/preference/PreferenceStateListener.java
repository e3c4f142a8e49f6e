/*
 * Callback set through setStateListener, told of taps on non-read-only rows and of checkbox
 * changes.
 */
package org.lansaza.lib.editor.preference;

public interface PreferenceStateListener {

    void onPreferenceClick(Preference preference);

    void onPreferenceChecked(Preference preference, boolean checked);


}
