/*
 * Shows a dialog with search and replace fields and two option checkboxes, and passes their values
 * to a callback when a button event reaches a(). The Builder collects the context, hint and
 * callback. The constructor builds the dialog from the replace layout and writes the hint into it,
 * and a() reads the view state back at click time.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import b.a.a.c_2;
import b.a.a.l;

import java.util.EnumSet;

import org.lansaza.lib.R;
import org.lansaza.lib.options.TextReplaceOptions;

/**
 * The "Search and Replace" Dialog
 */
@SuppressWarnings("unused")
public class SearchAndReplaceDialog implements l.j_2 {

    private final l dialog;
    private final SearchAndReplaceCallback callback;

    /**
     * The hint can be set only after dialogBuilder.b() has built the dialog, because its view
     * exists from then on.
     */
    private SearchAndReplaceDialog(SearchAndReplaceDialog.Builder builder) {
        this.callback = builder.callback;

        l.a_2 dialogBuilder = new l.a_2(builder.context);
        dialogBuilder.e(builder.buttonText);
        dialogBuilder.b(
                R.layout.kw_dialog_replace,
                true);
        dialogBuilder.c(R.string.action_cancel);
        dialogBuilder.e(R.string.action_replace);
        dialogBuilder.d(this);
        this.dialog = dialogBuilder.b();
        ((TextView) dialog.d().findViewById(R.id.hint)).setText(builder.hint);
    }

    public void show() {
        this.dialog.show();
    }

    @Override
    public void a(l dialog, c_2 which) {
        // Values are read from the dialog's own view at click time, so they show whatever the user
        // last typed or checked.
        View view = this.dialog.d();

        if (this.callback != null) {
            // The flags build up from an empty set; for example, with both boxes checked the
            // callback receives {REGEXP, MATCH_CASE}, and with neither checked it receives an
            // empty set.
            EnumSet<TextReplaceOptions> options = EnumSet.noneOf(TextReplaceOptions.class);

            if (((CheckBox) view.findViewById(R.id.option_regexp)).isChecked()) {
                options.add(TextReplaceOptions.REGEXP);
            }

            if (((CheckBox) view.findViewById(R.id.option_case)).isChecked()) {
                options.add(TextReplaceOptions.MATCH_CASE);
            }

            String search = ((TextView) view.findViewById(R.id.search))
                    .getEditableText().toString();
            String replace = ((TextView) view.findViewById(R.id.replace))
                    .getEditableText().toString();

            // No callback means the input is read but nothing is done with it.
            this.callback.onReplace(search, replace, options);
        }

    }

    /**
     * Allows building of a {@link SearchAndReplaceDialog}.
     */
    @SuppressWarnings("unused")
    public static final class Builder {
        private final Context context;
        private String buttonText;
        private String hint;
        private SearchAndReplaceCallback callback = null;

        /**
         * The button text is resolved from action_replace, and without setHint the hint view
         * receives the initial value set here.
         */
        public Builder(Context context) {
            this.hint = "";
            this.buttonText = "";
            this.context = context;
            this.buttonText = context.getString(R.string.action_replace);
        }

        public SearchAndReplaceDialog.Builder setCallback(SearchAndReplaceCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The hint resource is resolved at once with the builder's context, so later changes to it
         * have no effect on this builder.
         */
        public SearchAndReplaceDialog.Builder setHint(int hintRes) {
            this.hint = context.getString(hintRes);
            return this;
        }

        public SearchAndReplaceDialog build() {
            return new SearchAndReplaceDialog(this);
        }
    }

    /**
     * Receives the raw search and replace strings and the chosen options, and leaves how to apply
     * them to the implementation.
     */
    public interface SearchAndReplaceCallback {
        void onReplace(String search, String replace, EnumSet<TextReplaceOptions> options);
    }
}
