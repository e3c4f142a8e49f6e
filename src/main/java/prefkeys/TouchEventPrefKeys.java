/*
 * Holds key strings for touch event objects and turns a layer's single-tap fields into a list of
 * such events. buildTouchActions reads fields such as touch_single from the layer object and
 * builds new event objects without changing the layer. It can produce a primary action event,
 * followed by a SWITCH_GLOBAL event when the single-tap value contains "SWITCH". The event keys
 * are the constants declared here.
 */
package prefkeys;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.utils.JsonUtils;

/**
 * PREF_KEYS, not IDs
 */
public class TouchEventPrefKeys {

    public static final String FRAGMENT_NAME = "EventListPrefFragment";

    /**
     * ACTION is the key under which buildTouchActions stores each event's TouchAction.
     */
    public final static String TYPE = "type";
    public final static String ACTION = "action";
    public final static String TARGET = "target";
    public final static String COMPLICATION_ID = "complication_id";

    public final static String KUSTOM_ACTION = "kustom_action";

    public final static String VOLUME_STREAM = "volume_stream";
    public final static String VOLUME_ACTION = "volume_action";
    public final static String VOLUME_SILENT = "volume_silent";
    public final static String VOLUME_LEVEL = "volume_level";
    public final static String SWITCH = "switch";
    public final static String SWITCH_TEXT = "switch_text";
    public final static String SWITCH_LIST = "switch_list";
    public final static String INTENT = "intent";
    public final static String MUSIC_ACTION = "music_action";
    public final static String URL = "url";
    public final static String FLOW_ID = "flow_id";
    public final static String NOTIFICATION = "notification";
    public final static String SCROLL_DIR = "scroll_dir";
    
    /**
     * Returns zero, one or two event objects, in order: the primary action first, then the switch
     * event.
     */
    public static JsonArray buildTouchActions(JsonObject layerObj) {
        JsonArray result = new JsonArray();
        String singleTap = JsonUtils.getString(layerObj, "touch_single");
        // TextUtils.isEmpty treats null as empty, so a missing field and "NONE" both add no
        // primary event.
        if (!TextUtils.isEmpty(singleTap) && !"NONE".equals(singleTap)) {
            // A plain SWITCH_GLOBAL value skips the primary event and yields only the switch event
            // below.
            if (!"SWITCH_GLOBAL".equals(singleTap)) {
                JsonObject ev = new JsonObject();
                TouchAction action;
                // Each "_AND_SWITCH" value maps to its base action. Its switch part is handled by
                // the second block, which matches on "SWITCH".
                switch (singleTap) {
                    case "LAUNCH_APP":
                    case "APP_AND_SWITCH":
                        action = TouchAction.LAUNCH_APP;
                        break;
                    case "LAUNCH_SHORTCUT":
                    case "SHORTCUT_AND_SWITCH":
                        action = TouchAction.LAUNCH_SHORTCUT;
                        break;
                    case "MUSIC":
                    case "MUSIC_AND_SWITCH":
                        action = TouchAction.MUSIC;
                        break;
                    case "DISABLED":
                        action = TouchAction.DISABLED;
                        break;
                    case "KUSTOM_ACTION":
                    case "KUSTOM_ACTION_AND_SWITCH":
                        action = TouchAction.KUSTOM_ACTION;
                        break;
                    case "OPEN_LINK":
                        action = TouchAction.OPEN_LINK;
                        break;
                    default:
                        // An unknown value still adds an event, with the action set to NONE.
                        // Example: "FOO" gives one event whose action is NONE.
                        action = TouchAction.NONE;
                        break;
                }
                JsonUtils.putEnum(TouchEventPrefKeys.ACTION, action, ev);
                // The intent, url, music and kustom fields are copied for every action, not only
                // the one they fit.
                ev.addProperty(INTENT, JsonUtils.getString(layerObj, "touch_single_action"));
                ev.addProperty(URL, JsonUtils.getString(layerObj, "touch_single_url"));
                JsonUtils.putEnum(MUSIC_ACTION, JsonUtils.getEnum(MusicAction.class, layerObj, "touch_single_music"), ev);
                JsonUtils.putEnum(KUSTOM_ACTION, JsonUtils.getEnum(KustomAction.class, layerObj, "touch_single_kustom"), ev);
                result.add(ev);
            }
        }

        // This check matches SWITCH_GLOBAL and every "_AND_SWITCH" value. Example:
        // "APP_AND_SWITCH" gives a LAUNCH_APP event and then a SWITCH_GLOBAL event.
        if (!TextUtils.isEmpty(singleTap) && singleTap.contains("SWITCH")) {
            // The switch value is added to the event without an emptiness check.
            String swValue = JsonUtils.getString(layerObj, "touch_single_switch");

            JsonObject logEv = new JsonObject();
            JsonUtils.putEnum(ACTION, TouchAction.SWITCH_GLOBAL, logEv);
            logEv.addProperty(SWITCH, swValue);
            swValue = JsonUtils.getString(layerObj, "touch_single_switch_text");
            // Switch text is added only when non-empty, so the key may be absent from the event.
            if (!TextUtils.isEmpty(swValue)) {
                logEv.addProperty(SWITCH_TEXT, swValue);
            }
            swValue = JsonUtils.getString(layerObj, "touch_single_url");
            if (!TextUtils.isEmpty(swValue)) {
                logEv.addProperty(SWITCH_TEXT, swValue);
            }
            swValue = JsonUtils.getString(layerObj, "touch_single_switch_list");
            // The switch list is always added, whatever value was read.
            logEv.addProperty(SWITCH_LIST, swValue);
            result.add(logEv);
        }

        // The array is empty when the single-tap value is empty or "NONE".
        return result;
    }

}
