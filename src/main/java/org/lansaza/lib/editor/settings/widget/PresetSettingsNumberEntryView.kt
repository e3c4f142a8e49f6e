/*
 * Shows a numeric setting as a slider and passes each slider value to onNumberChanged.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet
import org.lansaza.app.res.R
import org.lansaza.lib.widget.ElasticSliderView

/**
 * Entry view that displays a slider to edit a numeric value
 */
class PresetSettingsNumberEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseEntryView(context, attrs, defStyleAttr) {

    /**
     * This runs after the EntryView constructor, so the number layout must already contain the
     * slider by then. The listener's second argument is ignored.
     */
    init {
        findViewById<ElasticSliderView>(R.id.settings_entry_number_slider)
            .setOnValueChangeListener { i, _ -> onNumberChanged(i) }
    }

    override fun getLayoutId(): Int = R.layout.k_preset_editor_entry_number


}
