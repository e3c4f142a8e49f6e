/*
 * Toggle-style option that opens a single-choice dialog of PreviewRatio values instead of
 * flipping, and stores the pick in EditorPrefs. The preference is the only state. getText and
 * isChecked read it on every call, so the label shows the current ratio and the option counts as
 * checked for any value except DEFAULT. After a pick, the PreviewListener is asked to reset the
 * preview and notifyChanged is called.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.options.PreviewRatio;
import org.lansaza.lib.utils.EnumOptions;

public class PreviewRatioOption extends PreviewToggleOption {

    private PreviewListener optionsCallbacks;

    public PreviewRatioOption(Context context) {
        super(context);
    }

    public PreviewRatioOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewRatioOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getText() {
        return super.getText() + " " + getCurrentValue().label(getContext());
    }

    @Override
    public boolean isChecked() {
        return getCurrentValue() != PreviewRatio.DEFAULT;
    }

    protected void setOptionsCallbacks(PreviewListener optionsCallbacks) {
        this.optionsCallbacks = optionsCallbacks;
    }

    @Override
    protected void toggle() {
        String[] values = EnumOptions.getNames(PreviewRatio.class.getName());
        String[] labels = EnumOptions.getLabels(getContext(), PreviewRatio.class.getName());
        new MaterialDialog.Builder(getContext())
                .items(labels)
                .itemsCallbackSingleChoice(getCurrentValue().ordinal(), (dialog, view, which, text) -> onRatioSelected(values, dialog, view, which, text))
                .show();
    }

    private boolean onRatioSelected(String[] values, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Saving first means onPreviewReset and notifyChanged both see the new value through
        // getCurrentValue.
        EditorPrefs.getInstance(getContext()).setPreviewRatio(values[which]);
        if (optionsCallbacks != null) {
            optionsCallbacks.onPreviewReset();
        }
        notifyChanged();
        // Returning true tells MaterialDialog to accept the selection.
        return true;
    }

    private PreviewRatio getCurrentValue() {
        return EditorPrefs.getInstance(getContext()).getPreviewRatio();
    }

}
