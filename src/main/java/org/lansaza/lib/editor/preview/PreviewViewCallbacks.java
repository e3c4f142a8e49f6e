/*
 * Interface through which a preview view passes touch events and update requests to its
 * implementer.
 */
package org.lansaza.lib.editor.preview;

import org.lansaza.lib.render.TouchEvent;

public interface PreviewViewCallbacks {

    boolean onTouch(TouchEvent ev);

    void onUpdateRequested();

}
