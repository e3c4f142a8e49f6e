/*
 * Lists the child modules of a layer module and turns list actions into changes on the render
 * tree. Each list item wraps one RenderModule, and toModules maps selected item IDs back to their
 * modules. Toolbar actions add modules, or paste copied modules into the layer. Selection actions
 * rename, delete, move, copy, share, search and replace, paste copied properties, or open the mass
 * position editor. Actions that change the layer's module list also post ContentFlags.BIT_24 on
 * the EventBus. The selection also decides which modules the editor activity previews.
 */
package org.lansaza.lib.editor.settings;

import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.EventBus;
import org.lansaza.lib.Logger;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.ModuleListFragment;
import org.lansaza.lib.editor.dialogs.TextReplaceDialog;
import org.lansaza.lib.editor.MassEditEditorFragment;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.RenderModuleItem;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.PermissionUtils;

/**
 * Fragment that lists the modules contained in a {@link LayerModule}
 *
 */
public class ModuleRListPrefFragment extends BaseRListPrefFragment  {

    /**
     * Tag for the errors logged when a copy or paste fails.
     */
    private static final String LOG_TAG = Logger.makeLogTag(ModuleRListPrefFragment.class);

    @Override
    protected List<PrefItem> createItems() {
        ArrayList<PrefItem> items = new ArrayList<>();

        // An item is made for each direct child, in layer order. Modules that are not layers get
        // an empty list.
        if (getModule() instanceof LayerModule) {
            for (RenderModule m : ((LayerModule) getModule()).getModules()) {
                items.add(new RenderModuleItem(this, m));
            }
        }
        return items;
    }

    @Override
    protected void onEditItem(String id) {
        // The item for the ID is cast to RenderModuleItem. Every item createItems builds is of
        // that type.
        PrefItem item = findItem(id);
        if (item != null) {
            final RenderModule renderModule = ((RenderModuleItem)item).getRenderModule();
            new MaterialDialog.Builder(getEditorActivity())
                    .title(R.string.action_rename)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                    .inputRange(1, 60)
                    .negativeText(android.R.string.cancel)
                    .positiveText(android.R.string.ok)
                    .input(renderModule.getTitle(), renderModule.getTitle(), false,
                        (dialog, title) -> {
                            renderModule.setTitle(title.toString().trim());
                            refreshItem(item);
                        })
                    .show();
        }
    }


    @Override
    protected boolean supportsGlobal() {
        return false;
    }

    @Override
    protected boolean supportsFormula() {
        return false;
    }

    @Override
    protected boolean canEdit(@NonNull String[] ids) {
        // Renaming works on exactly one selected module.
        return ids.length == 1;
    }

    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected boolean supportsCopy() {
        return true;
    }

    @Override
    protected boolean canDelete() {
        return true;
    }

    @Override
    protected boolean canMove(@NonNull String[] ids, int direction) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // The toolbar passes -1 as the insertion index, whereas the selection action inserts
            // after the selected module.
            showAddDialog(-1);
            return true;
        } else if (id == R.id.action_paste) {
            try {
                ClipManager manager = ClipManager.getInstance(getEditorActivity());
                // The toolbar paste action is added only when the module is a LayerModule (see
                // onCreateOptionsMenu), which is what makes this cast hold.
                manager.pasteModules((LayerModule) getModule());
                // After a paste, the menu is rebuilt and the event posted, and the items are
                // rebuilt from the layer so the pasted modules show. The method still hands the
                // item on to super and returns its result.
                getEditorActivity().invalidateOptionsMenu();
                EventBus.getInstance().post(ContentFlags.BIT_24);
                refreshItems(false);
                refreshAdapter();
            } catch (ClipManager.ClipException e) {
                Logger.error(LOG_TAG, "Unable to paste ClipBoard", e);
                AppEnvironment.showErrorToast(getActivity(), e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Paste is only available when the clipboard holds modules
        ClipManager.ClipType clipType = ClipManager.getInstance(getEditorActivity()).getClipType();
        int pasteId = R.id.action_paste;
        if (menu.findItem(pasteId) != null) {
            // The item is looked up first because it exists only when onCreateOptionsMenu added it, which happens
            // for layers only.
            menu.findItem(pasteId).setVisible(clipType == ClipManager.ClipType.KUSTOM_MODULES);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getModule() instanceof LayerModule) {
            // Creating edit toolbar actions menu
            MenuBuilder actionMenu = new MenuBuilder(getEditorActivity(), menu);
            actionMenu.addIconItem(R.id.action_add, R.string.action_add,
                    CommunityMaterial.Icon.cmd_plus);
            actionMenu.addIconItem(R.id.action_paste, R.string.action_paste,
                    CommunityMaterial.Icon.cmd_content_paste);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    protected void onPrepareMenuItems(Menu menu, String[] ids) {
        super.onPrepareMenuItems(menu, ids);
        // Mass move is offered only on the root layer, and only when more than one module is
        // selected.
        menu.findItem(R.id.action_mass_move).setVisible(
                getModule() instanceof RootLayerModule && ids.length > 1);

        //Enable paste option if the clipboard is going to accept the property type
        ClipManager clipManager = ClipManager.getInstance(getEditorActivity());
        // This paste applies copied properties (KUSTOM_PROPERTIES) to the selected modules. It
        // does not insert anything.
        menu.findItem(R.id.action_paste).setVisible(
                clipManager.getClipType() == ClipManager.ClipType.KUSTOM_PROPERTIES
        );
    }

    @Override
    protected void onCreateActionMenu(MenuBuilder actionMenu) {
        actionMenu.addIconItem(R.id.action_mass_move, R.string.editor_common_mass_edit,
                CommunityMaterial.Icon.cmd_cursor_move);
        actionMenu.addIconItem(R.id.action_paste, R.string.action_paste,
                CommunityMaterial.Icon.cmd_content_paste);
        // The items added with addIconItemWithAction pass 1 as an extra argument, which the first
        // two items do not.
        actionMenu.addIconItemWithAction(R.id.action_add, R.string.action_add,
                CommunityMaterial.Icon.cmd_plus, 1);
        actionMenu.addIconItemWithAction(R.id.action_share, R.string.action_share,
                CommunityMaterial.Icon.cmd_share_variant, 1);
        actionMenu.addIconItemWithAction(R.id.action_replace, R.string.action_replace,
                CommunityMaterial.Icon.cmd_find_replace, 1);
        super.onCreateActionMenu(actionMenu);
    }

    @Override
    protected boolean onActionSelected(int action, String[] ids) {
        if (action == R.id.action_mass_move) {
            // Opens the mass edit screen with the selected IDs, so MassEditFragment reads them
            // back under the same key.
            findItem(MassEditEditorFragment.class)
                    .putStringArray("org.lansaza.args.editor.MODULE_IDS", ids)
                    .commit();
        } else if (action == R.id.action_share && this.isRootReadOnly()) {
            PermissionUtils.showExportReadOnlyDialog(getEditorActivity());
        } else if (action == R.id.action_share) {
            ClipManager clipManager = ClipManager.getInstance(getEditorActivity());
            Intent shareIntent = clipManager.createShareIntent(
                    toModules(ids)
            );
            // If ClipManager returns no intent, nothing is shared and no error is shown.
            if (shareIntent != null) {
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_share)));
            }
        } else if (action == R.id.action_add) {
            RenderModule[] affected = toModules(ids);
            // The new module goes right after the first selected one. For example, a selection at
            // index 2 opens the module list with index 3.
            showAddDialog(((LayerModule)getModule()).indexOf(affected[0]) + 1);
        } else if (action == R.id.action_replace) {
            RenderModule[] affected = toModules(ids);
            new TextReplaceDialog.Builder(getEditorActivity())
                    .setReplaceText(R.string.dialog_replace_recursive)
                    .setCallback(((find, replacement, options) -> this.replaceInModules(
                            affected,
                            find,
                            replacement,
                            options
                    )))
                    .create()
                    .show();
        } else if (action == R.id.action_paste) {
            try {
                ClipManager clipManager = ClipManager.getInstance(getEditorActivity());
                clipManager.pasteProperties(
                        toModules(ids)
                );
                // A success toast is shown only when pasteProperties does not throw.
                AppEnvironment.showToast(getActivity(), R.string.action_pasted);
            } catch (ClipManager.ClipException e) {
                Logger.error(LOG_TAG, "Unable to paste ClipBoard", e);
                AppEnvironment.showErrorToast(getActivity(), e);
            }
        }
        return true;
    }

    @Override
    protected void onSelectionUpdated(@NonNull String[] ids) {
        super.onSelectionUpdated(ids);
        // The selected modules are previewed. With nothing selected, the whole module this
        // fragment lists is previewed.
        if (ids.length > 0) {
            getEditorActivity().updatePreviewModules(toModules(ids));
        } else {
            getEditorActivity().updatePreviewModules(new RenderModule[]{getModule()});
        }
    }

    @Override
    protected void copyToClipboard(String[] ids, boolean cut) {
        RenderModule[] affected = toModules(ids);
        try {
            // The cut flag is set before the copy, so the clipboard records whether this was a cut
            // or a copy.
            ClipManager.getInstance(getEditorActivity())
                    .setCutMode(cut)
                    .copyModules(affected);
            AppEnvironment.showToast(getActivity(), R.string.action_copied);
        } catch (ClipManager.ClipException e) {
            Logger.error(LOG_TAG, "Unable to create ClipBoard", e);
            AppEnvironment.showErrorToast(getActivity(), e);
        }
        // The menu is rebuilt even when copying fails, so the paste items are shown or hidden to
        // match the clipboard type.
        getEditorActivity().invalidateOptionsMenu();
    }

    @Override
    protected void onDeleteItems(String[] ids) {
        // Super runs first, then each module is removed from the layer.
        super.onDeleteItems(ids);
        for (RenderModule toRemove : toModules(ids)) {
            ((LayerModule) getModule()).removeModule(toRemove);
        }
    }

    @Override
    protected void onItemMoveCompleted(int sourcePosition, int targetPosition) {
        super.onItemMoveCompleted(sourcePosition, targetPosition);
        ((LayerModule)getModule()).moveModule(sourcePosition, targetPosition);
        EventBus.getInstance().post(ContentFlags.BIT_24);
    }

    /**
     * Adds up the replacement counts of all given modules and shows the total with the replaced
     * label, for example "<label> [3]". Locale.US keeps the number in Western digits.
     */
    private void replaceInModules(RenderModule[] affected, String find, String replacement, EnumSet options) {
        int count = 0;
        for(RenderModule module : affected) {
            count += module.searchAndReplace(find, replacement, options);
        }
        String message = String.format(Locale.US, "%s [%d]", getString(R.string.action_replaced), count);
        AppEnvironment.showToastText(getEditorActivity(), message);
    }

    /**
     * IDs with no matching item are skipped, so the array can be shorter than ids.
     */
    private RenderModule[] toModules(String []ids) {
        ArrayList<RenderModule> affected = new ArrayList<>();
        for(String id : ids) {
            RenderModuleItem modItem = (RenderModuleItem) findItem(id);
            if (modItem != null) {
                affected.add(modItem.getRenderModule());
            }
        }
        return affected.toArray(new RenderModule[0]);
    }

    /**
     * Shows the dialog that allows the addition of a new render module
     */
    private void showAddDialog(int position) {
        // The root layer counts as full once its module count reaches the configured maximum: with
        // a maximum of 50, a root holding 50 modules gets the warning instead of the picker.
        if (getModule() instanceof RootLayerModule
                && ((RootLayerModule)getModule()).getModuleCount() > ApiUtils.getConfig().maxRootModules() - 1) {
            DialogHelper.create(getActivity())
                    .setTitle("Warning")
                    .setMessage(getString(R.string.error_root_layer_full))
                    .show();
        } else {
            // Opens the module picker for this layer with the insertion index; the toolbar passes
            // -1.
            getEditorActivity().buildEditorFragment(ModuleListFragment.class, getModule())
                    .putInt("org.lansaza.args.editor.MODULE_INDEX", position)
                    .commit();
        }
    }
}
