package org.lansaza.lib.editor.expression;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;


import java.util.Map;
import java.util.Objects;

import org.lansaza.lib.R;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.parser.ExpressionEvaluator;

/**
 * {@link LinearLayout} that contains an helper text field:
 * - a {@link EditorTextView} as editor
 * - a bottom hint view with error messages and, when the text has at most 2 lines, argument info
 * - a top hint/helper view that appears when a formula contains supported functions
 * - a {@link EditorToolbar} with the various formatting/editing
 */
public class EditorView extends LinearLayout implements TextWatcher, EditorTextView.SelectionChangedListener {

    // The editor text view
    private EditorTextView editor;

    // The function detected as selected by the cursor position. This is non-null only if the cursor
    // position is inside a formula ${...}
    private DocumentedFunction currentFunction = null;

    // The parenthesis positions and the argument index for the possible found function
    private int openParenIndex = 0;
    private int closeParenIndex = 0;
    private int argumentIndex = -1;

    // Informs if the cursor position is inside a ${...} formula
    private boolean inFormula = false;

    // Hint views
    private TextView bottomHint;
    private TextView topHint;

    private View divider;
    private EditorToolbar toolbar;
    private ExpressionCallbacks callbacks;

    // An optional text shown in the top hint when no function is selected
    private String formulaHint = "";

    private final SpannableStringBuilder errorText = new SpannableStringBuilder();
    private final SpannableStringBuilder topText = new SpannableStringBuilder();
    private final SpannableStringBuilder bottomText = new SpannableStringBuilder();
    private Map<String, DocumentedFunction> functions;

    /**
     * Internal listener for reporting text changes into the expected formula
     */
    public interface ExpressionCallbacks {
        void onExpressionChanged(String expression);
    }

    /**
     * {@inheritDoc}
     */
    public EditorView(Context context) {
        super(context);
        init(context);
    }

    /**
     * {@inheritDoc}
     */
    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * {@inheritDoc}
     */
    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Updates the text view to match the current editor state based on a set indexes for the function
     * ${..}, the position of the opening and closing parenthesis
     */
    private void refreshHints() {
        if (editor == null) {
            return;
        }

        // Highlighting runs whatever the line count.
        highlightArguments();

        // With more than 2 lines only error messages remain visible. Hints, toolbar and divider
        // are hidden.
        if (editor.getLineCount() > 2) {
            // Hide hints and divider & toolbar
            topHint.setVisibility(GONE);
            toolbar.setVisibility(GONE);
            divider.setVisibility(GONE);
            // Bottom text is used also for error messages, so show only if needed
            if (TextUtils.isEmpty(errorText)) {
                bottomHint.setVisibility(GONE);
            } else {
                bottomHint.setVisibility(VISIBLE);
                bottomHint.setText(errorText);
            }
        } else {
            toolbar.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            toolbar.setInsideFormula(inFormula);
            updateTopHint();
            updateBottomHint();
        }
    }

    /**
     * Finds the nearest function definition ${...} starting from the cursor position
     *
     * @return true is the nearest function has changed
     */
    private boolean updateCurrentFunction() {
        // Now, let's move on search of the current selected function (to display hints)
        int tmpOpen = 0;
        int tmpClose = 0;
        DocumentedFunction newFunction = null;

        if (editor != null && inFormula) {
            // The scan starts at the character before the cursor. It needs at least index 3 so two
            // characters can precede a '('. For example, in "$tc(" the '(' at 3 gives the key
            // "tc".
            int cursorPos = editor.getSelectionStart() - 1;
            if (cursorPos >= 3 && functions != null && functions.size() > 0) {
                CharSequence text = editor.getEditableText();
                int parenthesisBalance = 0;

                // Backward search for the previous function
                for (int i = cursorPos; i > 2; i--) {
                    if (i < text.length()) {
                        if (text.charAt(i) == ')') {
                            parenthesisBalance++;
                        } else if (parenthesisBalance > 0 && text.charAt(i) == '(') {
                            parenthesisBalance--;
                        } else if (text.charAt(i) == '(') {
                            String functionKey = "" + text.charAt(i - 2) + text.charAt(i - 1);
                            tmpOpen = i;
                            if (functions.containsKey(functionKey)) {
                                newFunction = (DocumentedFunction) functions.get(functionKey);
                                break;
                            }
                        }
                    }
                }

                // Forward search for closed parenthesis
                parenthesisBalance = 0;
                // A '(' exactly at cursorPos is not counted, so a cursor right after '(' still
                // finds its own ')'. The first unmatched ')' is the close, and tmpClose stays 0
                // when none exists.
                for (int i = cursorPos; i < text.length(); i++) {
                    if (text.charAt(i) == '(' && i > cursorPos) {
                        parenthesisBalance++;
                    } else if (parenthesisBalance > 0 && text.charAt(i) == ')') {
                        parenthesisBalance--;
                    } else if (text.charAt(i) == ')') {
                        tmpClose = i;
                        break;
                    }
                }
            }
        }

        // Compared by reference and index, so hints are refreshed only when one of them changes.
        if (currentFunction != newFunction || openParenIndex != tmpOpen || closeParenIndex != tmpClose) {
            currentFunction = newFunction;
            openParenIndex = tmpOpen;
            closeParenIndex = tmpClose;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches for the current argument where the cursor is (coma separated).
     *
     * @return true is the nearest parameter has changed
     */
    private boolean updateArgumentIndex() {
        // Now, let's move on search of the current selected function (to display hints)
        int newArgumentIndex = -1;

        if (editor != null && inFormula && currentFunction != null) {
            int cursorPos = editor.getSelectionStart() - 1;
            if (cursorPos >= 3 && functions != null && functions.size() > 0) {
                CharSequence text = editor.getEditableText();
                int parenthesisBalance = 0;
                int tmpArg = 0;

                // Backward search for the opening parenthesis, counting the commas on the way
                for (int i = cursorPos; i > 2; i--) {
                    if (i < text.length()) {
                        if (text.charAt(i) == ')') {
                            parenthesisBalance++;
                        } else if (parenthesisBalance > 0 && text.charAt(i) == '(') {
                            parenthesisBalance--;
                        } else if (text.charAt(i) == '(') {
                            newArgumentIndex = tmpArg;
                            break;
                        } else if (parenthesisBalance == 0 && text.charAt(i) == ',') {
                            tmpArg++;
                        }
                    }
                }
            }
        }
        if (argumentIndex != newArgumentIndex) {
            argumentIndex = newArgumentIndex;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the cursor is in the middle of a ${...} formula
     * @return true if the in-formula state has changed
     */
    private boolean updateInFormula() {
        boolean newInFormula = false;
        if (editor != null) {
            int cursorPos = editor.getSelectionStart();
            int openedDollars = 0;
            CharSequence text = editor.getEditableText();
            for (int i = 0; i < cursorPos; i++) {
                if (i < text.length()) {
                    if (text.charAt(i) == '$') {
                        openedDollars++;
                    }
                }
            }
            // An odd number of '$' before the cursor means the cursor is inside ${...}. For
            // example, in "a $b$ $c" with the cursor at the end there are 3 dollars, so it is
            // inside. Escaped dollars are not treated differently.
            newInFormula = (openedDollars % 2 == 1);
        }
        if (inFormula != newInFormula) {
            inFormula = newInFormula;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inits view internals
     */
    private void init(Context context) {
        this.functions = new java.util.HashMap<>();
        for (DocumentedFunction function : ExpressionEvaluator.getDocumentedFunctions()) {
            functions.put(function.getName(), function);
        }
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater).inflate(R.layout.kw_expression_editor, this, true);
    }

    /**
     * Updates the bottom hint (with the current argument or error messages)
     */
    private void updateBottomHint() {
        bottomText.clear();
        // Errors come first, and argument info follows on a new line.
        if (errorText.length() > 0) {
            bottomText.append(errorText);
        }
        // Guards against an index past the function's declared arguments.
        if (currentFunction != null && argumentIndex >= 0 &&
                argumentIndex < currentFunction.getArguments().length) {
            DocumentedFunction.Argument arg = currentFunction.getArguments()[argumentIndex];
            String argName = arg.getText().toLowerCase();
            if (bottomText.length() > 0) {
                bottomText.append("\n");
            }
            bottomText.append(StringUtils.capitalize(argName));
            // The bold span is measured back from the end by argName's length, so it assumes
            // capitalize keeps that length.
            bottomText.setSpan(new StyleSpan(Typeface.BOLD),
                    bottomText.length() - argName.length(), bottomText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomText.append(": ").append(arg.getDescription(getContext()));
        }

        bottomHint.setVisibility(bottomText.length() > 0 ? VISIBLE : GONE);
        bottomHint.setText(bottomText);
    }

    /**
     * Updates top hint with formula info (if any) or formula name and list of arguments (if in formula)
     */
    private void updateTopHint() {
        topText.clear();

        if (currentFunction != null) {
            currentFunction.appendStyledSyntax(topText, argumentIndex);
        } else if (!TextUtils.isEmpty(formulaHint)) {
            topText.append(formulaHint);
        }
        if (topText.length() == 0) {
            topHint.setVisibility(GONE);
        } else {
            topHint.setVisibility(VISIBLE);
            topHint.setText(topText);
        }
    }

    /**
     * Highlights the parentheses of the current function if in a valid formula
     */
    private void highlightArguments() {
        // Every ForegroundColorSpan is removed first so highlights from an earlier cursor position
        // do not remain.
        editor.removeSpans(ForegroundColorSpan.class);

        // textLen is length - 1. Both indexes must be below it before they are highlighted.
        int textLen = editor.getText().length() - 1;
        if (inFormula && currentFunction != null && openParenIndex >= 0 && openParenIndex < textLen &&
                closeParenIndex > openParenIndex && closeParenIndex < textLen) {
            int colorAccent = ThemeUtils.getThemeColor(getContext(), R.attr.colorAccent);
            editor.getText().setSpan(
                    new ForegroundColorSpan(colorAccent),
                    openParenIndex, openParenIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editor.getText().setSpan(
                    new ForegroundColorSpan(colorAccent),
                    closeParenIndex, closeParenIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Triggered whenever the selection (cursor) position changes
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {

        boolean needRefresh = false;
        // Order matters: the function search needs inFormula, and the argument search needs
        // currentFunction. The non-short-circuit |= makes all three updates run.
        needRefresh |= updateInFormula();
        needRefresh |= updateCurrentFunction();
        needRefresh |= updateArgumentIndex();

        if (needRefresh) {
            refreshHints();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (callbacks != null) {
            // Every edit forwards the full current text.
            callbacks.onExpressionChanged(editable.toString());
        }
    }

    /**
     * Wraps current selection (or cursor) with open/close given strings
     */
    public void wrapSelection(@NonNull String open, @NonNull String close) {
        if (editor == null) {
            return;
        }
        // A missing selection (negative) is clamped to 0.
        int selStart = Math.max(editor.getSelectionStart(), 0);
        int selEnd = Math.max(editor.getSelectionEnd(), 0);
        // close is inserted first so selEnd still points to the right place. Inserting open first
        // would shift it by open.length(). For example, selecting "ab" (0..2) with "$" and "$"
        // gives "$ab$" with the cursor at 3, just before close.
        editor.getText().replace(selEnd, selEnd, close);
        editor.getText().replace(selStart, selStart, open);
        editor.setSelection(selStart + open.length() + (selEnd - selStart));
        editor.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 1 is InputMethodManager.SHOW_IMPLICIT.
        Objects.requireNonNull(inputMethodManager).showSoftInput(editor, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No action needed
    }

    /**
     * If {@code replace} is true then it will replace the entire text with the given text
     * otherwise it will be inserted in place or surrounding the selection
     */
    public void insertText(@NonNull String text, boolean replace) {
        if (editor == null) {
            return;
        }
        if (!replace) {
            text = text.trim();
            int selStart = Math.max(editor.getSelectionStart(), 0);
            int selEnd = Math.max(editor.getSelectionEnd(), 0);
            String beforeText = editor.getText().toString().substring(0, selStart);
            // '$' count is the length difference after removing every '$'. The same odd-count rule
            // as updateInFormula applies.
            int openedDollars = beforeText.length() - beforeText.replace("" + '$', "").length();
            boolean inFormula = (openedDollars % 2 == 1);

            // Add text (let's check if we are already in a formula ${..}
            if (inFormula && text.length() > 2 && text.charAt(0) == '$' && text.charAt(text.length() - 1) == '$') {
                text = text.substring(1, text.length() - 1);
            }
            // min/max lets a reversed selection be replaced too.
            editor.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd),
                    text, 0, text.length());
        } else {
            // Clear current text
            editor.setText("");
            // Append new
            editor.append(text);
        }
        editor.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after inflation from XML. If it does not run, editor stays null and the null checks
        // in refreshHints, wrapSelection and insertText return early.
        divider = findViewById(R.id.divider);
        toolbar = findViewById(R.id.toolbar);
        topHint = findViewById(R.id.edit_hint_top);
        bottomHint = findViewById(R.id.edit_hint_bottom);
        editor = findViewById(R.id.edit);
        editor.addTextChangedListener(this);
        editor.setSelectionChangedListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No action needed
    }

    /**
     * Links the view with its {@link ExpressionCallbacks} listener
     */
    public void setCallbacks(ExpressionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Shows a validation error in the bottom hint
     * @param errorText the error message to show or null if no error
     */
    public void setException(String errorText) {
        // Only a changed message clears and refreshes. A null or empty message removes the error,
        // and text is shown lowercased in white on dark red.
        if (!this.errorText.toString().equals(errorText)) {
            this.errorText.clear();
            if (!TextUtils.isEmpty(errorText)) {
                this.errorText.append(errorText.toLowerCase());
                int textLen = this.errorText.length();
                this.errorText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                        0, textLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.errorText.setSpan(new BackgroundColorSpan(Color.parseColor("#AA0000")),
                        0, textLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            refreshHints();
        }
    }

    /**
     * Sets a hint shown in the top view when the cursor is not inside a known function
     * @param formulaHint the hint text
     */
    public void setFormulaHint(String formulaHint) {
        // Shown only while no known function is detected at the cursor.
        this.formulaHint = formulaHint;
        refreshHints();
    }

    /**
     * Sets {@link EditorOptions} options to the editor
     */
    public void setOptions(@NonNull EditorOptions options) {
        // Requires the child views to be bound.
        editor.setTextAppearance(getContext(), options.getThemeResId());
        toolbar.setVisibility(options.hasHideToolbar() ? GONE : VISIBLE);
    }

    /**
     * Links the {@link EditorView} to a {@link RenderModule}
     * @param renderModule the {@link RenderModule} to be linked
     */
    public void setRenderModule(RenderModule renderModule) {
        if (toolbar != null) {
            toolbar.setRenderModule(renderModule);
        }
    }

    /**
     * Enables or disables BBCodes formatting
     * @param showBBCode if true BBCodes will be shown else they will be hidden
     */
    public void setShowBBCode(boolean showBBCode) {
        if (toolbar != null) {
            toolbar.setShowBBCode(showBBCode);
        }
    }
}
