/*
 * Single callback that EditorReceiver invokes when storage or installed packages change.
 */
package org.lansaza.lib.editor;

public interface EditorReceiverCallbacks {
    void onContentChanged();
}
