/*
 * Dialog for editing a text expression and seeing what it evaluates to live. onActivityCreated
 * builds a single StringExpression, caches its documented functions for the child pages, sets up
 * the one-tab pager and applies the starting value. Child fragments call applyExpression to change
 * the text and evaluatePreview to evaluate other strings. Both go through that same
 * StringExpression, so the status text reflects whichever evaluation ran last. Save stores the
 * last applied text and cancel discards it.
 */
package org.lansaza.lib.editor.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.atermenji.android.iconicdroid.icon.AndroidIcons;

import java.util.Map;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R$id;
import org.lansaza.lib.R$layout;
import org.lansaza.lib.R$string;
import org.lansaza.lib.editor.OnBackPressedListener;
import org.lansaza.lib.parser.StringExpression;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Implements a dialog and basic tab system to handle expressions.
 *
 * It also implements a live preview system.
 */
public class ExpressionEditorFragment extends BaseDialogFragment implements OnBackPressedListener {

    private static final String TAG = KLog.makeLogTag(ExpressionEditorFragment.class);

    private String expressionText = "";
    private ViewPager pager;
    private TextView previewView;
    private TextView previewTitleView;
    private StringExpression expression;
    private Map<String, DocumentedFunction> functions;

    /**
     * Adds a text watcher to the preview view.
     *
     * @param watcher
     */
    protected void addPreviewWatcher(TextWatcher watcher) {
        // previewView is only set in onActivityCreated, so a watcher added before then is dropped
        // without notice.
        if (previewView != null) {
            previewView.addTextChangedListener(watcher);
        }
    }

    /**
     * Checks whether the currently selected tab handles back
     * 
     * @see OnBackPressedListener
     *
     * @return true if we have handled the back
     */
    @Override
    public boolean onBackPressed() {
        // FragmentPagerAdapter tags each page it adds as "android:switcher:" plus the pager view
        // id and the page position, so the current page can be found by rebuilding that tag; pager
        // must already be set up by onActivityCreated.
        String tag = "android:switcher:" + R$id.pager + ":" + pager.getCurrentItem();
        Fragment page = getChildFragmentManager().findFragmentByTag(tag);
        // The back press counts as handled only if the current page exists, implements the
        // listener and returns true itself.
        return page != null && page instanceof OnBackPressedListener && ((OnBackPressedListener) page).onBackPressed();
    }

    /**
     * Remembers the text for a later save, shows its evaluated result and returns the status the
     * evaluation left behind.
     */
    protected String applyExpression(String text) {
        expressionText = text;
        previewView.setText(evaluatePreview(text));
        return expression.getStatusText();
    }

    /**
     * Removes a previously added text watcher.
     *
     * @param watcher
     */
    protected void removePreviewWatcher(TextWatcher watcher) {
        if (previewView != null) {
            previewView.removeTextChangedListener(watcher);
        }
    }

    protected String evaluatePreview(String text) {
        // Replaces the shared expression's text, so any call here also changes what getStatusText
        // reports afterwards.
        expression.setExpression(text);
        return expression.getResult();
    }

    protected String getExpressionText() {
        return expressionText;
    }

    protected Map<String, DocumentedFunction> getFunctions() {
        return functions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        expression = new StringExpression(getKContext());

        // Cached once here; the list, detail and adapter classes all read this same map through
        // getFunctions.
        functions = expression.getFunctions(true);

        previewTitleView = (TextView) getView().findViewById(R$id.preview_title);
        previewView = (TextView) getView().findViewById(R$id.preview);

        if (getArguments() != null) {
            String previewTitle = getArguments().getString("org.lansaza.args.editor.PREF_CLASS");
            if (!TextUtils.isEmpty(previewTitle)) {
                previewTitleView.setText(previewTitle);
            }
        }

        pager = (ViewPager) getView().findViewById(R$id.pager);
        pager.setAdapter(new ExpressionEditorFragment$EditorPagerAdapter(this, getChildFragmentManager()));
        pager.setCurrentItem(0);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R$id.tabs);
        tabs.setViewPager(pager);

        // With no starting value nothing is applied, and expressionText keeps its empty default,
        // which is what save would store.
        String text = getStringValue();
        if (text != null) {
            applyExpression(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuBuilder b = new MenuBuilder(getEditorActivity(), menu);
        b.addItem(R$id.action_cancel, R$string.action_cancel, AndroidIcons.CANCEL);
        b.addItem(R$id.action_save, R$string.action_save, AndroidIcons.TICK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R$layout.kw_dialog_text_editor, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();

        if (i == R$id.action_save) {
            // Stores the last text given to applyExpression, not what the preview view shows.
            setStringValue(expressionText);
            close();
        } else if (i == R$id.action_cancel) {
            close();
        }
        return super.onOptionsItemSelected(item);
    }

}
