/*
 * Backs a color setting with a text label showing the stored value and a swatch filled with that
 * color, and both are refreshed in invalidate. The swatch is wired as a click target when the view
 * is built. Clicking the action opens a color picker seeded with the current value. The global
 * action offers only color-type globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;

/**
 * Custom preference to collect a color.
 *
 */
@SuppressLint("ViewConstructor")
public final class ColorPreference extends BasePreference<ColorPreference>
        implements View.OnClickListener {

    private final TextView valueView;
    private final ImageView sampleView;

    /**
     * Creates a new color preference
     *
     * @param fragment reference to the fragment to work
     * @param key      the key of the preference
     */
    public ColorPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
        this.sampleView = findViewById(R.id.sample);
        // ColorPreference has no onClick of its own, so swatch clicks reach the onClick it
        // inherits from BasePreference.
        this.sampleView.setOnClickListener(this);
        setIcon(CommunityMaterial.Icon.cmd_palette_advanced);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isResettable() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContent(Context ctx) {
        return View.inflate(ctx, R.layout.kw_preference_color, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getStringValue();
    }

    @Override
    protected String getFormulaTip() {
        return getResources().getString(R.string.editor_text_formula_return_color);
    }

    @Override
    public void invalidate() {
        // Both views stay null for any call that runs before the constructor body assigns them, so
        // the refresh is skipped until then.
        if (valueView != null && sampleView != null) {
            valueView.setText(getDisplayValue());
            // Opaque black is passed as the fallback argument for when the value yields no integer
            // color.
            sampleView.setBackgroundColor(getIntValue(0xFF000000));
        }
        super.invalidate();
    }

    @Override
    protected void onActionClick(int which) {
        Bundle args = new Bundle();
        String color = getStringValue();
        // The picker gets no starting color when the stored value is null.
        if (color != null) {
            args.putString("org.lansaza.extra.COLOR_PICKER_COLOR", color);
        }
        launchEditor("org.lansaza.DIALOG_COLOR_PICKER", args);
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.COLOR);
    }

}
