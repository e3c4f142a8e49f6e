/*
 * Callback that PreviewViewOld invokes when the previewed screen changes.
 */
package org.lansaza.lib.editor.preview;

public interface PreviewViewOld$OnScreenChangedListener {
        public void onScreenChanged();
    }
