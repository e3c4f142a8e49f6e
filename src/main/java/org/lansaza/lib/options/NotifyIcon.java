package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * The small icon of a notification preset: the app's own icon, or a text drawn from the
 * "notify_icon_text" formula in the "notify_icon_font" typeface.
 */
public enum NotifyIcon implements Labeled {
    KUSTOM_ICON(false),
    CUSTOM_TEXT(true);

    private final boolean customText;

    NotifyIcon(boolean customText) {
        this.customText = customText;
    }

    /**
     * Whether the icon text comes from the preset's formula.
     */
    public boolean getHasCustomExpression() {
        return customText;
    }

    /**
     * Whether the icon text is drawn in the preset's font.
     */
    public boolean getHasCustomTypeface() {
        return customText;
    }

    /**
     * The icon text when the preset gives none: the app icon draws no text.
     */
    public String getDefaultText() {
        return "";
    }

    public android.graphics.Typeface getDefaultTypeface(Context context) {
        return android.graphics.Typeface.DEFAULT_BOLD;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
