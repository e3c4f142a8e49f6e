/*
 * Lets a setting choose one global variable, storing that variable's key and showing the raw key
 * as its value. A tap builds a list of the globals whose type is in the configured set. The
 * globals come from the editing context or, when root mode is on, from the root layer's context.
 * The chosen key is stored through the base setValue. The chained setters return this and take
 * effect on the next tap.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;

import org.lansaza.lib.KContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;

@SuppressLint("ViewConstructor")
public final class GlobalsListPreference extends Preference<GlobalsListPreference> {

    private TextView valueView;
    /**
     * Empty by default, so until setGlobalTypes is called no global matches and the picker only
     * shows the none message.
     */
    private EnumSet<GlobalType> globalTypes = EnumSet.noneOf(GlobalType.class);
    private boolean useRootContext = false;

    public GlobalsListPreference(BasePrefFragment fragment, String key) {
        super(fragment, key);
        valueView = findViewById(R.id.value);
    }

    public GlobalsListPreference setGlobalTypes(EnumSet<GlobalType> globalTypes) {
        this.globalTypes = globalTypes;
        return this;
    }

    @Override
    protected void handleAction(int action) {
        showGlobalsPicker();
    }

    public GlobalsListPreference setUseRootContext(boolean useRootContext) {
        this.useRootContext = useRootContext;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getStringValue();
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    private void showGlobalsPicker() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

        KContext kContext = getKContext();
        // The root switch applies only to RenderModule contexts, and a null root keeps the current
        // context.
        if (useRootContext && kContext instanceof RenderModule) {
            LayerModule root = ((RenderModule) kContext).getRoot();
            if (root != null) {
                kContext = root.getKContext();
            }
        }

        GlobalsContext globals = kContext.getGlobalsContext();
        GlobalVar[] globalVarArray;
        // Without a globals context the array is empty, which leads to the no-globals message
        // below.
        if (globals != null) {
            globalVarArray = globals.getGlobalVars();
        } else {
            globalVarArray = new GlobalVar[0];
        }

        // Both lists are filled in step, so the dialog index matches the key at the same position;
        // if only the second of three globals matches, index 0 of each list comes from it.
        ArrayList<CharSequence> items = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (GlobalVar var : globalVarArray) {
            if (globalTypes.contains(var.getType())) {
                items.add(var.getTitle());
                values.add(var.getKey());
            }
        }
        // An empty match list gets an OK-only message dialog instead of an empty item list.
        if (items.size() > 0) {
            dialog
                    .setTitle(getTitle())
                    .setItems(items.toArray(new CharSequence[items.size()]), (dialogInterface, which) -> setValue(values.get(which))
                    )
                    .show();

        } else {
            dialog
                    .setTitle(getTitle())
                    .setMessage(R.string.dialog_globals_none)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

}
