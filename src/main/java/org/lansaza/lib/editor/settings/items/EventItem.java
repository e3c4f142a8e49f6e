/*
 * Settings list item that shows one touch event at a given position, bound to an EventPreference.
 * The position doubles as the item's key. createPreference and onBindPreference both set the same
 * index, event and title, and createPreference also sets a fixed mouse icon.
 */
package org.lansaza.lib.editor.settings.items;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.EventPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.TouchEvent;

@SuppressWarnings("unused")
public class EventItem extends PreferenceItem<EventItem, EventPreference> {
    private final TouchEvent touchEvent;
    private final int index;

    public EventItem(BaseRListPrefFragment fragment, TouchEvent touchEvent, int index) {
        // The key is the index as text, for example index 3 gives key "3".
        super(fragment, String.valueOf(index));
        this.touchEvent = touchEvent;
        this.index = index;
    }

    @Override
    public int getType() {
        // Returns a resource id rather than a generated one, so all event items share this single
        // type.
        return R.id.action_play;
    }

    private String getSummary() {
        // The title is built from the event action's label in the current context together with a
        // single space.
        return g_2.f(touchEvent.getAction().getLabel(getContext()), " ");
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((EventPreference) vh.getPreference())
                .setEventIndex(index)
                .setTouchEvent(touchEvent)
                .setTitle(getSummary());
    }

    @Override
    public EventPreference createPreference() {
        // A new preference starts with the same values that bind later reapplies, plus the mouse
        // icon, which bind does not touch.
        return createFactory()
                .createEvent(getKey())
                .setEventIndex(index)
                .setTouchEvent(touchEvent)
                .setIcon(CommunityMaterial.Icon.cmd_mouse)
                .setTitle(getSummary());
    }
}
