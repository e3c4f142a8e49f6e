/*
 * An edit text that sends every selection change to one registered listener and applies
 * search-and-replace either to the selected range or to the whole text. Each call to
 * setSelectionChangedListener replaces the previous listener.
 */
package org.lansaza.lib.editor.expression;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.EnumSet;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.TextReplaceDialog;
import org.lansaza.lib.options.TextReplaceOptions;
import org.lansaza.lib.utils.StringUtils;

/**
 * Internal editing {@link AppCompatEditText} that is aware of text selection changes and allow
 * replacing/modifying a portion of the text
 */
public class EditorTextView extends AppCompatEditText implements TextReplaceDialog.ReplaceCallback {

    /**
     * At most one listener; while it is null, selection changes are not forwarded.
     */
    private EditorTextView.SelectionChangedListener selectionListener;

    public EditorTextView(Context context) {
        this(context, null);
    }

    public EditorTextView(Context context, AttributeSet attrs) {
        // The two shorter constructors chain down to the editTextStyle default style attribute.
        this(context, attrs, R.attr.editTextStyle);
    }

    public EditorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReplace(@NonNull String search, @NonNull String replace,
                            EnumSet<TextReplaceOptions> options) {
        String text = getEditableText().toString();
        // Replacement happens only inside a non-empty selection. For example, with text "a b a",
        // selection 0..3 and a search for "a" replaced by "x", the result is "x b" plus " a",
        // giving "x b a". Otherwise the whole text is replaced.
        if (getSelectionStart() >= 0 && getSelectionEnd() > getSelectionStart()) {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            // The lang3 substring clamps out-of-range indices instead of throwing.
            String selectedText = org.apache.commons.lang3.StringUtils.substring(text, start, end);
            String replacedText = StringUtils.replace(selectedText, search, replace, options);
            setText(org.apache.commons.lang3.StringUtils.substring(text, 0, start) + replacedText +
                    org.apache.commons.lang3.StringUtils.substring(text, end));
            // Replacing the text moves the cursor, so it is set back to where the old selection
            // started.
            setSelection(start);
        } else {
            setText(StringUtils.replace(text, search, replace, options));
        }

    }

    /**
     * Removes every span of a specific class in the current text
     * @param spanType the class of the spans to remove
     */
    protected void removeSpans(Class<?> spanType) {
        if (getText() != null) {
            Object[] spans = getText().getSpans(0, getText().length(), spanType);
            if (spans != null) {
                for (Object span : spans) {
                    getText().removeSpan(span);
                }
            }
        }
    }

    /**
     * Subscribe it to selection changes
     */
    protected void setSelectionChangedListener(EditorTextView.SelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The widget's own handling runs first, and only then is the listener notified.
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * An internal listener that would be given selection through {@link EditorView}
     */
    interface SelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
