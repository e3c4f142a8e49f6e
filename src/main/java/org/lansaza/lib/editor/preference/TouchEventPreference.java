/*
 * Shows one touch event as a label built from its action, plus a detail for switch-global,
 * custom-action and music actions, and opens the touch editor for it. The editor learns which
 * event to edit only through the index passed as an argument. isEditable and isResettable both
 * return false.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.TouchEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.render.TouchEvent;

/**
 * Preference showing a touch event, opens the touch editor when clicked.
 */
@SuppressLint("ViewConstructor")
public final class TouchEventPreference extends BasePreference<TouchEventPreference>
        implements View.OnClickListener {

    /**
     * Argument key the touch editor reads to learn which event to edit.
     */
    public static final String EXTRA_EVENT_INDEX = "org.lansaza.args.editor.EVENT_INDEX";

    private final TextView valueView;
    /**
     * Defaults to 0 unless setEventIndex is called, so an unset preference opens the editor on the
     * first event.
     */
    private int eventIndex;
    private TouchEvent touchEvent;


    /**
     * Creates a touch event preference
     *
     * @param fragment reference to the fragment to work
     * @param key      the key of the preference
     */
    public TouchEventPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isResettable() {
        return false;
    }

    public TouchEventPreference setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
        return this;
    }

    public TouchEventPreference setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        // Refreshes right away, which needs the event set first, since getDisplayValue reads
        // touchEvent.
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        // For example, a SWITCH_GLOBAL event with switch name "night" reads as its action label
        // followed by " => night".
        String label = touchEvent.getAction().label(getContext());

        if (touchEvent.getAction() == TouchAction.SWITCH_GLOBAL) {
            label += " => " + touchEvent.getSwitchName();
        } else if (touchEvent.getAction() == TouchAction.KUSTOM_ACTION) {
            label += " => " + touchEvent.getKustomAction().label(getContext());
        } else if (touchEvent.getAction() == TouchAction.MUSIC) {
            label += " => " + touchEvent.getMusicAction().label(getContext());
        }
        return label;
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
        // Only the index is passed; the TouchEvent held here is used for display and is not sent
        // to the editor.
        createEditorBuilder(TouchEditorFragment.class)
                .putInt(EXTRA_EVENT_INDEX, eventIndex)
                .commit();
    }

}
