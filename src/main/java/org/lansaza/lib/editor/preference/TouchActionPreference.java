/*
 * A settings row for a touch event's launch target. It shows the stored string. A click opens one
 * of three picker dialogs through createEditorBuilder, with preview enabled, and the mode set
 * through setMode decides which one.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.LauncherActivityPickerDialog;
import org.lansaza.lib.editor.dialogs.LauncherAppPickerDialog;
import org.lansaza.lib.editor.dialogs.ShortcutPickerDialog;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.render.TouchEvent;

/**
 * Row of a touch event's launch target: a click opens the app (mode 0), activity (1) or shortcut
 * (2) picker on the event.
 */
@SuppressLint("ViewConstructor")
public final class TouchActionPreference extends BasePreference<TouchActionPreference> {

    private final TextView valueView;
    /**
     * Defaults to 0. A value of 1 opens the activity picker and 2 the shortcut picker; 0 or any
     * other number falls back to the app picker.
     */
    private int mode = 0;
    /**
     * Storing it refreshes the row, but the click handling in this class never reads it.
     */
    private TouchEvent touchEvent;

    public TouchActionPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    /**
     * Unlike setTouchEvent, this does not refresh the row, because the mode only decides which
     * picker opens.
     */
    public TouchActionPreference setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public TouchActionPreference setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getStringValue();
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onActionClick(int viewId) {
        createEditorBuilder(mode == 1 ? LauncherActivityPickerDialog.class
                : mode == 2 ? ShortcutPickerDialog.class : LauncherAppPickerDialog.class)
                .enablePreview()
                .commit();
    }
}
