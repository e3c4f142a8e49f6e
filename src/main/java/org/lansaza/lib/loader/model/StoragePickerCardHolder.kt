package org.lansaza.lib.loader.model

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.lansaza.lib.loader.data.PickStorageEntry
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R as AppResources

class StoragePickerCardHolder(
    private val card: LoaderCard,
    private val onStartStoragePicker: () -> Unit
) : CardViewHolder<LoaderCard>(card) {

    fun bind(value: PickStorageEntry) {
        card.findViewById<TextView>(AppResources.id.storage_pick_title).setText(value.titleResId)
        card.findViewById<TextView>(AppResources.id.storage_pick_text).setText(value.textResId)
        card.findViewById<Button>(AppResources.id.storage_pick_button)!!.apply {
            // The button reuses the title string as its label.
            setText(value.titleResId)
            setOnClickListener { onPickClick(it) }
        }
    }

    private fun onPickClick(v: View) {
        onStartStoragePicker()
    }
}
