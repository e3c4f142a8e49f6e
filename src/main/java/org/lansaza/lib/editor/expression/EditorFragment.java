/*
 * Hosts a formula editor with a live preview and a side panel of function samples. Every edit
 * reaches updateFormula through the EditorView callback, which evaluates the text with one shared
 * StringExpression and shows both the rendered result and that expression's error log. The child
 * container starts with the function list, and detail pages are pushed onto the child back stack,
 * which a back press unwinds. The options menu offers external code editors, editor settings,
 * saving the formula as a favourite, and saving it as the value. editorApps must be filled in
 * onCreate before the menu is built, and the expression and views must exist (onActivityCreated)
 * before any formula is evaluated.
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import b.a.a.l;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.IOException;

import k.a.a.b.g;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KUpdateBus;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.OnBackPressedListener;
import org.lansaza.lib.editor.dialogs.BaseDialogFragment;
import org.lansaza.lib.editor.expression.samples.FunctionDetailFragment;
import org.lansaza.lib.editor.expression.samples.FunctionListFragment;
import org.lansaza.lib.editor.expression.samples.SampleEntry;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.StringExpression;
import org.lansaza.lib.utils.AnalyticsHelper;
import org.lansaza.lib.utils.MenuBuilder;

public class EditorFragment extends BaseDialogFragment implements OnBackPressedListener, EditorView.Callbacks {

    /**
     * Shared evaluator, created in onActivityCreated; updateFormula and evaluateFormula
     * dereference it without a check, while onUpdate guards against it still being null.
     */
    private StringExpression expression;

    private EditorView editorView;
    private TextView previewView;

    /**
     * Last text seen from the editor, starting empty; it is what gets saved, sent to external
     * editors and re-inserted after view state restore.
     */
    private String formula = "";
    /**
     * A slot's index doubles as its menu item id, so the item id maps straight back to the app to
     * launch.
     */
    private ResolveInfo[] editorApps;

    /**
     * Must only run once onActivityCreated has set previewView, editorView and expression. The
     * error log is read after evaluation, so it describes this formula rather than the previous
     * one.
     */
    public void updateFormula(String formula) {
        this.formula = formula;
        // Preview falls back to a software layer when the formula contains a [/bl] tag
        previewView.setLayerType(g.a(formula, "[/bl]") ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        // Null flags means nothing is collected here; the expression still keeps its own update
        // flags, which onUpdate later compares against incoming changes.
        previewView.setText(evaluateFormula(formula, null));
        editorView.setException(expression.getErrorLog());
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while a detail page sits on the child back stack; with just
        // the list showing it returns false so the host handles it.
        if (getChildFragmentManager().getBackStackEntryCount() != 0) {
            getChildFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        expression = new StringExpression(getKContext2());
        // Set once, before any evaluation, so every preview is evaluated with this variable in
        // place.
        expression.setStringVar(ExpressionContext.NO_FETCH_ACTION, "true");

        previewView = getView().findViewById(R.id.preview);
        editorView = getView().findViewById(R.id.formula_editor);
        editorView.setRenderModule(getRenderModule());
        editorView.setCallbacks(this);
        editorView.setShowBBCode(hasBBCodeArgument());
        if (getArguments() != null) {
            editorView.setFormulaHint(getArguments().getString("org.lansaza.args.editor.PREF_CLASS"));
        }

        // Clearing the whole child back stack means a recreated fragment always starts on the
        // list, with no leftover detail pages.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FunctionListFragment list = FunctionListFragment.newInstance(hasBBCodeArgument());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.container, list);
        ft.commit();

        // Each bundled constant becomes an object variable before the initial formula is
        // evaluated, so the first preview can already resolve them.
        if (getArguments() != null && getArguments().containsKey("constants")) {
            Bundle constants = getArguments().getBundle("constants");
            for (String key : constants.keySet()) {
                expression.setObjectVar(key, constants.get(key));
            }
        }

        String initFormula = getInitialFormula();
        // Without an initial formula, formula stays empty and no preview is rendered until the
        // first edit.
        if (initFormula != null) {
            updateFormula(initFormula);
        }
        editorView.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 768 is the request code used when launching an external kode editor
        if (requestCode == 768 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("org.lansaza.extra.KODE")) {
                // APPEND inverts the clear flag: a missing or false extra replaces the editor
                // text, while true keeps it and appends the returned code.
                boolean append = data.getBooleanExtra("org.lansaza.extra.APPEND", false);
                editorView.insertText(data.getStringExtra("org.lansaza.extra.KODE"), !append);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queried here so the list exists before onCreateOptionsMenu builds one item per app.
        editorApps = KEditorEnv.queryKodeEditors(getHostActivity().getPackageManager());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuBuilder menuBuilder = new MenuBuilder(getHostActivity(), menu);
        // With three apps, the added items get ids 0, 1 and 2, matching the array indices that
        // onOptionsItemSelected checks.
        if (editorApps != null && editorApps.length > 0) {
            PackageManager pm = getHostActivity().getPackageManager();
            for (int i = 0; i < editorApps.length; i++) {
                ResolveInfo info = editorApps[i];
                Drawable icon = info.loadIcon(pm);
                menuBuilder.addItem(i, info.loadLabel(pm), icon);
            }
        }

        menuBuilder.addItem(R.id.action_settings, R.string.editor_settings_layer_settings, CommunityMaterial.a.cmd_settings);
        menuBuilder.addItem(R.id.action_star, R.string.action_star, CommunityMaterial.a.cmd_star);
        menuBuilder.addItem(R.id.action_save, R.string.action_save, CommunityMaterial.a.cmd_check);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.kw_dialog_text_editor, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_settings) {
            final KEditorConfig config = KEditorConfig.getInstance(getHostActivity());
            // The currently enabled options, expressed as ids, so the selection starts from the
            // stored state.
            Integer[] active = config.getEditorOptions().toOptionIds();
            l.a builder = new l.a(getHostActivity());
            builder.f(R.string.editor_settings_layer_settings);
            builder.a(active, ( dialog, which, text) -> {
                // The chosen indices build a new option set, which is persisted and applied to the
                // open editor at once; the callback returns true.
                EditorOptions options = new EditorOptions(which);
                config.setFormulaEditorOptions(options.getFlags());
                applyOptions(options);
                return true;
            });
            builder.a(EditorOptions.getOptionLabels(getHostActivity()));
            builder.e(android.R.string.ok);
            builder.c(android.R.string.cancel);
            builder.d();
        }

        if (id == R.id.action_save) {
            // The formula is stored and the dialog closed before the render module's update flags
            // are emitted, so listeners refresh against the saved value.
            saveValue(formula);
            closeDialog();

            if (getRenderModule() != null) {
                KUpdateBus.getInstance().emitFlags(getRenderModule().getUpdateFlags());
            }
            getHostActivity().getNotifier().show(getHostActivity(), getHostActivity().getStyle());
        }

        if (id == R.id.action_star) {
            l.a builder = new l.a(getHostActivity());
            builder.f(R.string.action_fave);
            builder.b(InputType.TYPE_CLASS_TEXT);
            builder.a(2, 80);
            builder.e(R.string.action_save);
            builder.a(R.string.editor_text_function_fave_name, R.string.empty, false, ( dialog, input) -> {
                new FaveSaveTask(getActivity(), R.string.editor_dialog_saving).execute(formula, input.toString());
                setKeyboardVisible(false);
            });
            builder.d();
        } else if (editorApps != null && id >= 0 && id < editorApps.length) {
            Intent intent = KEditorEnv.buildKodeEditorIntent(editorApps[id]);
            intent.putExtra("org.lansaza.extra.KODE", formula);
            startActivityForResult(intent, 768);
        }

        // Handled or not, the result is whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Options come from stored config, then the saved formula is put back with clear set, so
        // the restored editor shows exactly the last text.
        applyOptions(KEditorConfig.getInstance(getHostActivity()).getEditorOptions());
        if (editorView != null) {
            editorView.insertText(formula, true);
        }
    }

    @Override
    public void onFormulaChanged(String formula) {
        updateFormula(formula);
    }

    @Override
    protected void onUpdate(KUpdateFlags flags) {
        super.onUpdate(flags);
        // Re-evaluates only when the changed flags overlap those the last evaluation depended on,
        // which avoids rendering on unrelated updates.
        if (expression != null && expression.getUpdateFlags().intersects(flags)) {
            updateFormula(formula);
        }
    }

    public void showFunctionDetail(Uri detailUri) {
        FunctionDetailFragment list = FunctionDetailFragment.newInstance(detailUri);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Added to the back stack so onBackPressed can pop back to the list.
        ft.addToBackStack(null);
        ft.replace(R.id.container, list);
        ft.commit();
        String funcName = SampleEntry.getSampleName(detailUri);
        AnalyticsHelper.getInstance(getHostActivity()).logFunctionSelected(funcName);
    }

    public void insertText(String text, boolean clear) {
        if (editorView != null) {
            editorView.insertText(text, clear);
        }
    }

    /**
     * Sets the text on the shared expression and renders it for the current module. When a flag
     * set is passed in, the dependencies are merged into it. In BB code mode the output is then
     * parsed into styled text.
     */
    public CharSequence evaluateFormula(String formula, KUpdateFlags updateFlags) {
        expression.setExpression(formula);
        String text = expression.evaluateForModule(getRenderModule());
        if (updateFlags != null) {
            updateFlags.addAll(expression.getUpdateFlags());
        }
        if (hasBBCodeArgument()) {
            return BBCodeParser.parse(getKContext2(), text);
        } else {
            return text;
        }
    }

    private boolean hasBBCodeArgument() {
        // A missing or empty "bbcode" argument counts as plain text mode.
        return getArguments() != null && !TextUtils.isEmpty(getArguments().getString("bbcode"));
    }

    private void applyOptions(EditorOptions options) {
        // Null checks let this run before the views have been looked up; whichever view is missing
        // is skipped.
        if (editorView != null) {
            editorView.setOptions(options);
        }
        if (previewView != null) {
            previewView.setTextAppearance(getHostActivity(), options.getPreviewStyle());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FaveSaveTask extends ProgressAsyncTask<String, Void, Throwable> {

        FaveSaveTask(Context context, int msgId) {
            super(context, msgId);
        }

        @Override
        protected Throwable doInBackground(String... params) {
            try {
                SampleEntry.addFave(getContext2(), params[0], params[1]);
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            super.onPostExecute(throwable);
            if (throwable != null) {
                KEnv.handleException(getContext2(), throwable);
            }
        }
    }
}
