package org.lansaza.lib.icons;

import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;

/**
 * This is a placeholder for the default icon set when none are available. It will return a
 * "unknown" fallback icon for any query.
 */
public class DefaultFontIconSet extends FontIconSet {
    /**
     * Holds the single fallback icon. The parent map stays empty, so size() inherited from
     * FontIconSet reports 0 for this set.
     */
    private final LinkedList<FontIcon> icons2 = new LinkedList<>();

    protected DefaultFontIconSet() {
        super("Default", Typeface.DEFAULT);
        FontIcon fontIcon = new FontIcon();
        fontIcon.setName("unknown");
        fontIcon.setCode((int) '?');
        icons2.add(fontIcon);
    }

    @Override
    public FontIcon getIcon(String iconRefId) {
        return getFirstIcon();
    }

    @Override
    public FontIcon getFirstIcon() {
        return icons2.get(0);
    }

    @Override
    public List<FontIcon> getIcons() {
        return icons2;
    }
}
