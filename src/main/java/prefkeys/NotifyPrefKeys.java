/*
 * Holds constant key strings for notification settings and a fragment name string. Style and icon
 * are the base keys. The icon font, text, padding and line spacing keys refine the icon.
 */
package prefkeys;

/**
 * PREF_KEYS, not IDs
 */
public class NotifyPrefKeys {

    public static final String FRAGMENT_NAME = "NotifyPrefFragment";

    public final static String NOTIFY_STYLE = "notify_style";
    public final static String NOTIFY_ICON = "notify_icon";
    public final static String NOTIFY_ICON_FONT = "notify_icon_font";
    public final static String NOTIFY_ICON_TEXT = "notify_icon_text";
    public final static String NOTIFY_ICON_PAD = "notify_icon_pad";
    public final static String NOTIFY_ICON_LINE_SPACING = "notify_icon_line_spacing";

}
