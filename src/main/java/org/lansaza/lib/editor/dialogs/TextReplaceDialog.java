/*
 * Wraps a MaterialDialog with a custom layout that holds search and replacement fields plus regex
 * and match-case checkboxes, and hands the entered values to a ReplaceCallback on the positive
 * button. The Builder resolves string resource ids as soon as they are set. Calling create builds
 * the dialog immediately, and show only displays it.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.EnumSet;

import org.lansaza.lib.R;
import org.lansaza.lib.options.TextReplaceOptions;

public class TextReplaceDialog implements MaterialDialog.SingleButtonCallback {

    private final MaterialDialog dialog;
    private final ReplaceCallback callback;

    /**
     * The title comes from replaceText, and searchText fills the hint view, not the search field
     * itself.
     */
    private TextReplaceDialog(Builder builder) {
        callback = builder.callback;

        dialog = new MaterialDialog.Builder(builder.context)
                .title(builder.replaceText)
                .customView(R.layout.kw_dialog_replace, true)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_replace)
                .onPositive(this)
                .build();
        TextView hint = dialog.getCustomView().findViewById(R.id.hint);
        hint.setText(builder.searchText);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Registered only through onPositive, so it reacts to the positive button alone and does
     * nothing when no callback was set.
     */
    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        View content = this.dialog.getCustomView();
        if (this.callback != null) {
            // Options start empty and each checked box adds one flag, giving zero, one or both.
            EnumSet<TextReplaceOptions> options = EnumSet.noneOf(TextReplaceOptions.class);
            if (((CheckBox) content.findViewById(R.id.option_regexp)).isChecked()) {
                options.add(TextReplaceOptions.REGEXP);
            }
            if (((CheckBox) content.findViewById(R.id.option_case)).isChecked()) {
                options.add(TextReplaceOptions.MATCH_CASE);
            }
            // Both texts are read at click time, so an untouched field yields an empty string.
            String searchText = ((TextView) content.findViewById(R.id.search))
                    .getEditableText().toString();
            String replaceText = ((TextView) content.findViewById(R.id.replace))
                    .getEditableText().toString();

            callback.onReplace(searchText, replaceText, options);
        }
    }

    public interface ReplaceCallback {
        void onReplace(@NonNull String searchText, @NonNull String replaceText, EnumSet<TextReplaceOptions> options);
    }

    public static final class Builder {
        private final Context context;
        private ReplaceCallback callback = null;
        /**
         * With no setSearchText call, the hint view is left with an empty string.
         */
        private String searchText = "";
        private String replaceText = "";

        public Builder(@NonNull Context context) {
            this.context = context;
            // The title defaults to the action_replace string unless setReplaceText overrides it.
            this.replaceText = context.getString(R.string.action_replace);
        }

        public TextReplaceDialog create() {
            return new TextReplaceDialog(this);
        }

        public Builder setCallback(ReplaceCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Resolved right away with the builder's context, so a later locale change does not affect
         * it.
         */
        public Builder setSearchText(@StringRes int resId) {
            this.searchText = context.getString(resId);
            return this;
        }

        public Builder setReplaceText(@StringRes int resId) {
            this.replaceText = context.getString(resId);
            return this;
        }
    }
}
