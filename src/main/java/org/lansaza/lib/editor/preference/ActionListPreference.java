/*
 * A preference that opens an app, shortcut or activity picker according to actionType and displays
 * the chosen action's label. When a TouchEvent is attached, the picker receives the event's index,
 * the "intent" preference key and the event's module, and the label is read from the event's
 * intent. Without a TouchEvent, the label comes from parsing the stored string value as an intent
 * URI.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.BaseFragmentBuilder;
import org.lansaza.lib.editor.BaseModuleFragment;
import org.lansaza.lib.editor.dialogs.ActivityListPickerFragment;
import org.lansaza.lib.editor.dialogs.AppListPickerFragment;
import org.lansaza.lib.editor.dialogs.AppShortcutPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.render.TouchEvent;

/**
 * Picks the app, shortcut or activity launched by a touch event. It shows the intent's
 * "org.lansaza.intent.label" extra.
 */
@SuppressLint("ViewConstructor")
public final class ActionListPreference extends Preference<ActionListPreference> {

    private TextView valueView;
    /**
     * Selects the picker: 0 means apps, 2 means shortcuts, and any other value, 1 included, means
     * activities.
     */
    private int actionType = 0;
    /**
     * When null, the display value is parsed from this preference's stored string instead of taken
     * from an event.
     */
    private TouchEvent touchEvent = null;

    public ActionListPreference(BasePrefFragment parent, String key) {
        super(parent, key);
        valueView = (TextView) findViewById(R.id.value);
    }

    public ActionListPreference setActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public ActionListPreference setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        invalidate();
        return this;
    }

    @Override
    protected void onPreferenceClick(int mode) {
        BaseFragmentBuilder builder = newFragmentBuilder(getPickerFragmentClass());

        if (touchEvent != null) {
            builder.putInt("org.lansaza.args.editor.EVENT_INDEX", touchEvent.getIndex());
            builder.putString("org.lansaza.args.editor.PREF_KEY", "intent");
            builder.setModule(touchEvent.getModule());
        }

        // Without a touch event, the picker opens with no event arguments and no module.
        builder.enablePreview().show();
    }

    private Class<? extends BaseModuleFragment> getPickerFragmentClass() {
        switch (actionType) {
            case 0:
                return AppListPickerFragment.class;
            case 2:
                return AppShortcutPickerFragment.class;
            default:
                return ActivityListPickerFragment.class;
        }
    }

    @Override
    protected CharSequence getDisplayValue() {
        // A parse failure or any other exception shows "None". A failing getIntent on the event
        // instead yields an empty intent, whose missing label extra gives null, so the value text
        // is blank rather than "None".
        try {
            Intent intent;
            if (touchEvent != null) {
                try {
                    intent = touchEvent.getIntent();
                } catch (Exception e) {
                    intent = new Intent();
                }
            } else {
                intent = Intent.parseUri(getStringValue(), Intent.URI_INTENT_SCHEME);
            }
            return intent.getStringExtra("org.lansaza.intent.label");
        } catch (Exception e) {
            return "None";
        }
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }
}
