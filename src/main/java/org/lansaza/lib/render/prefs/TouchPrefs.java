/*
 * Converts the flat touch_single_* keys of a JSON config into a JsonArray of touch action objects.
 * One touch_single value can yield up to two entries: one for the primary action, and one
 * SWITCH_GLOBAL entry when the value contains SWITCH. The root object is only read and is never
 * changed.
 */
package org.lansaza.lib.render.prefs;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.utils.GSONHelper;

public class TouchPrefs {

    /**
     * For example, APP_AND_SWITCH gives a LAUNCH_APP entry followed by a SWITCH_GLOBAL entry.
     * SWITCH_GLOBAL gives only the switch entry, and an empty value or NONE gives an empty array.
     */
    public static JsonArray parseTouchActions(JsonObject root) {
        JsonArray touchActionsArray = new JsonArray();

        String touchAction = GSONHelper.getString(root, "touch_single");
        if ( !TextUtils.isEmpty(touchAction) && !"NONE".equals(touchAction) && !"SWITCH_GLOBAL".equals(touchAction)) {
            JsonObject action = new JsonObject();
            // Any value not matched below, including an unknown string, keeps NONE but still
            // produces an entry.
            TouchAction singleAction = TouchAction.NONE;

            // Each *_AND_SWITCH value maps to its base action here; the second block adds its
            // switch part.
            if ("DISABLED".equals(touchAction)) {
                singleAction = TouchAction.DISABLED;
            } else if ("KUSTOM_ACTION_AND_SWITCH".equals(touchAction) || "KUSTOM_ACTION".equals(touchAction)) {
                singleAction = TouchAction.KUSTOM_ACTION;
            } else if ("APP_AND_SWITCH".equals(touchAction) || "LAUNCH_APP".equals(touchAction)) {
                singleAction = TouchAction.LAUNCH_APP;
            } else if ("SHORTCUT_AND_SWITCH".equals(touchAction) || "LAUNCH_SHORTCUT".equals(touchAction)) {
                singleAction = TouchAction.LAUNCH_SHORTCUT;
            } else if ("MUSIC_AND_SWITCH".equals(touchAction) || "MUSIC".equals(touchAction)) {
                singleAction = TouchAction.MUSIC;
            } else if ("OPEN_LINK".equals(touchAction)) {
                singleAction = TouchAction.OPEN_LINK;
            }

            GSONHelper.putEnum("action", singleAction, action);
            // The intent, url, music and kustom fields are all copied, whether or not the chosen
            // action uses them.
            action.addProperty("intent", GSONHelper.getString(root, "touch_single_action"));
            action.addProperty("url", GSONHelper.getString(root, "touch_single_url"));
            GSONHelper.putEnum("music_action", GSONHelper.getEnum(MusicAction.class, root, "touch_single_music"), action);
            GSONHelper.putEnum("kustom_action", GSONHelper.getEnum(KustomAction.class, root, "touch_single_kustom"), action);
            touchActionsArray.add(action);
        }


        // Adding a single preset switch action
        if ( !TextUtils.isEmpty(touchAction) && touchAction.contains("SWITCH")) {
            String switchPreset = GSONHelper.getString( root, "touch_single_switch");
            JsonObject action = new JsonObject();
            GSONHelper.putEnum("action", TouchAction.SWITCH_GLOBAL, action);
            action.addProperty("switch", switchPreset);

            // switch_text is set only from non-empty values. When touch_single_switch_text and
            // touch_single_url are both non-empty, the url value is written second and is the one
            // that remains.
            String edge = GSONHelper.getString( root, "touch_single_switch_text");
            if ( !TextUtils.isEmpty(edge) ) {
                action.addProperty("switch_text", edge);
            }

            String type = GSONHelper.getString( root, "touch_single_url");
            if ( !TextUtils.isEmpty(type) ) {
                action.addProperty("switch_text", type);
            }

            // switch_list is added unconditionally, unlike switch_text.
            action.addProperty("switch_list", GSONHelper.getString( root, "touch_single_switch_list"));

            touchActionsArray.add(action);
        }

        return touchActionsArray;
    }

}
