/*
 * Builds a MaterialDialog for entering a global variable's title, description, type and
 * type-specific settings, and passes a new GlobalVar to the callback when OK is pressed. The type
 * spinner controls which sections are visible: NUMBER shows min/max, LIST shows entries, and
 * SWITCH shows the two auto-mode views. The OK button is enabled while the title has text, or
 * after load() fills the dialog from an existing variable. load() also locks the title and type
 * fields. Callers construct the dialog, optionally call load(), then call show().
 */
package org.lansaza.lib.editor.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Locale
import org.lansaza.lib.R
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.utils.EnumUtils

class GlobalVarAddDialog(
    context: Context?,
    private val globalVarDialogCallback: GlobalVarDialogCallback
) : TextWatcher, AdapterView.OnItemSelectedListener {

    // UI Components
    private val dialogView: View
    private val dialog: MaterialDialog
    private val titleEdit: EditText
    private val descriptionEdit: EditText
    private val minEdit: EditText
    private val maxEdit: EditText
    private val entriesEdit: EditText
    private val typeSpinner: Spinner
    private val autoOnSwitch: GlobalVarSwitchModeView
    private val autoOffSwitch: GlobalVarSwitchModeView

    /**
     * canConfirm is the OK button state applied at build time and again in show(). Only load()
     * sets it to true; typing in the title toggles the button directly and leaves this flag
     * unchanged.
     */
    private var canConfirm: Boolean = false
    private var currentVar: GlobalVar? = null

    init {
        // load() selects the spinner row by gv.type.ordinal, so these labels are expected in the
        // enum's declaration order. A null context throws here.
        val types = EnumUtils.getLocalizedLabels(context!!, GlobalType::class.java.name)

        val builder = MaterialDialog.Builder(context)
        dialogView = View.inflate(context, R.layout.kw_dialog_global_add, null)
        titleEdit = dialogView.findViewById<EditText>(R.id.edit_title)!!
        descriptionEdit = dialogView.findViewById<EditText>(R.id.edit_description)!!
        minEdit = dialogView.findViewById<EditText>(R.id.edit_min)!!
        maxEdit = dialogView.findViewById<EditText>(R.id.edit_max)!!
        entriesEdit = dialogView.findViewById<EditText>(R.id.edit_entries)!!
        autoOnSwitch = dialogView.findViewById<GlobalVarSwitchModeView>(R.id.switch_auto_on)!!
        autoOffSwitch = dialogView.findViewById<GlobalVarSwitchModeView>(R.id.switch_auto_off)!!
        // The title drives onTextChanged, which enables OK only while the title is non-empty.
        titleEdit.addTextChangedListener(this)

        typeSpinner = dialogView.findViewById<Spinner>(R.id.edit_type)!!
        typeSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, types)
        typeSpinner.prompt = types[0]
        typeSpinner.onItemSelectedListener = this

        // Both type-specific sections start hidden; onItemSelected reveals the matching one once a
        // type is selected.
        dialogView.findViewById<View>(R.id.min_max)!!.visibility = View.GONE
        dialogView.findViewById<View>(R.id.entries)!!.visibility = View.GONE

        builder
            .customView(dialogView, false)
            .title(R.string.global_add_dialog_title)
            .autoDismiss(true)
            .negativeText(android.R.string.cancel)
            .positiveText(android.R.string.ok)
            .onPositive { materialDialog: MaterialDialog, action: DialogAction ->
                onPositiveClicked(materialDialog, action)
            }


        dialog = builder.build()
        // The button starts disabled because canConfirm is still false at this point.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canConfirm
    }

    private fun onPositiveClicked(materialDialog: MaterialDialog, action: DialogAction) {
        saveVar()
    }

    private fun readEntries(): String {
        return entriesEdit.editableText.toString()
    }

    private fun readName(): String {
        // Lowercasing with Locale.ROOT keeps the name independent of the device language; for
        // example, "Battery" becomes "battery".
        return titleEdit.editableText.toString().lowercase(Locale.ROOT)
    }

    private fun readMax(): Int {
        // An empty or non-numeric max falls back to 720.
        return maxEdit.editableText.toString().toIntOrNull() ?: 720
    }

    private fun readMin(): Int {
        // A parsed min is capped at max minus one so that it stays below max. For example, min
        // "900" with an empty max gives 720 - 1 = 719. A min that cannot be parsed becomes 0.
        return minEdit.editableText.toString().toIntOrNull()?.coerceAtMost(readMax() - 1) ?: 0
    }

    private fun readTitle(): String {
        return titleEdit.editableText.toString()
    }

    private fun readType(): GlobalType {
        return EnumUtils.getEnumConstant(
            GlobalType::class.java.name,
            typeSpinner.selectedItemPosition
        ) as GlobalType
    }

    /**
     * Sets name, title, type and description, then only the fields for the chosen type; other
     * fields keep the GlobalVar defaults. Runs from the positive button, and autoDismiss then
     * closes the dialog.
     */
    private fun saveVar() {
        val type = readType()
        val builder = GlobalVar(readName(), readTitle(), type)
        builder.setDescription(descriptionEdit.text.toString())

        when (type) {
            GlobalType.NUMBER -> {
                builder.setMinValue(readMin())
                builder.setMaxValue(readMax())
            }
            GlobalType.LIST -> {
                builder.setEntriesText(readEntries())
            }
            GlobalType.SWITCH -> {
                builder.setAutoOnMode(autoOnSwitch.getMode())
                builder.setAutoOnTimer(autoOnSwitch.getTimer())
                builder.setAutoOnFormula(autoOnSwitch.getFormula())
                builder.setAutoOffMode(autoOffSwitch.getMode())
                builder.setAutoOffTimer(autoOffSwitch.getTimer())
                builder.setAutoOffFormula(autoOffSwitch.getFormula())
            }
            else -> {
            }
        }

        val globalVar = builder
        globalVarDialogCallback.onGlobalVarCreated(globalVar)
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * Fills the dialog from an existing variable for editing and returns this for chaining with
     * show(). Title and type are disabled so they cannot change, although saveVar still builds a
     * new GlobalVar from the fields.
     */
    @SuppressLint("SetTextI18n")
    fun load(gv: GlobalVar): GlobalVarAddDialog {
        currentVar = gv
        canConfirm = true
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canConfirm

        // The listener is removed before setText so that filling the title does not run
        // onTextChanged; the button keeps the state set from canConfirm.
        titleEdit.removeTextChangedListener(this)
        titleEdit.isEnabled = false
        titleEdit.setText(gv.title)
        descriptionEdit.setText(gv.description)
        typeSpinner.setSelection(gv.type.ordinal)
        // Called directly so that section visibility matches the loaded type immediately. The null
        // arguments are fine because onItemSelected reads the spinner itself.
        onItemSelected(null, null, gv.type.ordinal, 0)
        typeSpinner.isEnabled = false

        if (gv.type == GlobalType.LIST) {
            entriesEdit.setText(gv.entriesText)
        } else if (gv.type == GlobalType.NUMBER) {
            minEdit.setText(gv.minValue.toString())
            maxEdit.setText(gv.maxValue.toString())
        }

        if (gv.type == GlobalType.SWITCH) {
            autoOnSwitch.bindValues(
                gv.autoOnMode,
                gv.autoOnTimer,
                gv.autoOnFormula
            )
            autoOffSwitch.bindValues(
                gv.autoOffMode,
                gv.autoOffTimer,
                gv.autoOffFormula
            );
        }

        return this
    }

    fun show() {
        // Reapplies canConfirm so a load() made before show() is reflected.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canConfirm
        dialog.show()
    }

    /**
     * Ignores its arguments and derives the type from the spinner's current position through
     * readType.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val type = readType()
        dialogView.findViewById<View>(R.id.min_max)!!.visibility = if (type == GlobalType.NUMBER) View.VISIBLE else View.GONE
        dialogView.findViewById<View>(R.id.entries)!!.visibility = if (type == GlobalType.LIST) View.VISIBLE else View.GONE
        autoOnSwitch.visibility = if (type == GlobalType.SWITCH) View.VISIBLE else View.GONE
        autoOffSwitch.visibility = if (type == GlobalType.SWITCH) View.VISIBLE else View.GONE
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Enables OK whenever the title holds at least one character; canConfirm is not updated.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = s.isNotEmpty()

    }

    /**
     * Receives a freshly built GlobalVar on each OK press, including after load().
     */
    interface GlobalVarDialogCallback {
        fun onGlobalVarCreated(globalVar: GlobalVar)
    }
}
