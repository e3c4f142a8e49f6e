/*
 * Shows a form dialog for defining a global variable and turns the filled fields into a GlobalVar
 * handed to a Callback. The type spinner drives which field groups are visible through
 * onItemSelected, and save reads only the fields that match the chosen type. The title watcher
 * enables the confirm button only while the title is non-empty. populate turns the dialog into an
 * edit form for an existing variable by locking title and type, and should run before show so the
 * button state it sets is kept.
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
import org.lansaza.lib.utils.EnumOptions

class GlobalAddDialog(
        context: Context?,
        private val callback: Callback
) :
        TextWatcher,
        AdapterView.OnItemSelectedListener {
    /**
     * The context is force-unwrapped here, so a null context throws while the dialog is being
     * built.
     */
    private val rootView = View.inflate(context!!, R.layout.kw_dialog_global_add, null)
    private var globalVar: GlobalVar? = null
    private val titleEdit: EditText = rootView.findViewById(R.id.edit_title)
    private val descriptionEdit: EditText = rootView.findViewById(R.id.edit_description)
    private val minEdit: EditText = rootView.findViewById(R.id.edit_min)
    private val maxEdit: EditText = rootView.findViewById(R.id.edit_max)
    private val entriesEdit: EditText = rootView.findViewById(R.id.edit_entries)
    private val autoOnSwitch: GlobalVarSwitchModeView = rootView.findViewById(R.id.switch_auto_on)
    private val autoOffSwitch: GlobalVarSwitchModeView = rootView.findViewById(R.id.switch_auto_off)
    /**
     * Starts false so a new dialog opens with the confirm button disabled; only populate sets it
     * to true.
     */
    @Suppress("CanBeVal")
    private var canSave: Boolean = false
    private val typeSpinner: Spinner = rootView.findViewById(R.id.edit_type)
    private val dialog: MaterialDialog

    init {
        val labels = EnumOptions.getLabels(context, GlobalType::class.java.name)
        titleEdit.addTextChangedListener(this)
        // Spinner positions are read back as enum constants in selectedType and set from ordinals
        // in populate, so the label order must follow GlobalType's order.
        typeSpinner.adapter = ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item,
                labels)
        typeSpinner.prompt = labels[0]
        typeSpinner.onItemSelectedListener = this
        // Number and list fields start hidden; onItemSelected shows the group that matches the
        // chosen type.
        rootView.findViewById<View>(R.id.min_max).visibility = View.GONE
        rootView.findViewById<View>(R.id.entries).visibility = View.GONE
        dialog = MaterialDialog.Builder(context)
                .customView(rootView, false)
                .title(R.string.global_add_dialog_title)
                .t(true)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .Q0 { _, _ ->
                    save()
                }
                .build()
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canSave
    }

    private val entriesText: String
        get() = entriesEdit.editableText.toString()

    /**
     * Lowercased with Locale.ROOT so the result does not depend on the device language; for
     * example "MyVar" becomes "myvar".
     */
    private val titleLower: String
        get() = titleEdit.editableText.toString().lowercase(Locale.ROOT)

    // Falls back to 720 when the field is empty or not a number
    private val maxValue: Int
        get() = maxEdit.editableText.toString().toIntOrNull() ?: 720

    // Kept below the maximum, 0 when the field is empty or not a number
    private val minValue: Int
        get() = minEdit.editableText.toString().toIntOrNull()?.coerceAtMost(maxValue - 1) ?: 0
    private val title: String
        get() = titleEdit.editableText.toString()
    private val selectedType: GlobalType
        get() {
            // Position 0 maps to the first constant that EnumOptions lists for GlobalType.
            val type = typeSpinner.selectedItemPosition
            return EnumOptions.getEnumConstant(GlobalType::class.java.name, type) as GlobalType
        }

    // Builds the variable from the dialog fields and hands it to the callback
    private fun save() {
        val type = selectedType

        val builder = GlobalVar.Builder(
                titleLower,
                title,
                type, descriptionEdit.text.toString()
        )

        // Only the fields of the chosen type reach the builder, so values left in hidden groups
        // are ignored; other types get just the title pair, type and description.
        when (type) {
            GlobalType.NUMBER -> {
                // With min "800" and max left empty, maxValue is 720 and minValue is clamped to
                // 719.
                builder.setMin(minValue)
                builder.setMax(maxValue)
            }
            GlobalType.LIST -> builder.setEntries(entriesText)
            GlobalType.SWITCH -> {


                val autoOnMode = autoOnSwitch.mode
                builder.setAutoOnMode(autoOnMode)
                builder.setAutoOnTimer(autoOnSwitch.timer)
                builder.setAutoOnFormula(autoOnSwitch.formula)

                val autoOffMode = autoOffSwitch.mode
                builder.setAutoOffMode(autoOffMode)
                builder.setAutoOffTimer(autoOffSwitch.timer)
                builder.setAutoOffFormula(autoOffSwitch.formula)

            }
            else -> {
            }
        }
        val gv = builder.build()
        callback.onGlobalVarCreated(gv)
    }

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    @SuppressLint("SetTextI18n")
    fun populate(gv: GlobalVar): GlobalAddDialog {
        globalVar = gv
        canSave = true
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canSave

        // The watcher is removed first because setText fires onTextChanged. The title is then
        // disabled so an existing variable's name cannot be changed.
        titleEdit.removeTextChangedListener(this)
        titleEdit.isEnabled = false
        titleEdit.setText(gv.title)

        descriptionEdit.setText(gv.description)

        typeSpinner.setSelection(gv.type.ordinal)
        // Called directly so the field groups for the type appear at once. It reads selectedType
        // rather than its arguments, so the null views and the 0 id are never used.
        onItemSelected(null, null, gv.type.ordinal, 0)
        typeSpinner.isEnabled = false

        if (gv.type == GlobalType.LIST) {
            entriesEdit.setText(gv.entries)
        } else if (gv.type == GlobalType.NUMBER) {
            minEdit.setText(gv.min.toString())
            maxEdit.setText(gv.max.toString())
        }
        if (gv.type == GlobalType.SWITCH) {
            autoOnSwitch.bindValues(gv.autoOnMode, gv.autoOnTimer, gv.autoOnFormula)
            autoOffSwitch.bindValues(gv.autoOffMode, gv.autoOffTimer, gv.autoOffFormula)
        }
        // Returned for chaining, as in populate(gv).show().
        return this
    }

    fun show() {
        // Reapplies canSave, so a populated dialog opens with the button enabled and a fresh one
        // opens with it disabled.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canSave
        dialog.show()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position argument is ignored and the type is read back from the spinner.
        val type = selectedType
        rootView.findViewById<View>(R.id.min_max).visibility = when (type) {
            GlobalType.NUMBER -> View.VISIBLE
            else -> View.GONE
        }
        rootView.findViewById<View>(R.id.entries).visibility = when (type) {
            GlobalType.LIST -> View.VISIBLE
            else -> View.GONE
        }
        autoOnSwitch.visibility = when (type) {
            GlobalType.SWITCH -> View.VISIBLE
            else -> View.GONE
        }
        autoOffSwitch.visibility = when (type) {
            GlobalType.SWITCH -> View.VISIBLE
            else -> View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Enables the button whenever the title is non-empty; canSave itself is not updated.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = s.isNotEmpty()
    }


    /**
     * Implemented by the owner to receive the variable built in save.
     */
    interface Callback {
        fun onGlobalVarCreated(globalVar: GlobalVar)
    }
}
