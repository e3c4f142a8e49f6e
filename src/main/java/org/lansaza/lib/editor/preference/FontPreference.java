/*
 * Holds a font path, displays its file name, and launches a font picker with context about the
 * current space and preset. Before launching, it evaluates the setting named "text_expression" and
 * passes the result as sample text for the picker. An evaluation failure is only logged, so the
 * picker still opens, just without sample text. The global action offers font-type globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.KFile;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.utils.FileHelper;

@SuppressLint("ViewConstructor")
public final class FontPreference extends BasePreference<FontPreference> {

    /**
     * Field initializers run after the super constructor, so getKContext is already available
     * here; the one evaluator is reused on every click.
     */
    private final ExpressionTemplate textEvaluator = new ExpressionTemplate(getKContext());
    private final TextView valueView;

    public FontPreference(@NonNull BasePrefFragment fragment, String key) {
        super(fragment, key);
        valueView = findViewById(R.id.value);
    }

    @Override
    public boolean isResettable() {
        return true;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return FileHelper.getDisplayName(getStringValue());
    }

    @Override
    public void invalidate() {
        // Unlike some sibling preferences, this has no null guard, so it relies on valueView being
        // assigned before any refresh.
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    @Override
    protected void onActionClick(int which) {
        Bundle bundle = new Bundle();
        bundle.putString("kustom.extra.SPACE_ID", getKContext().getFileManager().getSpaceId().toString());
        // The archive path is added only when both a default preset file and its cached archive
        // exist; otherwise the picker gets only the space id.
        KFile presetFile = getKContext().getFileManager().getDefaultFile();
        if (presetFile != null) {
            File archiveFile = getKContext().getFileManager().getCachedFile(presetFile);
            if (archiveFile != null) {
                bundle.putString("kustom.extra.PRESET_ARCHIVE", archiveFile.getAbsolutePath());
            }
        }
        try {
            String text = resolveString("text_expression");
            // Both the raw expression and its evaluated result must be non-empty; an expression
            // that evaluates to "" leaves out the sample text.
            if (text !=null && text.length() > 0) {
                textEvaluator.setText(text);
                text = textEvaluator.evaluate();
                if (text != null && text.length() > 0) {
                    bundle.putString("kustom.extra.FONT_PICKER_SAMPLE_TEXT", text);
                }
            }
        } catch (Exception e) {
            AppLogger.warnWithException("FontListPreference", "Unable to create preview", e);
        }
        launchEditor("org.lansaza.DIALOG_FONT_PICKER", bundle);
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.FONT);
    }

}
