/*
 * Hosts a formula editor with a live preview in a dialog. Each edit goes through
 * onExpressionChanged to setFormula, which has ExpressionTemplate evaluate the text against the
 * current module. The preview shows the result, as spans when the ARG_BBCODE argument is set, and
 * the parser's error lines go back to the editor. The lifecycle order matters. onCreate finds
 * external editor apps, and onActivityCreated builds the parser, wires the views and loads the
 * current value. onViewStateRestored then applies the stored options and reloads the formula into
 * the editor. The menu offers those external editors, display settings, saving as a favourite and
 * saving back to the module. A back stack of child sample pages is unwound through
 * hasUnsavedChanges.
 */
package org.lansaza.lib.editor.expression;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.IOException;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.R;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.HasUnsavedChanges;
import org.lansaza.lib.editor.dialogs.BaseIntentPickerDialog;
import org.lansaza.lib.editor.expression.samples.SampleGridFragment;
import org.lansaza.lib.editor.expression.samples.SampleItem;
import org.lansaza.lib.editor.expression.samples.SampleListFragment;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.utils.AnalyticsTracker;
import org.lansaza.lib.utils.MenuBuilder;

public class ExpressionEditorFragment extends BaseIntentPickerDialog implements HasUnsavedChanges, EditorView.ExpressionCallbacks {
    private static final int REQUEST_CODE_APPEND = 768;
    public static final String ARG_BBCODE = "bbcode";
    public static final String ARG_CONSTANTS = "constants";
    /**
     * Each entry's array index is also its menu item id, both when the menu is built and when an
     * item is selected.
     */
    private ResolveInfo[] resolveInfos;
    private EditorView editorView;
    private TextView previewView;
    private ExpressionTemplate formulaParser;
    /**
     * Starts empty so that saving or starring works before any edit arrives.
     */
    private String formula = "";

    public void insertText(String text, boolean replace) {
        if (editorView != null) {
            editorView.insertText(text, replace);
        }
    }

    /**
     * Needs formulaParser, which is created in onActivityCreated. When contentFlagsOut is given,
     * it collects the variables the expression used so that callers can tell which updates affect
     * it.
     */
    public CharSequence renderPreview(String expression, @Nullable ContentFlags contentFlagsOut) {
        formulaParser.setText(expression);
        String ret = formulaParser.evaluateForRender(getModule());
        if (contentFlagsOut != null) {
            contentFlagsOut.addAll(formulaParser.getVariables());
        }
        return hasBBCode() ? BBCodeParser.toSpannable(getKContext(), ret) : ret;
    }

    @Override
    public void onExpressionChanged(String formula) {
        setFormula(formula);
    }

    public void setFormula(String formula) {
        this.formula = formula;
        // Text with a [bl] tag is drawn on a software layer
        previewView.setLayerType(formula != null && formula.contains("[/bl]") ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        previewView.setText(renderPreview(formula, null));
        editorView.setException(formulaParser.getLines());
    }

    /**
     * The checked indices are rebuilt into a mask, stored in preferences and applied at once.
     * Returning true accepts the selection.
     */
    private boolean onSettingsSelected(EditorPrefs prefs, MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        EditorOptions options = new EditorOptions(which);
        prefs.setFormulaEditorOptions(options.getFlags());
        applyOptions(options);
        return true;
    }

    private void saveFave(MaterialDialog dialog, CharSequence input) {
        // The task receives the formula first and the favourite name second, matching strings[0]
        // and strings[1] in doInBackground.
        new SaveFormulaTask(requireContext(), R.string.editor_dialog_saving).execute(formula, input.toString());
        setKeyboardVisible(false);
    }

    /**
     * Both views are null-checked because this can run before onActivityCreated has looked them
     * up.
     */
    private void applyOptions(@NonNull EditorOptions options) {
        if (editorView != null) {
            editorView.setOptions(options);
        }
        if (previewView != null) {
            previewView.setTextAppearance(getEditorActivity(), options.getPreviewThemeResId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            EditorPrefs prefs = EditorPrefs.getInstance(getEditorActivity());
            // Pre-checks the dialog rows from the saved mask through EditorOptions.getSelectedIds.
            Integer[] selected = prefs.getFormulaEditorOptions().getSelectedIds();
            new MaterialDialog.Builder(getEditorActivity())
                    .title(R.string.editor_settings_layer_settings)
                    .items(EditorOptions.getOptionLabels(getEditorActivity()))
                    .itemsCallbackMultiChoice(selected, (dialog, checked, text) -> onSettingsSelected(prefs, dialog, checked, text))
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        }
        if (id == R.id.action_save) {
            // Writes the formula back, closes the dialog, then broadcasts the module's update
            // flags and notifies the activity so dependent content refreshes.
            applyValue(formula);
            closeDialog();
            if (getModule() != null) {
                ContentUpdater.getInstance().dispatchUpdate(getModule().getUpdateFlags());
            }
            getEditorActivity().onContentChanged();
        }
        if (id == R.id.action_star) {
            // The name must be 2 to 80 characters and cannot be empty before the favourite is
            // saved.
            new MaterialDialog.Builder(getEditorActivity())
                    .title(R.string.action_fave)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(2, 80)
                    .positiveText(R.string.action_save)
                    .input(R.string.editor_text_function_fave_name, R.string.empty,
                            false, (dialog, input) -> saveFave(dialog, input))
                    .show();
        } else if (resolveInfos != null && id >= 0 && id < resolveInfos.length) {
            Intent intent = IntentHelper.createEditorIntent(resolveInfos[id]);
            intent.putExtra("org.lansaza.extra.KODE", formula);
            startActivityForResult(intent, REQUEST_CODE_APPEND);
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean hasBBCode() {
        return getArguments() != null && !TextUtils.isEmpty(getArguments().getString(ARG_BBCODE));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onActivityCreated, so formula already holds the loaded value. Re-inserting it
        // with replace true refills the editor, and the stored options are reapplied to both
        // views.
        applyOptions(EditorPrefs.getInstance(getEditorActivity()).getFormulaEditorOptions());
        if (editorView != null) {
            editorView.insertText(formula, true);
        }
    }

    /**
     * Replaces the grid with a sample list and adds it to the back stack, so that
     * hasUnsavedChanges can pop it. The selected function name is logged.
     */
    public void showSample(Uri uri) {
        SampleListFragment fragment = SampleListFragment.newInstance(uri);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, fragment)
                .commit();
        AnalyticsTracker.getInstance(getEditorActivity())
                .logFunctionSelect(SampleItem.toFunctionName(uri));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parser is bound to the editor's context. A fixed string variable is set on it before
        // any expression is evaluated.
        formulaParser = new ExpressionTemplate(getKContext());
        formulaParser.setStringVariable("org.lansaza.content.no_fetch", "true");

        previewView = ((TextView) requireView().findViewById(R.id.preview));
        editorView = ((EditorView) requireView().findViewById(R.id.formula_editor));
        editorView.setRenderModule(getModule());
        editorView.setCallbacks(this);
        editorView.setShowBBCode(hasBBCode());

        if (getArguments() != null) {
            editorView.setFormulaHint(getArguments().getString("org.lansaza.args.editor.PREF_CLASS"));
        }

        // Clears every child page left on the back stack before placing a fresh sample grid, so
        // each creation starts at the grid.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        SampleGridFragment sampleFragment = SampleGridFragment.newInstance(hasBBCode());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, sampleFragment)
                .commit();

        // Every entry of the constants bundle becomes a parser variable, available to the first
        // render below.
        if (getArguments() != null && getArguments().containsKey(ARG_CONSTANTS)) {
            Bundle constants = getArguments().getBundle(ARG_CONSTANTS);
            for (String constant : constants.keySet()) {
                formulaParser.setVariable(constant, constants.get(constant));
            }
        }

        // A null current value leaves the preview empty and formula as "".
        String currentValue = getCurrentValue();
        if (currentValue != null) {
            setFormula(currentValue);
        }
        editorView.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applied only for this request code, a successful result and a present
        // "org.lansaza.extra.KODE" extra, the key the formula was sent under. With APPEND true the
        // text is inserted; otherwise it replaces the whole formula, because replace is !append.
        if (requestCode == REQUEST_CODE_APPEND && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("org.lansaza.extra.KODE")) {
            boolean append = data.getBooleanExtra("org.lansaza.extra.APPEND", false);
            editorView.insertText(data.getStringExtra("org.lansaza.extra.KODE"), !append);
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        // While a sample page is open, this pops one page and reports true. It returns false only
        // when the child back stack is empty.
        if (getChildFragmentManager().getBackStackEntryCount() != 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    protected void onUpdateFlags(@NonNull ContentFlags flags) {
        super.onUpdateFlags(flags);
        // Re-renders only when an updated flag matches a variable the last evaluation used, which
        // avoids redrawing on unrelated updates.
        if (formulaParser != null && formulaParser.getVariables().intersects(flags)) {
            setFormula(formula);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor apps are queried once per fragment instance. The menu and the id range check
        // both rely on this array.
        resolveInfos = IntentHelper.queryKodeEditors(getEditorActivity().getPackageManager());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);
        if (resolveInfos != null && resolveInfos.length > 0) {
            PackageManager pm = getEditorActivity().getPackageManager();
            // Uses loop indices as item ids, matching the range check in onOptionsItemSelected.
            for (int id = 0; id < resolveInfos.length; id++) {
                ResolveInfo consumer = resolveInfos[id];
                Drawable icon = consumer.loadIcon(pm);
                menuBuilder.addDrawableItem(id, consumer.loadLabel(pm), icon);
            }
        }
        menuBuilder.addIconItem(R.id.action_settings, R.string.editor_settings_layer_settings, CommunityMaterial.Icon.cmd_settings);
        menuBuilder.addIconItem(R.id.action_star, R.string.action_star, CommunityMaterial.Icon.cmd_star);
        menuBuilder.addIconItem(R.id.action_save, R.string.action_save, CommunityMaterial.Icon.cmd_check);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when there is no container to inflate into.
        return (container == null) ? null : inflater.inflate(R.layout.kw_dialog_text_editor, container, false);
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveFormulaTask extends ProgressAsyncTask<String, Void, Throwable> {
        SaveFormulaTask(Context context, int messageResId) {
            super(context, messageResId);
        }

        @Override
        protected Throwable doInBackground(String... strings) {
            try {
                SampleItem.addFave(getContext(), strings[0], strings[1]);
                return null;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            super.onPostExecute(throwable);
            if (throwable != null) {
                AppEnvironment.showErrorToast(getContext(), throwable);
            }
        }
    }
}
