/*
 * Callbacks for preview option toggles, refresh requests, position, background and scroll changes.
 */
package org.lansaza.lib.editor.preview;

public interface PreviewOptionsCallbacks {
    void onOptionToggled(String id, boolean isOn, String title);

    void onRefreshRequested();

    void onPositionChanged(int count, int current);

    void onBackgroundChanged(String bg);

    void onPreviewScrolled(int moduleIndex, int globalIndex);
}
