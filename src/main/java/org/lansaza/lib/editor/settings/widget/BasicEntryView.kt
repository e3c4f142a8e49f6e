/*
 * Uses the simple entry layout and keeps BaseEntryView's binding unchanged, so the value button is
 * tinted with the entry's value as a color.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet
import org.lansaza.app.res.R

/**
 * Basic entry view using the simple entry layout
 */
class BasicEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseEntryView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int = R.layout.k_preset_editor_entry_simple

}
