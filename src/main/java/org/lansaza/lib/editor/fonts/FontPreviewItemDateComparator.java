/*
 * Sorts items newest first by comparing the second date to the first; an item with a null date
 * goes after one with a date.
 */
package org.lansaza.lib.editor.fonts;

import java.util.Comparator;

public class FontPreviewItemDateComparator  implements Comparator<FontPreviewItem> {

    @Override
    public int compare(FontPreviewItem o1, FontPreviewItem o2) {
        if (o1.getDate() == null && o2.getDate() == null) {
            return 0;
        } else if (o1.getDate() == null) {
            return 1;
        } else if (o2.getDate() == null) {
            return -1;
        }
        return o2.getDate().compareTo(o1.getDate());
    }
}
