/*
 * Settings list item that binds an ActionListPreference for a touch event and picks its default
 * icon and title from an integer action type. The chaining setters store the type and the event.
 * createPreference asks the factory for the preference by the item's key. onBindPreference pushes
 * both values onto the holder's preference and then fills in any missing defaults.
 */
package org.lansaza.lib.editor.settings.items;

import android.content.Context;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.ActionListPreference;
import org.lansaza.lib.editor.preference.Preference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class ActionListPreferenceItem extends PreferenceItem<ActionListPreferenceItem, ActionListPreference> {

    /**
     * Read once when the class is initialized, so every instance reports the same value from
     * getType.
     */
    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Chooses the default icon and title at bind time. Values 1 and 2 have their own branches, and
     * 0 (the default) or any other value falls to the last branch.
     */
    private int actionType = 0;
    private TouchEvent touchEvent;

    public ActionListPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
    }

    public ActionListPreferenceItem setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        // The setters return the preference so they can chain. The result is held as the base
        // Preference because only setIcon and setTitle follow.
        Preference pref = ((ActionListPreference) vh.getPreference()).setActionType(actionType).setTouchEvent(touchEvent);
        Context context = vh.itemView.getContext();
        // Each default applies only when the item has none of its own: the icon when hasIcon is
        // false, the title when hasSummary is false. For example, type 2 with no icon and no
        // summary gets the link icon and the shortcut title string.
        if (actionType == 1) {
            if (!hasIcon()) {
                pref.setIcon(CommunityMaterial.Icon.cmd_launch);
            }
            if (!hasSummary()) {
                pref.setTitle(context.getString(R.string.editor_settings_touch_activity));
            }

        } else if (actionType == 2) {
            if (!hasIcon()) {
                pref.setIcon(CommunityMaterial.Icon.cmd_link);
            }
            if (!hasSummary()) {
                pref.setTitle(context.getString(R.string.editor_settings_touch_shortcut));
            }
        } else {
            if (!hasIcon()) {
                pref.setIcon(CommunityMaterial.Icon.cmd_apps);
            }
            if (!hasSummary()) {
                pref.setTitle(context.getString(R.string.editor_settings_touch_app));
            }

        }

    }

    @Override
    public ActionListPreference createPreference() {
        return createFactory().createActionList(getKey());
    }

    public ActionListPreferenceItem setActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public TouchEvent getTouchEvent() {
        return touchEvent;
    }
}
