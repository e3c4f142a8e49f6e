/*
 * Passes a choice from a MaterialDialog list to PreviewRatioOption, handing over the stored ratio
 * strings along with the dialog, view, index and item text so onRatioSelected can apply it.
 */
package org.lansaza.lib.editor.preview;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public final class RatioItemCallback implements MaterialDialog.j {
    public final PreviewRatioOption ratioOption;
    public final String[] ratios;

    public RatioItemCallback(final PreviewRatioOption ratioOption, final String[] strings) {
        this.ratioOption = ratioOption;
        this.ratios = strings;
    }

    @Override
    public final boolean a(final MaterialDialog dialog, final View view, final int n, final CharSequence charSequence) {
        this.ratioOption.onRatioSelected(this.ratios, dialog, view, n, charSequence);
        return true;
    }
}
