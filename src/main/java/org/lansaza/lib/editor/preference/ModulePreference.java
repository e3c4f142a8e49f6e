/*
 * Shows a module as a row with its own title and description text, and opens the tabbed module
 * editor for its key when clicked. It hides the base title column and draws the title in its own
 * view, refreshed on every invalidate().
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.ModuleTabbedEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;

@SuppressLint("ViewConstructor")
public class ModulePreference extends BasePreference<ModulePreference> implements View.OnClickListener {

    /**
     * Plain text shown under the module title; it is only pushed to the view in invalidate().
     */
    private String description = "";
    private TextView descriptionView;
    private TextView moduleTitleView;

    /**
     * Constructor
     *
     * @param fragment the parent fragment
     * @param key      the preference key
     */
    public ModulePreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        descriptionView = findViewById(R.id.module_desc);
        moduleTitleView = findViewById(R.id.module_title);
        // A width of 0 hides the shared title column; moduleTitleView shows the title instead.
        setTitleWidth(0);
    }

    @Override
    protected View createContent(Context context) {
        return View.inflate(context, R.layout.kw_preference_module, null);
    }

    public ModulePreference setDescription(String description) {
        this.description = description;
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getTitle();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Runs after the base redraw, so title and description are refreshed on every redraw,
        // including ones triggered by key or checkbox changes.
        moduleTitleView.setText(getTitle());
        descriptionView.setText(description);
    }

    @Override
    protected void onActionClick(@IdRes int viewId) {
        // The clicked view id is ignored, and the row's key is passed as the module id.
        createEditorBuilder(ModuleTabbedEditorFragment.class)
                .setModuleId(getKey())
                .commit();
    }
}
