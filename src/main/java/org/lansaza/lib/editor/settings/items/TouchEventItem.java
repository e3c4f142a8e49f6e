/*
 * Shows one TouchEvent of a list as a row keyed by its index. createPrefView builds the
 * TouchEventPreference with the index, the event, a mouse icon and the action's label as title.
 * onBindPrefView sets the index, event and title again, so a reused view shows this item's event.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.TouchEventPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.TouchEvent;

public class TouchEventItem extends PrefItem<TouchEventItem,TouchEventPreference> {

    private final TouchEvent touchEvent;
    private final int index;

    public TouchEventItem(@NonNull BaseRListPrefFragment fragment, @NonNull TouchEvent touchEvent, int index) {
        super(fragment, String.valueOf(index));
        this.touchEvent = touchEvent;
        this.index = index;
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((TouchEventPreference) holder
                .getPrefView())
                .setEventIndex(index)
                .setTouchEvent(touchEvent)
                .setTitle(getLabel());
    }

    @NonNull
    @Override
    public TouchEventPreference createPrefView() {
        return createPrefBuilder()
                .addTouchEventPreference(getKey())
                .setEventIndex(index)
                .setTouchEvent(touchEvent)
                .setIcon(CommunityMaterial.Icon.cmd_mouse)
                .setTitle(getLabel());
    }

    /**
     * StringUtils.defaultIfEmpty returns a single space when the label is null or empty, so the
     * title is never empty. A non-empty label passes through unchanged.
     */
    private String getLabel() {
        return StringUtils.defaultIfEmpty(touchEvent.getAction().label(getContext())," ");
    }

    @Override
    public int getType() {
        return R.id.action_play;
    }

}
