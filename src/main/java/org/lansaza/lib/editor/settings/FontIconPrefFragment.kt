/*
 * Builds the settings rows for a font icon layer: icon set, icon text, size, paint mode and the
 * three rotation rows added by addRotateItems. The paint mode row is shown only while the stored
 * "icon_icon" value holds a colourable SVG, a check made by isIconMatching. Every row reads and
 * writes its own preference key.
 */
package org.lansaza.lib.editor.settings

import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.lib.R
import org.lansaza.lib.content.model.SvgIcon
import org.lansaza.lib.editor.settings.items.PrefItem
import org.lansaza.lib.editor.settings.items.EnumListItem
import org.lansaza.lib.editor.settings.items.NumberItem
import org.lansaza.lib.editor.settings.items.PlainItem
import org.lansaza.lib.editor.settings.items.StringItem
import org.lansaza.lib.extensions.decode
import org.lansaza.lib.options.IconColorMode

/**
 * Settings for a font icon layer. Every key uses the "icon_" prefix returned by getKeyFilter.
 */
class FontIconPrefFragment : StaticRListPrefFragment() {

    override fun createItems(): List<PrefItem<*, *>> {
        return buildList {
            add(
                PlainItem(this@FontIconPrefFragment, "icon_set")
                    .setTitle(R.string.editor_settings_fonticon_set)
                    .setIcon(CommunityMaterial.Icon.cmd_archive)
            )
            add(
                StringItem(this@FontIconPrefFragment, "icon_icon")
                    .setTitle(R.string.editor_settings_fonticon_icon)
                    .setSingleLine()
                    .setIcon(CommunityMaterial.Icon.cmd_font_awesome)
                    .setValue("icon_set")
            )
            // Sizes run from 1 to 10000 with a step of 20.
            add(
                NumberItem(this@FontIconPrefFragment, "icon_size")
                    .setTitle(R.string.editor_settings_fonticon_size)
                    .setIcon(CommunityMaterial.Icon.cmd_ruler)
                    .setMinValue(1)
                    .setMaxValue(10000)
                    .setStep(20)
            )
            add(
                EnumListItem(this@FontIconPrefFragment, "icon_color_mode")
                    .setTitle(R.string.editor_settings_paint_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_format_color_fill)
                    .setEnumClass(IconColorMode::class.java)
                    .setVisibleIf {
                        // The item passed to the predicate is not used; only the stored icon
                        // string decides visibility.
                        isIconMatching(this@FontIconPrefFragment, it)
                    })
            addRotateItems(
                this,
                "icon_rotate_mode",
                "icon_rotate_offset",
                "icon_rotate_radius"
            )
        }
    }

    /**
     * The value must start with "#". The text between the first and second "#" is decoded and
     * checked for colourable SVG paths (the section's rule). For example, "#abc#x" checks "abc". A missing value or
     * a value without a leading "#" gives false.
     */
    private fun isIconMatching(fragment: FontIconPrefFragment, it: PrefItem<*, *>): Boolean {
        // Because the value starts with "#", split puts an empty string at index 0, so index 1 is
        // the text right after the first "#".
        return (
            fragment.getStringPref("icon_icon")
                ?.takeIf { it.startsWith("#") }
                ?.split("#")
                ?.get(1)
                ?.decode()
                ?.takeIf { SvgIcon.isColorable(it) } != null
            )
    }

    /**
     * Every key used above, including the rotation keys, starts with this prefix.
     */
    override fun getKeyFilter(): String {
        return "icon_"
    }

}
