/*
 * Builds and runs a dialog that creates a new GlobalVar or edits an existing one. The constructor
 * inflates the form, fills the type spinner with localized GlobalType names and leaves the OK
 * button disabled until the title has text. Choosing a type shows only the number range, list
 * entries or auto on/off switch sections that apply. edit must be called before show to load an
 * existing variable, and it locks the title and type. Pressing OK runs save, which writes the
 * type-specific fields and passes the variable to the callback.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.utils.EnumHelper;

/*
 * Dialog to edit G* vars
 */
public class GlobalVarDialog implements TextWatcher, AdapterView.OnItemSelectedListener {
    private GlobalVarDialogCallback callback;

    private View contentView;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private EditText minEdit;
    private EditText maxEdit;
    private EditText entriesEdit;
    private Spinner typeSpinner;
    private MaterialDialog dialog;
    /**
     * Starts false so a new variable cannot be saved without a title; edit sets it true, and show
     * reapplies it to the OK button.
     */
    private boolean positiveEnabled = false;
    private GlobalVar globalVar;
    private GlobalVarSwitchModeView autoOnSwitch;
    private GlobalVarSwitchModeView autoOffSwitch;

    public GlobalVarDialog(Context ctx, GlobalVarDialogCallback callback) {

        this.callback = callback;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx);
        contentView = View.inflate(ctx, R.layout.kw_dialog_global_add, null);
        String[] globalTypeNames = EnumHelper.getLocalizedNames(ctx, GlobalType.class.getName());

        titleEdit = contentView.findViewById(R.id.edit_title);
        descriptionEdit = contentView.findViewById(R.id.edit_description);
        minEdit = contentView.findViewById(R.id.edit_min);
        maxEdit = contentView.findViewById(R.id.edit_max);
        entriesEdit = contentView.findViewById(R.id.edit_entries);
        autoOnSwitch = contentView.findViewById(R.id.switch_auto_on);
        autoOffSwitch = contentView.findViewById(R.id.switch_auto_off);

        // Only the title is watched; onTextChanged enables OK whenever the title is non-empty.
        titleEdit.addTextChangedListener(this);
        typeSpinner = contentView.findViewById(R.id.edit_type);
        typeSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, globalTypeNames));
        typeSpinner.setPrompt(globalTypeNames[0]);
        typeSpinner.setOnItemSelectedListener(this);

        // Hide min/max and entries editor
        contentView.findViewById(R.id.min_max).setVisibility(View.GONE);
        contentView.findViewById(R.id.entries).setVisibility(View.GONE);

        builder.customView(contentView, false);
        builder.title(R.string.global_add_dialog_title);
        builder.autoDismiss(true);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.onPositive((dialog, which) -> save());

        this.dialog = builder.build();
        this.dialog.getActionButton(DialogAction.POSITIVE).setEnabled(positiveEnabled);
    }

    private String getEntriesText() {
        return entriesEdit.getEditableText().toString();
    }

    /**
     * Lowercased title used as the new variable's first constructor argument, while getTitleRaw
     * keeps the case as typed.
     */
    private String getTitle() {
        return titleEdit.getEditableText()
                .toString()
                .toLowerCase();
    }

    private int getMaxValue() {
        // Falls back to 720 when the max field does not parse as an integer, for example when it
        // is empty.
        int maxValue = 720;
        try {
            maxValue = Integer.parseInt(maxEdit.getEditableText().toString());
        } catch (NumberFormatException nfe) {
            // Nothing
        }

        return maxValue;
    }

    /**
     * Defaults to 0 when the min field does not parse and never exceeds the max: min "50" with max
     * "10" yields 9, while with max empty the ceiling is 720.
     */
    private int getMinValue() {
        int maxValue = getMaxValue();
        int minValue = 0;
        try {
            minValue = Integer.parseInt(minEdit.getEditableText().toString());
        } catch (NumberFormatException nfe) {
            // Nothing
        }
        return (minValue > maxValue) ? (maxValue - 1) : minValue;
    }

    private String getTitleRaw() {
        return titleEdit.getEditableText()
                .toString();
    }

    /**
     * Maps the spinner position straight to a GlobalType constant by index; edit relies on the
     * same mapping when it selects the type's ordinal.
     */
    private GlobalType getSelectedType() {
        int index = typeSpinner.getSelectedItemPosition();
        return (GlobalType) EnumHelper.getEnumConstant(GlobalType.class.getName(), index);
    }

    private void save() {
        // When editing, the existing variable is updated in place and its title and type are left
        // as they are; otherwise a new one is built from the form.
        GlobalVar var = globalVar != null ? globalVar : new GlobalVar(getTitle(), getTitleRaw(), getSelectedType());
        var.setDescription(descriptionEdit.getText()
                .toString());
        // Only the fields for the variable's own type are written; fields belonging to other types
        // are left unchanged.
        if (var.getType() == GlobalType.NUMBER) {
            var.setMinValue(getMinValue());
            var.setMaxValue(getMaxValue());
        } else if (var.getType() == GlobalType.LIST) {
            var.setEntriesText(getEntriesText());
        } else if (var.getType() == GlobalType.SWITCH) {
            var.setAutoOnMode(autoOnSwitch.getMode());
            var.setAutoOnTimer(autoOnSwitch.getTimer());
            var.setAutoOnFormula(autoOnSwitch.getFormula());
            var.setAutoOffMode(autoOffSwitch.getMode());
            var.setAutoOffTimer(autoOffSwitch.getTimer());
            var.setAutoOffFormula(autoOffSwitch.getFormula());
        }
        this.callback.onGlobalVarSaved(var);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each section is visible only for its own type (range for NUMBER, entries for LIST, both
        // auto switches for SWITCH), so the form offers just the fields that save reads for that
        // type.
        final GlobalType selectedType = getSelectedType();
        contentView.findViewById(R.id.min_max)
                .setVisibility(selectedType == GlobalType.NUMBER ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.entries)
                .setVisibility(selectedType == GlobalType.LIST ? View.VISIBLE : View.GONE);
        autoOnSwitch.setVisibility(selectedType == GlobalType.SWITCH ? View.VISIBLE : View.GONE);
        autoOffSwitch.setVisibility(selectedType == GlobalType.SWITCH ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing should happen here
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Unused
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Unused
    }

    @SuppressLint("SetTextI18n")
    public GlobalVarDialog edit(GlobalVar globalVar) {
        this.globalVar = globalVar;
        this.positiveEnabled = true;
        this.dialog.getActionButton(DialogAction.POSITIVE).setEnabled(positiveEnabled);

        // The listener is removed before the title is filled in, so this programmatic text does
        // not drive the OK button, and the title cannot be changed while editing.
        titleEdit.removeTextChangedListener(this);
        titleEdit.setEnabled(false);
        titleEdit.setText(globalVar.getTitle());
        descriptionEdit.setText(globalVar.getDescription());

        typeSpinner.setSelection(globalVar.getType().ordinal());
        // Applies the section visibility directly for the stored type instead of waiting for the
        // spinner's selection callback; onItemSelected does not read its view arguments.
        onItemSelected(null, null, globalVar.getType().ordinal(), 0);
        typeSpinner.setEnabled(false);

        if (globalVar.getType() == GlobalType.LIST) {
            entriesEdit.setText(globalVar.getEntriesText());
        } else if (globalVar.getType() == GlobalType.NUMBER) {
            minEdit.setText(Integer.toString(globalVar.getMinValue()));
            maxEdit.setText(Integer.toString(globalVar.getMaxValue()));
        }
        if (globalVar.getType() == GlobalType.SWITCH) {
            autoOnSwitch.bindValues(
                    globalVar.getAutoOnMode(),
                    globalVar.getAutoOnTimer(),
                    globalVar.getAutoOnFormula());
            autoOffSwitch.bindValues(
                    globalVar.getAutoOffMode(),
                    globalVar.getAutoOffTimer(),
                    globalVar.getAutoOffFormula());
        }

        return this;
    }

    public void show() {
        // Re-syncs OK with positiveEnabled on every show: false for a new variable until a title
        // is typed, true after edit.
        this.dialog.getActionButton(DialogAction.POSITIVE).setEnabled(this.positiveEnabled);
        this.dialog.show();
    }

    /**
     * Receives the created or updated variable after OK is pressed.
     */
    public interface GlobalVarDialogCallback {
        void onGlobalVarSaved(GlobalVar var);
    }
}
