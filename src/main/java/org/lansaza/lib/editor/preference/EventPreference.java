/*
 * Summarises a touch event as its localized action name and opens the event settings screen for
 * eventIndex. For switch-global, kustom-action and music actions, the label gets a " => " suffix
 * naming the global switch or the sub-action.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.EventSettingsFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.render.TouchEvent;

@SuppressLint("ViewConstructor")
public final class EventPreference extends Preference<EventPreference> implements View.OnClickListener {

    /**
     * Stays 0 until setEventIndex is called; it is the only event data passed to the settings
     * screen.
     */
    private int eventIndex;
    private TextView valueView;
    private TouchEvent touchEvent;

    public EventPreference(BasePrefFragment parent, String key) {
        super(parent, key);

        valueView = (TextView) findViewById(R.id.value);
    }

    public EventPreference setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        invalidate();
        return this;
    }

    @Override
    protected void onPreferenceClick(int mode) {
        // Opens with show and no preview, passing only the event index.
        newFragmentBuilder(EventSettingsFragment.class)
                .putInt("org.lansaza.args.editor.EVENT_INDEX", eventIndex)
                .show();
    }

    public EventPreference setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        // touchEvent must be set before any display refresh, because it is dereferenced without a
        // check. For example, a MUSIC event reads "<music label> => <music action label>".
        String label = touchEvent.getAction().toLocalizedString(getContext());
        if (touchEvent.getAction() == TouchAction.SWITCH_GLOBAL) {
            label += " => "+touchEvent.getGlobalSwitch();
        } else if (touchEvent.getAction() == TouchAction.KUSTOM_ACTION) {
            label += " => "+touchEvent.getKustomAction().toLocalizedString(getContext());
        } else if (touchEvent.getAction() == TouchAction.MUSIC) {
            label += " => "+touchEvent.getMusicAction().toLocalizedString(getContext());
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
}
