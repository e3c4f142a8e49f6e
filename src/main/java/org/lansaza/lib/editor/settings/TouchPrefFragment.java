/*
 * Edits a single touch event of the current render module, and every row reads and writes fields
 * of that event's JSON object. The event is chosen by an index in the fragment arguments, which
 * defaults to 0, and findItem forwards that index to editors opened from here. The action row
 * triggers a refresh when changed, and most rows below show only for particular actions through
 * the predicate methods. Formula and global support are both turned off.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorFragmentLauncher;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.settings.items.GlobalTypeItem;
import org.lansaza.lib.editor.settings.items.TouchActionItem;
import org.lansaza.lib.editor.settings.items.MapItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.CheckItem;
import org.lansaza.lib.editor.settings.items.TextPrefItem;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.ScrollDirection;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.options.TouchTarget;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.options.VolumeAction;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.JsonUtils;

public class TouchPrefFragment extends StaticRListPrefFragment {

    /**
     * Argument key for the touch event index, read by getEventIndex and copied forward by
     * findItem.
     */
    private final static String ARG_EVENT_INDEX = "org.lansaza.args.editor.EVENT_INDEX";

    @Override
    public @Nullable String getKeyFilter() {
        // There is no key filter because touch event keys such as action and url carry no common
        // prefix.
        return null;
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        // SCROLL_END is enabled only when the edited module is a RootLayerModule. The whole row
        // hides when the environment type reports no touch types.
        items.add(new EnumListItem(this, "type")
                .setTitle(R.string.editor_settings_touch_type)
                .setIcon(CommunityMaterial.Icon.cmd_mouse_variant)
                .setEnumClass(TouchType.class)
                .setVisibleIf(item -> AppEnvironment.getEnvType().hasTouchTypes())
                .setEntryEnabled(TouchType.SCROLL_END, getRenderModule() instanceof RootLayerModule)
        );

        items.add(new EnumListItem(this, "scroll_dir")
                .setTitle(R.string.editor_settings_touch_scroll_dir)
                .setIcon(CommunityMaterial.Icon.cmd_directions)
                .setEnumClass(ScrollDirection.class)
                .setVisibleIf(this::isScrollGesture)
        );

        // This row is marked to refresh on change because most rows below decide their visibility
        // from its value.
        items.add(new EnumListItem(this, "action")
                .setTitle(R.string.editor_settings_touch_action)
                .setIcon(CommunityMaterial.Icon.cmd_mouse)
                .setEnumClass(TouchAction.class)
                .setRefreshOnChange()
        );

        // The target row needs watch support in the build and an action whose hasTarget is true.
        items.add(new EnumListItem(this, "target")
                .setTitle(R.string.editor_settings_touch_target)
                .setIcon(CommunityMaterial.Icon.cmd_target)
                .setEnumClass(TouchTarget.class)
                .setVisibleIf(this::isTargetVisible)
        );

        // The complication id ranges from 1 to 8.
        items.add(new NumberItem(this, "complication_id")
                .setTitle(R.string.editor_settings_touch_complication_id)
                .setIcon(CommunityMaterial.Icon.cmd_google_circles_group)
                .setMinValue(1)
                .setMaxValue(8)
                .setVisibleIf(this::isComplicationAction)
        );

        items.add(new EnumListItem(this, "volume_stream")
                .setTitle(R.string.editor_settings_touch_volume_stream)
                .setIcon(CommunityMaterial.Icon.cmd_headphones)
                .setEnumClass(VolumeStream.class)
                .setVisibleIf(this::isVolumeStreamAction)
        );

        items.add(new EnumListItem(this, "volume_action")
                .setTitle(R.string.editor_settings_touch_volume_action)
                .setIcon(CommunityMaterial.Icon.cmd_volume_plus)
                .setEnumClass(VolumeAction.class)
                .setVisibleIf(this::isVolumeActionVisible)
        );

        items.add(new NumberItem(this, "volume_level")
                .setTitle(R.string.editor_settings_touch_volume_level)
                .setIcon(CommunityMaterial.Icon.cmd_volume_high)
                .setMinValue(0)
                .setMaxValue(100)
                .setVisibleIf(this::isVolumeSetAction)
        );

        items.add(new CheckItem(this, "volume_silent")
                .setTitle(R.string.editor_settings_touch_volume_silent)
                .setIcon(CommunityMaterial.Icon.cmd_alarm_off)
                .setVisibleIf(this::isVolumeSilentVisible)
        );

        items.add(new EnumListItem(this, "kustom_action")
                .setTitle(R.string.editor_settings_touch_kustom)
                .setIcon(CommunityMaterial.Icon.cmd_launch)
                .setEnumClass(KustomAction.class)
                .setVisibleIf(this::isKustomActionType)
        );

        // Only switch, text and list globals can be picked. Changing the choice refreshes the list
        // so the switch list and text rows can follow the new global's type.
        items.add(new GlobalTypeItem(this, "switch")
                .setTitle(R.string.editor_settings_touch_switch)
                .setIcon(CommunityMaterial.Icon.cmd_switch)
                .addGlobalType(GlobalType.SWITCH)
                .addGlobalType(GlobalType.TEXT)
                .addGlobalType(GlobalType.LIST)
                .setRefreshOnChange()
                .setVisibleIf(this::isSwitchGlobalAction)
        );

        items.add(new MapItem(this, "switch_list")
                .setTitle(R.string.editor_settings_touch_switch_list)
                .setIcon(CommunityMaterial.Icon.cmd_view_list)
                .setVisibleIf(this::populateSwitchList)
        );

        // Flow names are read once, when the list is built. An empty map is used when the globals
        // context is not a FlowsContext, including when it is null.
        items.add(new MapItem(this, "flow_id")
                .setTitle(R.string.flow)
                .setIcon(CommunityMaterial.Icon.cmd_pipe)
                .setEntries(getKContext().getGlobals() instanceof FlowsContext ? ((FlowsContext) getKContext().getGlobals()).getFlowNames() : new HashMap<>())
                .setVisibleIf(this::isFlowTrigger)
        );

        items.add(new TextPrefItem(this, "switch_text")
                .setTitle(R.string.editor_settings_touch_text)
                .setIcon(CommunityMaterial.Icon.cmd_calculator)
                .setVisibleIf(this::isSwitchTextVisible)
        );

        // The intent row sets no title or icon here, and its mode is set inside its visibility
        // check.
        items.add(new TouchActionItem(this, "intent")
                .setVisibleIf(this::applyIntentAction)
        );

        items.add(new EnumListItem(this, "music_action")
                .setTitle(R.string.editor_settings_touch_music)
                .setIcon(CommunityMaterial.Icon.cmd_headphones)
                .setEnumClass(MusicAction.class)
                .setVisibleIf(this::isMusicAction)
        );

        items.add(new TextPrefItem(this, "url")
                .setTitle(R.string.editor_settings_touch_url)
                .setIcon(CommunityMaterial.Icon.cmd_link)
                .setVisibleIf(this::isUrlAction)
        );

        // The notification row shows only for a Kustom action whose selected entry reports
        // isNotification.
        items.add(new TextPrefItem(this, "notification")
                .setTitle(R.string.editor_settings_touch_nindex)
                .setIcon(CommunityMaterial.Icon.cmd_notification_clear_all)
                .setHintRes(R.string.editor_settings_touch_nindex_tip)
                .setVisibleIf(this::isNotificationAction)
        );

        return items;
    }

    private boolean isScrollGesture(PrefItem item) {
        TouchType type = this.getEnumPref(TouchType.class, "type");
        return type == TouchType.SCROLL_END;
    }

    /**
     * This visibility check also fills the row's entries. For a SWITCH_GLOBAL action whose chosen
     * global is a LIST, the entries are NEXT and PREV first, then the global's attributes. Any
     * other case hides the row and leaves its entries unchanged.
     */
    private boolean populateSwitchList(PrefItem item) {
        if (getEnumPref(TouchAction.class, "action") == TouchAction.SWITCH_GLOBAL) {
            GlobalsContext globals = getKContext().getGlobals();
            String switchName = getStringPref("switch");
            if (globals != null && switchName != null) {
                GlobalVar global = globals.getGlobalVar(switchName);
                if (global != null && global.getType().equals(GlobalType.LIST)) {
                    // LinkedHashMap keeps insertion order, so NEXT and PREV stay on top. An
                    // attribute keyed NEXT or PREV would replace that label in place rather than
                    // add a row.
                    AbstractMap<String, String> entries = new LinkedHashMap<>();
                    entries.put("NEXT", requireContext().getString(R.string.option_touchaction_switch_list_next));
                    entries.put("PREV", requireContext().getString(R.string.option_touchaction_switch_list_prev));
                    entries.putAll(global.getAttributes());
                    ((MapItem)item).setEntries(entries);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFlowTrigger(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.TRIGGER_FLOW;
    }

    /**
     * The text row shows for SWITCH_GLOBAL when the chosen global has TEXT type, and for
     * TRIGGER_FLOW. A SWITCH_GLOBAL action with null globals or a null switch name falls through
     * to the final test, which is then false.
     */
    private boolean isSwitchTextVisible(PrefItem item) {
        TouchAction action = getEnumPref(TouchAction.class, "action");
        if (action == TouchAction.SWITCH_GLOBAL) {
            GlobalsContext globals = getKContext().getGlobals();
            String switchName = getStringPref("switch");
            if (globals != null && switchName != null) {
                GlobalVar global = globals.getGlobalVar(switchName);
                return (global != null && global.getType().equals(GlobalType.TEXT));
            }
        }
        return (action == TouchAction.TRIGGER_FLOW);
    }

    /**
     * Intent actions show this row except when the target is WATCH. The item's mode is updated
     * before it shows, so switching between intent actions retargets the same row.
     */
    private boolean applyIntentAction(PrefItem item) {
        TouchAction action = getEnumPref(TouchAction.class, "action");
        TouchTarget target = getEnumPref(TouchTarget.class, "target");
        if (action.isIntent() && target != TouchTarget.WATCH) {
            TouchActionItem intentItem = (TouchActionItem) item;
            intentItem.setMode(getIntentType(action));
            return true;
        }
        return false;
    }

    /**
     * The mode codes are 1 for LAUNCH_ACTIVITY and 2 for LAUNCH_SHORTCUT. Any other action gives
     * 0.
     */
    private int getIntentType(final TouchAction action) {
        return action == TouchAction.LAUNCH_ACTIVITY ? 1 : action == TouchAction.LAUNCH_SHORTCUT ? 2 : 0;
    }

    private boolean isMusicAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.MUSIC;
    }

    private boolean isUrlAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.OPEN_LINK;
    }

    private boolean isNotificationAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.KUSTOM_ACTION
                && getEnumPref(KustomAction.class, "kustom_action").isNotification();
    }

    private boolean isTargetVisible(PrefItem item) {
        return BuildEnv.isWatchSupported() && getEnumPref(TouchAction.class, "action").hasTarget();
    }

    private boolean isComplicationAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.OPEN_COMPLICATION;
    }

    private boolean isVolumeStreamAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.CHANGE_VOLUME;
    }

    private boolean isVolumeActionVisible(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.CHANGE_VOLUME;
    }

    /**
     * The level, from 0 to 100, appears only when the volume action is SET. The stream, action and
     * silent rows show for any CHANGE_VOLUME.
     */
    private boolean isVolumeSetAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.CHANGE_VOLUME
                && getEnumPref(VolumeAction.class, "volume_action") == VolumeAction.SET;
    }

    private boolean isVolumeSilentVisible(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.CHANGE_VOLUME;
    }

    private boolean isKustomActionType(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.KUSTOM_ACTION;
    }

    private boolean isSwitchGlobalAction(PrefItem item) {
        return getEnumPref(TouchAction.class, "action") == TouchAction.SWITCH_GLOBAL;
    }

    /**
     * Returns null when no render module is open, and the getters below pass that result to
     * JsonUtils as is.
     */
    private JsonObject getTouchEventJson() {
        RenderModule module = getRenderModule();
        if (module == null) {
            return null;
        }
        return module.getTouchEventObject(getEventIndex());
    }

    /**
     * Reads come from the current event's JSON and not from stored preferences. Missing strings
     * default to empty and floats to 0.
     */
    @Override
    public <T extends Enum<T>> T getEnumPref(Class<T> enumClass, String key) {
        return JsonUtils.getEnum(enumClass, getTouchEventJson(), key);
    }

    @Override
    public String getStringPref(String key) {
        return JsonUtils.getStringOrDefault(getTouchEventJson(), key, "");
    }

    @Override
    public float getFloatPref(String key) {
        return (float) JsonUtils.getDouble(getTouchEventJson(), key, 0);
    }

    @Override
    protected boolean supportsFormula() {
        return false;
    }

    /**
     * Writes into the event at the current index, then reports the change for that key. It returns
     * false without writing when no module is open.
     */
    @Override
    public boolean setPrefValue(String key, Object value) {
        RenderModule module = getRenderModule();
        if (module == null) {
            return false;
        }
        module.setTouchEventValue(getEventIndex(), key, value);
        onModuleDataChanged(module, key);
        return true;
    }

    /**
     * Missing arguments mean event 0, and a missing key in present arguments also gives 0, since
     * getInt returns 0 by default.
     */
    private int getEventIndex() {
        return getArguments() != null ? getArguments().getInt(ARG_EVENT_INDEX) : 0;
    }

    /**
     * Editors launched from here get the same event index, so they edit the same touch event.
     */
    @Override
    public EditorFragmentLauncher findItem(Class<? extends ModuleEditorFragment> source) {
        return super.findItem(source)
                .putInt(ARG_EVENT_INDEX, getEventIndex());
    }

    /**
     * Globals are not offered for touch event fields, overriding the base list's default of true.
     */
    @Override
    protected boolean supportsGlobal() {
        return false;
    }

}
