/*
 * Row for a touch action whose look depends on a numeric mode. The mode and TouchEvent are set
 * through chained setters. onBindPrefView passes both to the TouchActionPreference, then fills in
 * a default icon and title for the mode wherever the item has none of its own.
 */
package org.lansaza.lib.editor.settings.items;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.TouchActionPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.utils.RequestCodes;

public class TouchActionItem extends PrefItem<TouchActionItem,TouchActionPreference> {
    private static final int typeId = RequestCodes.next();

    /**
     * Only 1 and 2 have their own defaults; 0 and every other value fall to the last branch.
     */
    private int mode = 0;
    private TouchEvent touchEvent;

    public TouchActionItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
    }


    public TouchEvent getTouchEvent() {
        return touchEvent;
    }

    public TouchActionItem setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public TouchActionItem setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        // The chained result is held as a BasePreference, which is enough for the icon and title
        // setters below.
        BasePreference prefView = ((TouchActionPreference) holder.getPrefView())
                .setMode(mode)
                .setTouchEvent(touchEvent);

        // Defaults apply only while hasIcon() or hasTitle() is false, so values already set on
        // the item are kept.
        Context context = holder.itemView.getContext();
        // Mode 1 gives the launch icon and the activity title, and mode 2 the link icon and the
        // shortcut title. For example, mode 2 with no title set shows the
        // editor_settings_touch_shortcut string.
        if (mode == 1) {
            if (!hasIcon()) {
                prefView.setIcon(CommunityMaterial.Icon.cmd_launch);
            }
            if (!hasTitle()) {
                prefView.setTitle(context.getString(R.string.editor_settings_touch_activity));
            }
        } else if (mode == 2) {
            if (!hasIcon()) {
                prefView.setIcon(CommunityMaterial.Icon.cmd_link);
            }
            if (!hasTitle()) {
                prefView.setTitle(context.getString(R.string.editor_settings_touch_shortcut));
            }
        } else {
            if (!hasIcon()) {
                prefView.setIcon(CommunityMaterial.Icon.cmd_apps);
            }
            if (!hasTitle()) {
                prefView.setTitle(context.getString(R.string.editor_settings_touch_app));
            }
        }
    }

    @NonNull
    @Override
    public TouchActionPreference createPrefView() {
        return createPrefBuilder().addTouchActionPreference(getKey());
    }
}
