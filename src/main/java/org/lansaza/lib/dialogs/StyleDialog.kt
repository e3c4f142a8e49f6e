/*
 * Shows a single-choice dialog of every constant in the given value's enum, with the current value
 * pre-checked. Each constant is labelled through Labeled when it implements it and by its name
 * otherwise. A tap reports the chosen constant's name and then closes the dialog.
 */
package org.lansaza.lib.dialogs

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import org.lansaza.lib.serialization.Labeled

/**
 * Single choice among the constants of [value]'s enum; [onPicked] gets the picked constant's name.
 */
object StyleDialog {

    fun <T : Enum<T>> show(context: Context, @StringRes title: Int, value: T, onPicked: (String) -> Unit) {
        val options = value.declaringJavaClass.enumConstants!!
        val labels = options.map { (it as? Labeled)?.label(context) ?: it.name }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(labels, options.indexOf(value)) { dialog, which ->
                onPicked(options[which].name)
                dialog.dismiss()
            }
            .show()
    }
}
