/*
 * Binds module item rows using the item layout and a fixed spacing. If the entry is a module item
 * whose class is LayerModule or a subclass, it shows the expand button and uses the surface color.
 * Any other module item hides the button and uses the card color. It extends EntryView directly,
 * so none of BaseEntryView's hiding or tinting applies.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.lansaza.app.res.R
import org.lansaza.lib.editor.settings.data.PresetSettingEntry
import org.lansaza.lib.editor.settings.data.PresetSettingModuleItemEntry
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.getThemeColor
import org.lansaza.lib.render.LayerModule

/**
 * Module item entry view, when the item is a layer it uses the surface color
 * and shows the expand button
 */
class LayerEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : EntryView(context, attrs, defStyleAttr) {

    /**
     * 8 dp is converted to pixels once, at construction, and returned by getItemSpacing.
     */
    private val itemSpacing = 8.dpToPx().toInt()

    override fun bindEntry(entry: PresetSettingEntry) {
        super.bindEntry(entry)
        (entry as? PresetSettingModuleItemEntry)?.let {
            val isLayerEntry = LayerModule::class.java.isAssignableFrom(it.getModuleClass())
            findViewById<MaterialButton>(R.id.settings_entry_item_expand).visibility =
                if (isLayerEntry) View.VISIBLE else View.GONE
            findViewById<MaterialCardView>(R.id.settings_entry_background).setCardBackgroundColor(
                if (isLayerEntry) context.getThemeColor(R.attr.kColorSurface)
                else context.getThemeColor(R.attr.kColorCard)
            )
        }

    }

    override fun getLayoutId(): Int = R.layout.k_preset_editor_entry_item

    override fun getItemSpacing(): Int = itemSpacing

}
