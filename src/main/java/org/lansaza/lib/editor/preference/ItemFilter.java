package org.lansaza.lib.editor.preference;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.settings.items.PrefItem;

/**
 * Defines a preference item filtering
 */
public interface ItemFilter {

    /**
     * Notify if a item should be accepted or not
     * @param item the item to be accepted or not
     * @return if the given item will be kept or removed from list
     */
    boolean accept(@NonNull PrefItem item);

}
