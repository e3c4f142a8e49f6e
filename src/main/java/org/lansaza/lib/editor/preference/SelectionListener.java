package org.lansaza.lib.editor.preference;

/**
 * Told when a row's checkbox selects or deselects it, and when a row is clicked.
 */
public interface SelectionListener {

    void onItemSelectedChanged(BasePreference view, boolean selected);

    void onItemCleared(BasePreference view);
}
