/*
 * Adapts the shared entry layout for plain value rows. After the base binding, it hides the drag
 * handle and description, clears the card background and tints the value button with the entry's
 * display value read as a color. The subclasses here that override bindEntry call this one first
 * and then restyle the value button.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.lansaza.app.res.R
import org.lansaza.lib.editor.settings.data.PresetSettingEntry
import org.lansaza.lib.extensions.parseColor

/**
 * Base layout for entry views.
 * Hides drag handle and description and tints the value button with the entry value
 */
abstract class BaseEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : EntryView(context, attrs, defStyleAttr) {

    override fun bindEntry(entry: PresetSettingEntry) {
        // Runs the EntryView binding first, so the visibility and color changes below override
        // whatever it sets.
        super.bindEntry(entry)

        findViewById<MaterialButton>(R.id.settings_entry_drag).visibility = View.GONE
        findViewById<TextView>(R.id.settings_entry_description).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.settings_entry_background).setCardBackgroundColor(0)
        val settingsEntryValue = findViewById<MaterialButton>(R.id.settings_entry_value)
        settingsEntryValue.backgroundTintList =
            ColorStateList.valueOf("${entry.getDisplayValue()}".parseColor())
    }

}
