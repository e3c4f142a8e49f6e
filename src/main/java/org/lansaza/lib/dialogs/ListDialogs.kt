/*
 * Shows list dialogs for picking values. One lists an enum's values by label and reports the
 * chosen value's string id. The other shows string entries backed by parallel values, in single or
 * multi-select mode, and reports the chosen values as an array. Its negative button reports an
 * empty array.
 */
package org.lansaza.lib.dialogs

import android.content.Context
import androidx.annotation.StringRes
import resources.R as AppResources
import org.lansaza.lib.extensions.createListDialogBuilder
import org.lansaza.lib.serialization.enumValues
import org.lansaza.lib.serialization.getLabel

object ListDialogs {

    fun showSingleChoice(
        context: Context,
        @StringRes titleRes: Int? = null,
        title: String = "",
        enum: Enum<*>,
        callback: (String) -> Unit
    ) {
        // Labels are shown to the user, while ids (each value's toString) are what the callback
        // receives; both lists share the same order.
        val values = enum.enumValues(false)
        val items = values.map { it.getLabel(context) }
        val ids = values.map { it.toString() }

        with(context.createListDialogBuilder()) {
            // A title resource takes precedence over the plain title string.
            setTitle(titleRes?.let { context.getString(it) } ?: title)
            // The current enum's position is preselected; if its string is not in ids, indexOf
            // gives -1 and nothing is checked.
            setSingleChoiceItems(items.toTypedArray(), ids.indexOf(enum.toString())) { di, idx ->
                callback(ids[idx])
                di.dismiss()
            }
            show()
        }
    }

    fun showMultiChoice(
        context: Context,
        @StringRes title: Int?,
        selected: Array<out CharSequence> = arrayOf(),
        entries: List<String>,
        values: List<String>,
        callback: (Array<String>) -> Unit,
        @StringRes negativeRes: Int? = null,
        multiSelect: Boolean = false
    ) {
        // Entries and values are matched by index. With values [a, b, c] and selected [b], the
        // initial checks are [false, true, false].
        val selectItems = values.map { selected.contains(it) }.toBooleanArray()
        with(context.createListDialogBuilder()) {
            setTitle(title?.let { context.getString(it) } ?: "")
            if (multiSelect) {
                // Toggles update selectItems in place, and nothing is reported until OK is
                // pressed.
                setMultiChoiceItems(entries.toTypedArray(), selectItems) { _, idx, isChecked ->
                    selectItems[idx] = isChecked
                }
                setPositiveButton(android.R.string.ok) { di, _ ->
                    callback(values.filterIndexed { i, _ -> selectItems[i] }.toTypedArray())
                    di.dismiss()
                }
            } else {
                setSingleChoiceItems(
                    entries.toTypedArray(),
                    selected.firstOrNull()?.let { value -> values.indexOf(value) } ?: -1
                ) { di, idx ->
                    callback(arrayOf(values[idx]))
                    di.dismiss()
                }
            }

            // Pressing the negative button reports an empty array, which lets callers treat it as
            // clearing the choice.
            setNegativeButton(negativeRes ?: AppResources.string.action_none) { _, _ ->
                callback(arrayOf())
            }
            show()
        }
    }

}
