/*
 * Settings list item for a DialogPreference that stores which BaseDialogFragment subclass to open
 * and a callback for the shown value. Both are set through chaining setters and copied onto the
 * holder's preference at every bind. A change made after binding reaches the preference only on
 * the next bind.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.List;

import org.lansaza.lib.editor.dialogs.BaseDialogFragment;
import org.lansaza.lib.editor.preference.DialogPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class DialogPreferenceItem extends PreferenceItem<DialogPreferenceItem, DialogPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Stays null until setDialogClass is called, and a null value is still passed on at bind time.
     */
    private Class<? extends BaseDialogFragment> dialogClass;
    private DialogPreference.DisplayValueCallback displayValueCallback;

    public DialogPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
    }

    public DialogPreferenceItem setDialogClass(
            Class<? extends BaseDialogFragment> dialogClass) {
        this.dialogClass = dialogClass;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    /**
     * Both fields go onto the preference in one chain, the dialog class first and then the display
     * callback.
     */
    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((DialogPreference) vh.getPreference())
                .setDialogClass(dialogClass)
                .setDisplayCallback(displayValueCallback);
    }

    public DialogPreferenceItem setDisplayValueCallback(DialogPreference.DisplayValueCallback displayValueCallback) {
        this.displayValueCallback = displayValueCallback;
        return this;
    }

    @Override
    public DialogPreference createPreference() {
        return createFactory().createDialog(getKey());
    }

}
