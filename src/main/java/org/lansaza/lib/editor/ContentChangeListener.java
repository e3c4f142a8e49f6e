/*
 * Single-method callback that ContentUpdateReceiver invokes when storage or package content
 * changes.
 */
package org.lansaza.lib.editor;

public interface ContentChangeListener {
    void onContentChanged();
}
