/*
 * Holds a dialog class and a value formatter, both set through chained setters, and builds a
 * DialogPreference for its key. onBindPrefView hands both to the view, so the dialog the row opens
 * and the way its value is shown follow the latest setter calls.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.dialogs.BaseIntentPickerDialog;
import org.lansaza.lib.editor.preference.DialogPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * Row that opens a dialog. The dialog class and value formatter are pushed to the view on every bind.
 */
public class DialogItem extends PrefItem<DialogItem,DialogPreference> {
    private static final int typeId = RequestCodes.next();

    /**
     * Both fields stay null until their setters are called, and bind passes them on as they are.
     */
    private Class<? extends BaseIntentPickerDialog> dialogClass;
    private DialogPreference.ValueFormatter formatter;

    public DialogItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((DialogPreference) holder
            .getPrefView())
            .setDialogClass(dialogClass)
            .setFormatter(formatter);
    }

    @NonNull
    @Override
    public DialogPreference createPrefView() {
        return createPrefBuilder().addDialogPreference(getKey());
    }

    /**
     * Returns this so the setters can be chained while the list is built.
     */
    public DialogItem setDialogClass(Class<? extends BaseIntentPickerDialog> dialogClass) {
        this.dialogClass = dialogClass;
        return this;
    }

    public DialogItem setFormatter(DialogPreference.ValueFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }
}
