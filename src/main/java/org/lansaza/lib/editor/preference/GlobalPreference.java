/*
 * Lets the user pick a global variable by key from a dialog listing only globals whose type is in
 * a configured set. The list comes from the preference's own context, or from the root module's
 * context when root lookup is enabled and the context is a render module. Choosing an item stores
 * that global's key, and when nothing matches, a message dialog appears instead.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumSet;

import org.lansaza.lib.KContext;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

@SuppressLint("ViewConstructor")
public final class GlobalPreference extends BasePreference<GlobalPreference> {

    private final TextView valueView;
    /**
     * Empty by default, so until setGlobalTypes is called no global matches and the "none" message
     * is shown.
     */
    private EnumSet<GlobalType> globalTypes = EnumSet.noneOf(GlobalType.class);
    private boolean useRootContext = false;

    public GlobalPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    public GlobalPreference setUseRootContext(boolean useRoot) {
        this.useRootContext = useRoot;
        return this;
    }

    public GlobalPreference setGlobalTypes(EnumSet<GlobalType> types) {
        this.globalTypes = types;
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

    @Override
    protected void onActionClick(int which) {
        showGlobalPicker();
    }

    private void showGlobalPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        KContext kContext = getKContext();
        // Falls back to the preference's own context when root lookup is off, the context is not a
        // RenderModule, or getRoot returns null.
        if (useRootContext && kContext instanceof RenderModule) {
            RenderModule rootModule = ((RenderModule) kContext).getRoot();
            if (rootModule != null) {
                kContext = rootModule.getKContext();
            }
        }
        GlobalsContext globals = kContext.getGlobals();
        // A null globals context behaves like an empty one, producing the "none" dialog.
        GlobalVar[] vars = globals != null ? globals.getGlobalVars() : new GlobalVar[0];
        // Titles and keys are filled together, so position i in both lists refers to the same
        // global; the click index relies on this.
        ArrayList<String> globalTitles = new ArrayList<>();
        ArrayList<String> globalKeys = new ArrayList<>();
        for (GlobalVar var : vars) {
            if (globalTypes.contains(var.getType())) {
                globalTitles.add(var.getTitle());
                globalKeys.add(var.getKey());
            }
        }

        if (globalTitles.size() > 0) {
            builder.setTitle(getTitle())
                    .setItems(globalTitles.toArray(new CharSequence[globalTitles.size()]),
                            (dialog, which) -> onGlobalSelected(globalKeys, dialog, which))
                    .show();
        } else {
            builder.setTitle(getTitle())
                    .setMessage(R.string.dialog_globals_none)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void onGlobalSelected(ArrayList<String> globalKeys, DialogInterface dialog, int which) {
        // which is the index of the tapped title, so it picks the key at that same position, for
        // example the second visible title stores the second matching key.
        setValue(globalKeys.get(which));
    }
}
