/*
 * Builds a dialog that collects a title, a type and settings for that type for a new global
 * variable, then hands the result to the owning GlobalListPrefFragment. The constructor inflates
 * the layout, fills the type spinner from the GlobalType labels and hides both the min/max section
 * and the entries section. Once the dialog is showing, onShow disables OK and starts listening to
 * the spinner. The title watcher enables OK whenever the title is not empty, and a spinner
 * selection shows the section that fits the chosen type. Pressing OK reads the fields, builds a
 * GlobalVar and passes it to the fragment.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.lansaza.lib.R$id;
import org.lansaza.lib.R$layout;
import org.lansaza.lib.R$string;
import org.lansaza.lib.editor.settings.GlobalListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.utils.EnumHelper;

public class GlobalAddDialog implements DialogInterface.OnClickListener, DialogInterface.OnShowListener, TextWatcher, AdapterView.OnItemSelectedListener {

    private AlertDialog mDialog;
    private View mRootView;
    private EditText mTitleEdit;
    private Spinner mTypeSpinner;
    private GlobalListPrefFragment mFragment;

    private EditText mMinEdit;
    private EditText mMaxEdit;
    private EditText mEntriesEdit;

    public GlobalAddDialog(Context context, GlobalListPrefFragment fragment) {
        mFragment = fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mRootView = View.inflate(context, R$layout.kw_dialog_global_add, null);
        // Spinner positions follow the order of these labels, and getSelectedType relies on that
        // order to map a position back to a GlobalType value.
        String types[] = EnumHelper.getLabels(context, GlobalType.class.getName());

        mTitleEdit = ((EditText) mRootView.findViewById(R$id.edit_title));
        mMinEdit = ((EditText) mRootView.findViewById(R$id.edit_min));
        mMaxEdit = ((EditText) mRootView.findViewById(R$id.edit_max));
        mEntriesEdit = ((EditText) mRootView.findViewById(R$id.edit_entries));
        mTitleEdit.addTextChangedListener(this);

        mTypeSpinner = (Spinner) mRootView.findViewById(R$id.edit_type);
        mTypeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, types));
        mTypeSpinner.setPrompt(types[0]);
        // Both optional sections start hidden, and onItemSelected shows the one that fits the
        // selected type.
        mRootView.findViewById(R$id.min_max).setVisibility(View.GONE);
        mRootView.findViewById(R$id.entries).setVisibility(View.GONE);
        builder.setView(mRootView)
                .setTitle(R$string.global_add_dialog_title)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.ok, this);

        mDialog = builder.create();
        mDialog.setOnShowListener(this);
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // OK starts disabled because the title starts empty, and onTextChanged turns it back on.
        // The button is looked up here, once the dialog is showing.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        mTypeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cancel button also reaches this method but does nothing here, and either button
        // closes the dialog. Min and max are set only for NUMBER and entries only for LIST, so
        // other types set neither.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            GlobalVar var = new GlobalVar(getTitleKey(), getTitle(), getSelectedType());
            if (var.getType() == GlobalType.NUMBER) {
                var.setMin(getMin());
                var.setMax(getMax());
            } else if (var.getType() == GlobalType.LIST) {
                var.setEntries(getEntries());
            }
            mFragment.addGlobal(var);
        }
    }

    private String getTitle() {
        return mTitleEdit.getEditableText().toString();
    }

    private String getTitleKey() {
        // The key is the title lowercased in the default locale, so two titles that differ only in
        // case give the same key.
        return mTitleEdit.getEditableText().toString().toLowerCase();
    }

    private int getMin() {
        int min = 0;
        try {
             min = Integer.parseInt(mMinEdit.getEditableText().toString());
        } catch (NumberFormatException ignored) {}
        // Empty or non-numeric input falls back to 0, and a min above max becomes one below max.
        // For example, min 900 with max 100 gives 99, and an empty min with max -5 gives -6.
        return (min > getMax()) ? getMax() - 1 : min;
    }

    private int getMax() {
        // An empty or non-numeric max field yields 720.
        int max = 720;
        try {
            max = Integer.parseInt(mMaxEdit.getEditableText().toString());
        } catch (NumberFormatException ignored) {}
        return max;
    }

    private String getEntries() {
        return mEntriesEdit.getEditableText().toString();
    }

    private GlobalType getSelectedType() {
        int position = mTypeSpinner.getSelectedItemPosition();
        return (GlobalType) EnumHelper.getValue(GlobalType.class.getName(), position);
    }

    @Override
    public void afterTextChanged(Editable s) {}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every title edit and keeps OK enabled only while the title has at least one
        // character.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only NUMBER shows the min/max section and only LIST shows the entries section, so any
        // other type hides both.
        GlobalType type = getSelectedType();
        mRootView.findViewById(R$id.min_max).setVisibility(type == GlobalType.NUMBER ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R$id.entries).setVisibility(type == GlobalType.LIST ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
