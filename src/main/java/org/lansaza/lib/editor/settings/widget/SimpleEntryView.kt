/*
 * Shows the entry's display value, read as a color, on the value button. The button text is set to
 * a color that stays readable on that background.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import org.lansaza.app.res.R
import org.lansaza.lib.editor.settings.data.PresetSettingEntry
import org.lansaza.lib.extensions.getThemeColor
import org.lansaza.lib.extensions.parseColor
import org.lansaza.lib.extensions.readableTextColor

/**
 * Entry view that shows the value as a color, with a readable text color on top
 */
class SimpleEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseEntryView(context, attrs, defStyleAttr) {

    override fun bindEntry(entry: PresetSettingEntry) {
        super.bindEntry(entry)
        // The color is parsed once here and used both for the tint and for choosing the text
        // color.
        val valueAsColor = "${entry.getDisplayValue()}".parseColor()
        val settingsEntryValue = findViewById<MaterialButton>(R.id.settings_entry_value)
        settingsEntryValue.backgroundTintList = ColorStateList.valueOf(valueAsColor)
        // readableTextColor picks between the theme's primary and inverse primary text colors for
        // the parsed background color.
        settingsEntryValue.setTextColor(
            valueAsColor.readableTextColor(
                context.getThemeColor(android.R.attr.textColorPrimary),
                context.getThemeColor(android.R.attr.textColorPrimaryInverse)
            )
        )
    }

    override fun getLayoutId(): Int = R.layout.k_preset_editor_entry_simple
}
