/*
 * Callbacks a host such as PreviewFragment receives for preview scrolling, background choice,
 * reset, page selection and option toggles.
 */
package org.lansaza.lib.editor.preview;

import androidx.annotation.NonNull;

public interface PreviewListener {
    void onPreviewScrolled(int x, int y);

    void setPreviewBackground(@NonNull String bgName);

    void onPreviewReset();

    void onPreviewPositionSelected(int x, int y);

    void onOptionChanged(String option, boolean enabled, String packageName);
}
