/*
 * Binds a storage-pick prompt from resource IDs held in the entry and forwards button taps to
 * onStartStoragePicker.
 */
package org.lansaza.lib.loader.model

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.lansaza.lib.loader.data.PickStorageEntry
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

class StoragePickCardHolder(card: LoaderCard, private val onStartStoragePicker: () -> Unit) :
    CardViewHolder<LoaderCard>(card) {

    fun bind(value: PickStorageEntry) {
        card.findViewById<TextView>(AppResources.id.storage_pick_title).setText(value.titleResValue)
        card.findViewById<TextView>(AppResources.id.storage_pick_text).setText(value.textResValue)

        card.findViewById<Button>(AppResources.id.storage_pick_button).apply {
            // The button reuses titleResValue, so it shows the same text as the title.
            // setOnClickListener replaces whatever listener an earlier bind set.
            setText(value.titleResValue)
            setOnClickListener { view ->
                onStoragePickClick(view)
            }
        }
    }

    private fun onStoragePickClick(view: View) {
        onStartStoragePicker()
    }

    private val card = card
}
