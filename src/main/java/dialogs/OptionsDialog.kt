/*
 * Shows the loader's options as a plain list dialog and hands the menu id of the picked row to the
 * listener. Two parallel lists, ids and labels, are filled in step, so the index of any row maps
 * straight to its id.
 */
package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.lansaza.app.loader.R
import org.lansaza.lib.options.PreviewBGStyle

/**
 * The loader's overflow options. An option passed as null does not apply and is left out;
 * [listener] gets the picked option's menu id.
 */
class OptionsDialog(
    private val context: Context,
    private val showEditor: Boolean?,
    private val previewBGStyle: PreviewBGStyle?,
    private val showCompactView: Boolean?,
    private val listener: (Int) -> Boolean,
) {

    fun show() {
        // Settings and support always take rows 0 and 1. The optional rows follow in the order of
        // the checks below.
        val ids = mutableListOf(R.id.action_settings, R.id.action_support)
        val labels = mutableListOf(context.getString(R.string.action_settings), context.getString(R.string.action_support))
        if (showCompactView != null) {
            ids += R.id.action_compact_view
            labels += context.getString(R.string.action_compact_view)
        }
        if (previewBGStyle != null) {
            ids += R.id.action_preview_background
            labels += context.getString(R.string.dialog_widget_bg)
        }
        if (showEditor != null) {
            ids += R.id.action_hide_show_discover
            labels += context.getString(R.string.action_hide_show_discover)
        }
        // which is the tapped row's index into labels. For example, with only previewBGStyle set,
        // row 2 maps to ids[2], action_preview_background; the listener's Boolean result is not
        // used.
        AlertDialog.Builder(context)
            .setItems(labels.toTypedArray()) { _, which -> listener(ids[which]) }
            .show()
    }
}
