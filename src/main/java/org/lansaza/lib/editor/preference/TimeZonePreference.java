/*
 * Stores a time zone ID picked from the Joda-Time list of available zones, with a blank value
 * meaning the default zone. The picker preselects the stored zone, or the current context zone
 * when the stored one is blank or not listed. Choosing an item stores its ID, and the neutral
 * button clears the value back to blank.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;

@SuppressLint("ViewConstructor")
public final class TimeZonePreference extends BasePreference<TimeZonePreference>
        implements MaterialDialog.ListCallbackSingleChoice, MaterialDialog.SingleButtonCallback {

    private final TextView valueView;

    public TimeZonePreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isResettable() {
        return false;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        // The item text is a Joda zone ID such as "Europe/Paris", and it is stored as is.
        setValue(text);
        return true;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // Only the neutral button is registered with this callback, so it is the only way to clear
        // the value; the cleared value then displays as the default label.
        setValue("");
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        // Blank means whitespace-only as well as null or empty, so "  " also shows the default
        // label.
        return StringUtils.isBlank(value) ? getContext().getString(R.string.option_timezone_default) : value;
    }

    @Override
    protected String getFormulaTip() {
        return getContext().getString(R.string.editor_text_formula_return_tz);
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onActionClick(int which) {
        // Copied into a list so indexOf can find the position to preselect.
        List<String> availableList = new ArrayList<>(DateTimeZone.getAvailableIDs());
        int selectedId = StringUtils.isBlank(getStringValue()) ? -1 : availableList.indexOf(getStringValue());
        if (selectedId < 0) {
            // When the context's current zone is not in the list either, selectedId stays -1 and
            // nothing is preselected.
            selectedId = availableList.indexOf(getKContext().getTime().getZone().getID());
        }

        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .itemsCallbackSingleChoice(selectedId, this)
                .items(availableList)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.option_timezone_default)
                .onNeutral(this)
                .stackingBehavior(StackingBehavior.ALWAYS)
                .show();
    }
}
