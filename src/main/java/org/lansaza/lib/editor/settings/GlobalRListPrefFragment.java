/*
 * Lists, edits, copies, pastes and folder-navigates the global variables of a globals-capable
 * render module, and answers the base fragment's preference reads and writes from those globals.
 * Keys containing '/' form a folder tree: currentFolder picks which level createItems shows, and
 * onGlobalVarCreated builds any missing folder entries on the path. Edits go through
 * GlobalVarAddDialog, which calls back into onGlobalVarCreated, and every change ends with
 * refreshItems to rebuild the list. Copy and paste pass globals through ClipManager as one JSON
 * object keyed by item name. When the module is a locked komponent, editing, moving, adding and
 * pasting are off.
 */
package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.GlobalVarAddDialog;
import org.lansaza.lib.editor.settings.items.GlobalVarItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MenuBuilder;

public class GlobalRListPrefFragment extends BaseRListPrefFragment implements GlobalVarAddDialog
        .GlobalVarDialogCallback {

    private static final String LOG_TAG = KLog.makeLogTag(GlobalRListPrefFragment.class);
    /**
     * Folder path now shown, without a trailing slash; null means the top level. navigateTo
     * changes it, and createItems and onGlobalVarCreated read it.
     */
    @Nullable
    private String currentFolder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected boolean supportsGlobal() {
        // Globals can only be bound when the module has a parent, because getGlobalsOfType reads
        // them from the parent's context.
        return getRenderModule() != null && getRenderModule().getParent() != null;

    }

    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    protected boolean isEditable() {
        // A locked komponent makes the list read-only.
        return !isKomponentMode();
    }

    private Object getGlobalValue(String id) {
        // The module is cast to GlobalsLayerModule; when it is null, the miss is logged and null
        // is returned.
        GlobalsContext module = (GlobalsLayerModule) getRenderModule();
        if (module!=null) {
            return module.getValue(id);
        }
        KLog.e(LOG_TAG,  "Requested invalid global: " + id);
        return null;
    }

    @Override
    public float getFloatPref(String id) {
        Object value = getGlobalValue(id);
        if (value!=null) {
            try {
                // The value is read through its string form, so "3.5" gives 3.5f, while "abc" or a
                // missing value is logged and gives 0.
                return Float.parseFloat(value.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        KLog.w(LOG_TAG, "Invalid float set for global "+id+": "+value);
        return 0;
    }

    @Override
    public boolean setPrefValue(String id, Object value) {
        ((GlobalsLayerModule) getRenderModule()).setGlobalValue(id, value);
        return true;
    }

    @Override
    public <T extends Enum<T>> T getEnumPref(Class<T> classOfT, String id) {
        Object value = getGlobalValue(id);
        if (value!=null) {
            try {
                // A value already of the enum class is returned as is; otherwise its text is
                // trimmed and upper-cased first, so " center " matches CENTER.
                if (value.getClass().equals(classOfT)) {
                    return classOfT.cast(value);
                }
                return Enum.valueOf(classOfT, String.valueOf(value.toString().trim().toUpperCase()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        KLog.w(LOG_TAG, new StringBuilder()
                .append("Invalid ")
                .append(classOfT.getSimpleName())
                .append(" global ")
                .append(id)
                .append(": ")
                .append(value)
                .toString());
        // If nothing matches, the first constant of the enum is the fallback.
        return classOfT.getEnumConstants()[0];
    }

    public String getFormula(String id) {
        GlobalVar globalVar = ((GlobalsLayerModule) getRenderModule()).getGlobalVar(id);
        if (globalVar!=null) {
            return globalVar.getFormula();
        } else {
            // An unknown id gives an empty formula rather than null.
            return "";
        }
    }

    @Override
    public GlobalVar[] getGlobalsOfType(GlobalType type) {
        RenderModule renderModule = getRenderModule();
        if (renderModule!=null && getRenderModule().getParent()!=null) {
            ArrayList<GlobalVar> rlist = new ArrayList<>();
            // The candidates come from the parent's context, not from this module, and are kept
            // only if valid and of the requested type.
            GlobalsContext globalsContext = getRenderModule().getParent().getKContext().getGlobals();
            if (globalsContext!=null) {
                for (GlobalVar var : globalsContext.getGlobalVars()) {
                    if (var.isValid() && var.getType().equals(type)) {
                        rlist.add(var);
                    }
                }
            }
            return rlist.toArray(new GlobalVar[rlist.size()]);
        }
        // With no module or no parent, the result is an empty array.
        return new GlobalVar[0];
    }

    @Override
    public String getStringPref(String id) {
        Object value = getGlobalValue(id);
        // Values that are not strings give null.
        if (value!=null && value instanceof String) {
            return (String) value;
        }
        return null;
    }

    @Override
    public boolean isToggleEnabledPref(String id, int type) {
        GlobalsContext module = (GlobalsLayerModule) getRenderModule();
        if (module!=null) {
            return module.getGlobalVar(id) != null && module.getGlobalVar(id).hasFlag(type);
        }
        return false;
    }

    public void setFormula(String id, String value) {
        ((GlobalsLayerModule) getRenderModule()).setGlobalFormula(id, value);
    }

    @Override
    protected void flipToggle(String id, int type) {
        ((GlobalsLayerModule) getRenderModule()).setGlobalFlag(id, type, !isToggleEnabledPref(id, type));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ClipManager.ClipType type = ClipManager.getInstance(getEditorActivity()).getClipType();
        // The paste item is missing in komponent mode, because onCreateOptionsMenu then adds no
        // items. When present, it shows only while the clipboard holds globals.
        if (menu.findItem(R.id.action_paste) != null) {
            menu.findItem(R.id.action_paste).setVisible(type == ClipManager.ClipType.KUSTOM_GLOBAL);
        }
    }


    @Override
    protected void onDeleteItems(String[] names) {
        for (String name : names) {
            ((GlobalsLayerModule) getRenderModule()).removeGlobal(name);
        }
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.list_empty_hint_globals;
    }

    /**
     * Opens the given folder, ".." goes one level up
     */
    public void navigateTo(String folder) {
        // Going up from "a/b" gives "a", and going up from "a" gives null (top level). From null,
        // StringUtils.contains returns false, so the folder stays null.
        if ("..".equals(folder)) {
            if (StringUtils.contains(currentFolder, '/')) {
                currentFolder = StringUtils.substringBeforeLast(currentFolder, "/");
            } else {
                currentFolder = null;
            }
        } else {
            currentFolder = folder;
        }
        // The list is rebuilt for the new folder.
        refreshItems(true);
    }

    @Override
    protected void onEditItem(String key) {
        showEditDialog(((GlobalsLayerModule) getRenderModule()).getGlobalVar(key));
    }

    @Override
    protected void onBeforeMove(@NonNull String[] names, int type) {
        for (String name : names) {
            ((GlobalsLayerModule) getRenderModule()).moveGlobal(name, type);
        }
    }

    @Override
    protected void copyToClipboard(String[] names, boolean cut) {
        // Each selected global becomes a JSON entry under its item name, with its key added,
        // because the paste handler reads "key" back to name the copy. Items that are not
        // GlobalVarItems are skipped.
        try {
            JsonObject clipboardVar = new JsonObject();
            for (String name : names) {
                PrefItem pref = findItem(name);
                if (pref instanceof GlobalVarItem) {
                    GlobalVar model = ((GlobalVarItem) pref).getGlobalVar();
                    JsonObject modelJson = model.toJson();
                    modelJson.addProperty("key", model.getKey());
                    clipboardVar.add(name,modelJson);
                }
            }
            ClipManager.getInstance(getEditorActivity()).copyTyped(ClipManager.ClipType.KUSTOM_GLOBAL, clipboardVar);
            AppEnvironment.showToast(getContext(), R.string.action_copied);
        } catch (ClipManager.ClipException e) {
            KLog.e(LOG_TAG, "Unable to create ClipBoard", e);
            AppEnvironment.showErrorToast(getContext(), e);
        }
    }

    private boolean isKomponentMode() {
        // True only for a KomponentModule that reports itself locked.
        return getRenderModule() instanceof KomponentModule && ((KomponentModule)getRenderModule()).isLocked();
    }

    @Override
    protected boolean canMove(@NonNull String[] names, int position) {
        // Only one global can be moved at a time.
        return !isKomponentMode() && names.length == 1;
    }

    @Override
    protected boolean canEdit(@NonNull String[] names) {
        if (names.length == 1) {
            String name = names[0];
            GlobalVar globalVar = ((GlobalsLayerModule) getRenderModule()).getGlobalVar(name);
            return !isKomponentMode() && globalVar!=null;
        }
        return false;
    }

    @Override
    protected void onRenderValueChanged(@NonNull String key) {
        super.onRenderValueChanged(key);
        // Rendered values shown in the rows may have changed, so the list is rebuilt.
        refreshItems(false);
    }

    @Override
    protected void onCreateActionMenu(MenuBuilder helper) {
        super.onCreateActionMenu(helper);
        // The formula and edit actions are placed in the action bar when space allows.
        helper.findMenuItem(R.id.action_formula).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        helper.findMenuItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isKomponentMode()) {
            MenuBuilder helper = new MenuBuilder(getEditorActivity(), menu);
            helper.addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
            helper.addIconItem(R.id.action_paste, R.string.action_paste, CommunityMaterial.Icon.cmd_content_paste);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();

        if (id == R.id.action_add) {
            // Passing null opens an empty dialog, so the result comes back to onGlobalVarCreated
            // as a new global.
            showEditDialog(null);
            return true;
        }
        if (id == R.id.action_paste) {
            try {
                JsonObject clipboardVar = ClipManager.getInstance(getEditorActivity()).getClip(ClipManager.ClipType.KUSTOM_GLOBAL);
                if (getRenderModule() instanceof GlobalsLayerModule) {
                    GlobalsLayerModule module = (GlobalsLayerModule) getRenderModule();
                    if (module!=null) {
                        for (Map.Entry<String, JsonElement> entry : clipboardVar.entrySet()) {
                            JsonObject obj = entry.getValue().getAsJsonObject();
                            String title;
                            // The copied key is the starting name for the pasted global.
                            title = obj.get("key").getAsString();
                            // Append a suffix until the key is free
                            while (module.hasGlobal(title)) {
                                title += "2";
                                obj.addProperty("title", title);
                            }
                            GlobalVar var = GlobalVar.fromJson(title, obj);
                            if (var != null) {
                                // The new global is bound to this fragment's context, then added
                                // to both the module and the visible list.
                                var.setKContext(getKContext());
                                module.addGlobal(var);
                                addItem(new GlobalVarItem(this, var));
                            }
                        }
                    }
                }
                // Redraws the options menu so onPrepareOptionsMenu runs again.
                getEditorActivity().invalidateOptionsMenu();
            } catch (ClipManager.ClipException e) {
                KLog.e(LOG_TAG, "Unable to paste ClipBoard", e);
                AppEnvironment.showErrorToast(getContext(), e);
            }
        }
        // The superclass is called even after a handled paste.
        return super.onOptionsItemSelected(menuItem);
    }

    private void showEditDialog(@Nullable GlobalVar model) {
        // This fragment is the dialog's callback, so saving ends in onGlobalVarCreated.
        GlobalVarAddDialog dialog = new GlobalVarAddDialog(getEditorActivity(), this);
        if (model!=null) {
            dialog.load(model);
        }
        dialog.show();
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> prefs = new ArrayList<>();
        if (getRenderModule() instanceof GlobalsLayerModule) {
            GlobalsLayerModule module = (GlobalsLayerModule) getRenderModule();
            if (module!=null) {
                for (GlobalVar globalVar : module.getGlobalVars()) {
                    // Invalid globals are never listed. In komponent mode, globals with flag 1 are
                    // hidden as well.
                    if (globalVar.isValid() && !(isKomponentMode() && globalVar.hasFlag(1))) {
                        String key = globalVar.getKey();
                        // At the top level, only keys without '/' are listed.
                        if (currentFolder==null && !key.contains("/")) {
                            prefs.add(new GlobalVarItem(this, globalVar));
                        } else if (currentFolder!=null) {
                            String folder = currentFolder + "/";
                            // Inside a folder, the up-folder row goes first, and it is added on
                            // the first global that passes the filter above. If no global passes,
                            // the list stays empty.
                            if (prefs.isEmpty()) {
                                prefs.add(new GlobalVarItem(this, GlobalVar.createUpFolder(folder)));
                            }
                            if (key.startsWith(folder)) {
                                // Only direct children are listed: in folder "a/b", key "a/b/c"
                                // leaves "c" and is shown, while "a/b/c/d" leaves "c/d" and is
                                // skipped.
                                if (!key.replaceFirst(folder, "").contains("/")) {
                                    prefs.add(new GlobalVarItem(this, globalVar));
                                }
                            }
                        }
                    }
                }
            }
        }
        return prefs;
    }

    @Override
    public void onGlobalVarCreated(@NonNull GlobalVar var) {
        if (getRenderModule()!=null) {
            GlobalsLayerModule module = (GlobalsLayerModule) getRenderModule();

            // A key with '/' is placed relative to currentFolder. Each missing folder on the path
            // is added as a FOLDER copy of the new global, whose key and title are its full path.
            if (var.getKey().contains("/")) {
                String folder = currentFolder!=null ? currentFolder + "/" : "";
                // For example, in folder "x" with key "a/b/c", the folder becomes "x/a" and then
                // "x/a/b", and the global is saved as "x/a/b/c" with title "c".
                String[] keys = StringUtils.split(var.getKey(), "/");
                for (int i = 0; i < keys.length - 1; i++) {
                    folder += keys[i];
                    if (module.getGlobalVar(folder) == null) {
                        GlobalVar.Builder builder = new GlobalVar.Builder(var);
                        builder.setType(GlobalType.FOLDER);
                        builder.setKey(folder);
                        builder.setTitle(folder);
                        module.addGlobal(builder.build());
                    }
                    folder += "/";
                }
                GlobalVar.Builder builder = new GlobalVar.Builder(var);
                builder.setKey(folder + keys[keys.length-1]);
                builder.setTitle(keys[keys.length-1]);
                module.addGlobal(builder.build());
            } else {
                if (currentFolder == null) {
                    ((GlobalsLayerModule) getRenderModule()).addGlobal(var);
                } else {
                    GlobalVar.Builder builder = new GlobalVar.Builder(var);
                    // A plain key inside a folder gets the folder prefixed to its key, and its
                    // title is unchanged.
                    builder.setKey(currentFolder+"/"+var.getKey());
                    module.addGlobal(builder.build());

                }
            }

        }
        refreshItems(false);
    }


}
