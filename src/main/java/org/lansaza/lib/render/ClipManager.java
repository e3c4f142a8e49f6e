/*
 * Moves render modules and selected module settings between the app and the system clipboard as
 * plain text. The text is a JSON object carrying clip_version, placed between two ##KUSTOMCLIP##
 * marker lines, and the clip label is set to a ClipType name. The copy methods build that text
 * through newClipHeader, settingsClipText or modulesClipText and then wrapClipText. getClipType
 * reads the type back from the label; readClip checks it, strips the markers and parses the JSON,
 * and the paste methods apply the result. tagClipboardContents relabels marked text that arrived
 * under some other label, so getClipType can recognise it.
 */
package org.lansaza.lib.render;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.Logger;
import org.lansaza.lib.utils.JsonElementWriter;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.ApiUtils;

public class ClipManager
{
    /**
     * Carries every clipboard failure raised here, with its message prefixed by "preset: ", as in
     * "preset: clipboard empty".
     */
    public static class ClipException extends Exception
    {
        public ClipException(String message) {
            super("preset: " + message);
        }
    }

    /**
     * The constant names are used verbatim as clip labels and, in copyTyped and getClip, as JSON
     * keys; getClipType falls back to NONE when a label matches no constant.
     */
    public enum ClipType
    {
        KUSTOM_MODULES,
        KUSTOM_PROPERTIES,
        KUSTOM_ANIMATION,
        KUSTOM_GLOBAL,
        KUSTOM_FLOW,
        NONE
    }

    private static final String logTag = Logger.makeLogTag(ClipManager.class);
    /**
     * Written under clip_version at the top of every clip.
     */
    private static final int formatVersion = 1;

    private static final String versionKey = "clip_version";
    private static final String modulesKey = "clip_modules";
    private static final String settingsKey = "clip_settings";
    private static final String cutKey = "clip_cut";
    private static final String clipMarker = "##KUSTOMCLIP##";
    /**
     * Setting keys left out when modules are serialized for the clipboard; the loop passes only an
     * unmodifiable view of this set.
     */
    private static final HashSet<String> excludedSettings;
    static {
        excludedSettings = new HashSet<>();
        excludedSettings.add("internal_id");
    }

    @Nullable
    private static ClipManager instance = null;
    private final Context context;

    /**
     * When true, modulesClipText also records each copied module's id under clip_cut, and
     * pasteModules removes those originals on paste.
     */
    private boolean cutMode = false;

    private ClipManager(Context context)
    {
        // Keeps the application context, so the manager does not hold on to an Activity or view
        // context passed in.
        this.context = context.getApplicationContext();
    }

    private String wrapClipText(JsonObject data)
    {
        // The result has three lines, the marker, the export-Gson JSON and the marker again, and
        // strip trims any whitespace at either end.
        return StringUtils.strip(String.format("%s\n%s\n%s", clipMarker, ApiUtils.getExportGson().toJson(data), clipMarker));
    }


    private JsonObject newClipHeader()
    {
        JsonObject data = new JsonObject();
        data.addProperty(versionKey, formatVersion);
        return data;
    }

    private String settingsClipText(@Nullable RenderModule m, String[] keys)
    {
        JsonObject json = newClipHeader();
        JsonObject settings = new JsonObject();
        // A null module still produces a valid clip with an empty settings object; requested keys
        // the module lacks are skipped.
        if (m != null) {
            JsonObject moduleSettings = m.getSettings();
            for (String key : keys) {
                JsonElement value = moduleSettings.get(key);
                if (value != null) {
                    settings.add(key, value);
                }
            }
        }
        json.add(settingsKey, settings);
        return wrapClipText(json);
    }


    private String modulesClipText(RenderModule[] modules)
    {
        JsonObject json = newClipHeader();

        JsonArray cuttedModules = new JsonArray();
        JsonArray moduleArray = new JsonArray();

        for (RenderModule m : modules) {
            try (JsonElementWriter data = new JsonElementWriter()) {
                // Each module is serialized through a JsonElementWriter, with internal_id
                // excluded.
                m.getSettingsCopy(data, Collections.unmodifiableSet(excludedSettings), null, false, false, false);
                moduleArray.add(data.getElement());
                if (cutMode) {
                    cuttedModules.add(new JsonPrimitive(m.getId()));
                }
            } catch (IOException exception) {
                // If serialization fails, that module is only logged and left out, and the rest
                // are still copied.
                Logger.warning(logTag, "Unable to copy data", exception);
            }
        }

        // clip_cut is always written, as an empty array when cut mode is off, so pasteModules
        // finds the key and simply removes nothing.
        json.add(cutKey, cuttedModules);
        json.add(modulesKey, moduleArray);
        return wrapClipText(json);
    }

    public static ClipManager getInstance(@NonNull Context context)
    {
        if (instance == null) {
            instance = new ClipManager(context);
        }
        return new ClipManager(context);
    }

    @Nullable
    private ClipboardManager getClipboard()
    {
        // With no context there is no clipboard, and each caller treats null as nothing to do.
        if (context == null) {
            return null;
        }
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }


    public void addListener(ClipboardManager.OnPrimaryClipChangedListener listener)
    {
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            try {
                // Registration errors are logged rather than thrown, so callers continue without
                // clipboard notifications.
                clipboard.addPrimaryClipChangedListener(listener);
                return;
            } catch (Exception e) {
                Logger.warning(logTag, "Unable to add clipboard listener", e);
            }
        }
    }


    public boolean tagClipboardContents()
    {
        // Only text whose label is not a ClipType name is examined, since a recognised clip
        // already needs no tag.
        if (getClipType() == ClipType.NONE) {
            try {
                ClipboardManager clipboard = getClipboard();
                if (clipboard == null)
                    return false;
                if (!clipboard.hasPrimaryClip())
                    return false;
                ClipData clip = clipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                String clipText = item.getText().toString();
                if (clipText.contains(clipMarker)) {
                    // Takes the text after the first marker up to the next marker; if the closing
                    // marker is missing, indexOf gives -1, substring throws and the catch leads to
                    // false.
                    int clipTextStart = clipText.indexOf(clipMarker) + clipMarker.length();
                    String jsonClip = clipText.substring(clipTextStart);
                    jsonClip = jsonClip.substring(0, jsonClip.indexOf(clipMarker));
                    JsonObject data = ApiUtils.getGson().fromJson(jsonClip, JsonElement.class).getAsJsonObject();
                    String type = null;
                    // A payload holding clip_modules is tagged as modules even when it also has
                    // clip_settings.
                    if (data.has(modulesKey)) {
                        type = ClipType.KUSTOM_MODULES.toString();
                    } else if (data.has(settingsKey)) {
                        type = ClipType.KUSTOM_PROPERTIES.toString();
                    }
                    if (type != null) {
                        // The text is kept unchanged; only the label is replaced with the detected
                        // type name.
                        ClipData newClip = ClipData.newPlainText(type, clipText);
                        clipboard.setPrimaryClip(newClip);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return false;
    }

    /**
     * Wraps one ready-made module object in clip_modules with no clip_cut list, so pasting it
     * removes nothing.
     */
    public void copyModule(JsonObject moduleObject) throws ClipException {
        JsonObject json = newClipHeader();
        JsonArray moduleArray = new JsonArray();
        moduleArray.add(moduleObject);
        json.add(modulesKey, moduleArray);

        ClipData clip = ClipData.newPlainText(ClipType.KUSTOM_MODULES.toString(), wrapClipText(json));
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }

    }

    public void copyTyped(ClipType type, JsonObject data) throws ClipException {
        JsonObject json = newClipHeader();
        final String clipName = type.toString();
        // The payload sits under the type's own name, e.g. {"clip_version":1,"KUSTOM_FLOW":{...}},
        // which is the key getClip reads back.
        json.add(clipName, data);

        ClipData clip = ClipData.newPlainText(clipName, wrapClipText(json));
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    public void copyProperties(RenderModule module, String[] propertiesKey) throws ClipException {
        // The label KUSTOM_PROPERTIES is what later lets pasteProperties get past readClip's type
        // check.
        String jsonDataText = settingsClipText(module, propertiesKey);
        ClipData clip = ClipData.newPlainText(ClipType.KUSTOM_PROPERTIES.toString(), jsonDataText);
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    public void copyModules(RenderModule[] modules) throws ClipException {
        String jsonDataText = modulesClipText(modules);
        ClipData clip = ClipData.newPlainText(ClipType.KUSTOM_MODULES.toString(), jsonDataText);
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            try {
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                ApiUtils.handleException(context, e);
                Logger.warning(logTag, "Unable to copy", e);
            }
        }
    }

    public ClipType getClipType()
    {
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            try {
                // An unknown label makes valueOf throw, and a missing description or label throws
                // too; every such case falls back to NONE.
                return ClipType.valueOf(clipboard.getPrimaryClipDescription().getLabel().toString());
            } catch (Exception e) {
                // Return NONE
            }
        }
        return ClipType.NONE;
    }

    public JsonObject getClip(ClipType clipType) throws ClipException {
        // Reads the object stored under the type's name, as written by copyTyped; a null lookup
        // becomes a ClipException.
        JsonObject clip = JsonUtils.getObject(readClip(clipType), clipType.toString());
        if (clip == null) {
            throw new ClipException("Clip Empty");
        }
        return clip;
    }

    public JsonObject readClip(ClipType clipType) throws ClipException
    {
        ClipboardManager clipboard = getClipboard();
        ClipData clip;
        if (clipboard != null) {
            clip = clipboard.getPrimaryClip();
        } else {
            clip = null;
        }
        // The label is checked before emptiness, so a mismatched type is reported even when the
        // clipboard holds no clip.
        if (getClipType() != clipType) {
            throw new ClipException("invalid type: " + getClipType());
        }
        if (clip == null) {
            throw new ClipException("clipboard empty");
        }
        CharSequence textData = clip.getItemAt(0).getText();
        // Text shorter than three characters is treated the same as an empty clipboard.
        if (textData == null || textData.length() < 3) {
            throw new ClipException("clipboard empty");
        }

        // Removes every marker occurrence, leaving the JSON with surrounding newlines for Gson to
        // parse.
        textData = textData.toString().replaceAll(clipMarker, "");
        try {
            return ApiUtils.getGson().fromJson(textData.toString(), JsonElement.class).getAsJsonObject();
        } catch (Exception ex) {
            // Parse errors, and text that is not a JSON object, surface as a ClipException
            // carrying the original message.
            throw new ClipException(ex.getMessage());
        }
    }

    public Intent createShareIntent(RenderModule[] modules)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text uses the same marked format as a copy, including cut ids if cut mode is
        // on.
        shareIntent.putExtra(Intent.EXTRA_TEXT, modulesClipText(modules));
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    public void pasteModules(@Nullable LayerModule layerModule) throws ClipException
    {
        if (layerModule != null) {
            JsonObject jsonData = readClip(ClipType.KUSTOM_MODULES);
            boolean cuttedModules = false;

            // Cut originals are looked up from the target's root, so a module cut anywhere in the
            // tree is removed from its own parent before the copies are added.
            if (jsonData.has(cutKey)) {
                JsonArray cuttedIds = JsonUtils.getArray(jsonData, cutKey);
                LayerModule rootModule = layerModule.getRoot();
                if (rootModule != null && cuttedIds != null) {
                    for (JsonElement id : cuttedIds) {
                        RenderModule originalModule = rootModule.findModuleById(id.getAsString());
                        // Ids no longer found, or modules without a parent, are skipped and do not
                        // count as cut.
                        if (originalModule != null && originalModule.getParent() != null) {
                            ((LayerModule) originalModule.getParent()).removeModule(originalModule);
                            cuttedModules = true;
                        }
                    }
                }
            }
            if (jsonData.has(modulesKey)) {
                // Adds the copies to the target layer even when no originals were removed.
                layerModule.addModulesFromSettings(JsonUtils.getArray(jsonData, modulesKey));
            }

            ClipboardManager clipboard = getClipboard();
            // After a cut has been applied, the clipboard is replaced by an empty unlabeled clip;
            // getClipType then reports NONE, so a second paste fails the type check instead of
            // repeating the cut.
            if (cuttedModules && clipboard != null) {
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
        } else {
            throw new ClipException("null target module");
        }

    }

    public void pasteProperties(RenderModule[] modules) throws ClipException
    {
        if (modules != null) {
            JsonObject jsonData = readClip(ClipType.KUSTOM_PROPERTIES);
            // A properties clip without clip_settings is accepted but changes no module.
            if (jsonData.has(settingsKey)) {
                JsonObject settings = JsonUtils.getObject(jsonData, settingsKey);
                for (RenderModule m : modules) {
                    // Every target receives the same settings object through copyValues.
                    m.copyValues(settings);
                }
            }
        } else {
            throw new ClipException("null target module");
        }
    }

    public void removeListener(ClipboardManager.OnPrimaryClipChangedListener listener)
    {
        ClipboardManager clipboard = getClipboard();
        if (clipboard != null) {
            try {
                // Errors while unregistering are ignored.
                clipboard.removePrimaryClipChangedListener(listener);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns this so cut mode can be set in the same chain as copyModules or createShareIntent.
     */
    public ClipManager setCutMode(boolean enabled)
    {
        cutMode = enabled;
        return this;
    }
}
