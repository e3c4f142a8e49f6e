/*
 * Binds one ModulePresetEntryView in a RecyclerView: bind shows an option and routes its value
 * changes to the listener, while unbind clears the listener and then calls the view's own unbind
 * hook.
 */
package org.lansaza.lib.editor.module.model

import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.editor.module.data.PresetModuleOption
import org.lansaza.lib.editor.views.module.ModulePresetEntryView

class ModuleViewHolder(
    val view: ModulePresetEntryView,
    private val onDataChangedListener: (PresetModuleOption) -> Unit
) : RecyclerView.ViewHolder(view) {

    fun bind(entry: PresetModuleOption) {
        view.setEntry(entry)
        // The listener is set again on every bind because unbind clears it.
        view.setOnValueChangedListener(onDataChangedListener)
    }

    fun unbind() {
        view.setOnValueChangedListener(null)
        view.onUnbind()
    }
}
