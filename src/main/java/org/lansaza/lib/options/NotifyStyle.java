package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * How a notification preset is shown: FULL_NORMAL draws it as the notification's full content.
 */
public enum NotifyStyle implements Labeled {
    FULL_NORMAL(true, 64);

    private final boolean customView;
    private final int heightDp;

    NotifyStyle(boolean customView, int heightDp) {
        this.customView = customView;
        this.heightDp = heightDp;
    }

    /**
     * Whether the preset is the notification's content view (else only its large icon).
     */
    public boolean hasCustomView() {
        return customView;
    }

    public int getWidth(int screenWidth) {
        return screenWidth;
    }

    /**
     * The height in pixels: the standard custom content height.
     */
    public int getHeight() {
        return Math.round(heightDp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
