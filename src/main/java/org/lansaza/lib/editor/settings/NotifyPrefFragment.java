/*
 * Lists the notification options of the "notify_" keys: style, icon, icon padding, icon text, font
 * and line spacing. The last three items are shown or hidden by what the chosen notify_icon value
 * reports. Each visibility check reads the current notify_icon preference when it is evaluated, so
 * the list can follow changes to that choice. Every item is built with setClickable(false), and
 * every item except the font check is also built with setValueVisible(false).
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.CheckItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.TextPrefItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.NotifyIcon;
import org.lansaza.lib.options.NotifyStyle;

/*
 * Fragment that allows users to edit notification options
 */
public class NotifyPrefFragment extends StaticRListPrefFragment {

    @Override
    @Nullable
    public String getKeyFilter() {
        // Only "notify_" keys belong to this fragment.
        return "notify_";
    }

    @Override
    protected List<PrefItem> createItems() {

        ArrayList<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "notify_style")
                .setSummaryResource(R.string.editor_settings_notification_style)
                .setIcon(CommunityMaterial.Icon.cmd_page_layout_body)
                .setClickable(false)
                .setValueVisible(false)
                .setEnumClass(NotifyStyle.class))
        ;

        items.add(new EnumListItem(this, "notify_icon")
                .setSummaryResource(R.string.editor_settings_notification_icon)
                .setIcon(CommunityMaterial.Icon.cmd_image_multiple)
                .setClickable(false)
                .setValueVisible(false)
                .setEnumClass(NotifyIcon.class))
        ;

        items.add(new NumberItem(this, "notify_icon_pad")
                .setSummaryResource(R.string.editor_settings_notification_pad)
                .setIcon(CommunityMaterial.Icon.cmd_resize_bottom_right)
                .setClickable(false)
                .setValueVisible(false))
        ;

        // The text field is shown only when the chosen icon reports a custom expression.
        items.add(new TextPrefItem(this, "notify_icon_text")
                .setSummaryResource(R.string.editor_settings_notification_text)
                .setIcon(CommunityMaterial.Icon.cmd_format_text)
                .setClickable(false)
                .setValueVisible(false)
                .setVisibleIf((item) -> isTextVisible(item)))
        ;

        // The font and line spacing items use the same test, so they are shown or hidden together.
        items.add(new CheckItem(this, "notify_icon_font")
                .setSummaryResource(R.string.editor_settings_notification_font)
                .setIcon(CommunityMaterial.Icon.cmd_format_font)
                .setClickable(false)
                .setVisibleIf((item) -> isFontVisible(item)))
        ;

        items.add(new NumberItem(this, "notify_icon_line_spacing")
                .setSummaryResource(R.string.editor_settings_notification_line_space)
                .setIcon(CommunityMaterial.Icon.cmd_format_align_justify)
                .setClickable(false)
                .setValueVisible(false)
                .setVisibleIf((item) -> isLineSpacingVisible(item)))
        ;

        return items;
    }

    private boolean isTextVisible(PrefItem item) {
        // Reads the NotifyIcon value stored under notify_icon and returns its custom-expression
        // flag.
        return getEnumPref(
                NotifyIcon.class, "notify_icon").getHasCustomExpression();
    }

    private boolean isFontVisible(PrefItem item) {
        // True when the chosen icon reports a custom typeface.
        return getEnumPref(NotifyIcon.class,
                "notify_icon").getHasCustomTypeface();
    }

    private boolean isLineSpacingVisible(PrefItem item) {
        // This is the same test as isFontVisible, so line spacing is shown exactly when the font
        // item is shown.
        return getEnumPref(NotifyIcon.class,
                "notify_icon").getHasCustomTypeface();
    }

}
