package org.lansaza.lib.editor.settings;

import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.p0_2;

import com.afollestad.materialdialogs.g_2;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.AppResourceIds;
import org.lansaza.lib.AppResourceIds.ActionIds;
import org.lansaza.lib.AppResourceIds.StringIds;
import org.lansaza.lib.EventBus;
import org.lansaza.lib.Logger;
import org.lansaza.lib.PluginInstaller;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.editor.dialogs.ModuleListFragment;
import org.lansaza.lib.editor.dialogs.ReplaceDialog;
import org.lansaza.lib.editor.MassMoveFragment;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.RenderModuleItem;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.ActionMenu;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.ShareUtils;

/**
 * Fragment that lists the modules contained in a {@link LayerModule}
 *
 */
public class ModuleRListPrefFragment extends BaseRListPrefFragment  {

    private static final String LOG_TAG = Logger.makeLogTag(ModuleRListPrefFragment.class);

    /**
     * Lists the child modules of the current layer.
     */
    @Override
    protected List<PrefItem> createItems() {
        ArrayList<PrefItem> items = new ArrayList<>();

        // Only a LayerModule has children. Any other module gives an empty list.
        if (getModule() instanceof LayerModule) {
            for (RenderModule m : ((LayerModule) getModule()).getModules()) {
                items.add(new RenderModuleItem(this, m));
            }
        }
        return items;
    }

    @Override
    protected void onRename(String id) {
        PrefItem item = findItem(id);
        if (item != null) {
            // The cast holds because createItems only adds RenderModuleItem entries.
            final RenderModule renderModule = ((RenderModuleItem)item).getRenderModule();
            new g_2.e_2(getEditorActivity())
                    .i1(AppResourceIds.StringIds.action_rename)
                    .b0(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                    .Y(1, 60)
                    .E0(android.R.string.cancel)
                    .W0(android.R.string.ok)
                    .X(renderModule.getTitle(), renderModule.getTitle(), false,
                        (dialog, title) -> {
                            // The title is trimmed before it is stored, and only the renamed row
                            // is refreshed.
                            renderModule.setTitle(title.toString().trim());
                            refreshItem(item);
                        })
                    .d1();
        }
    }


    @Override
    protected boolean isGlobalEnabled() {
        return false;
    }

    @Override
    protected boolean isFormulaEnabled() {
        return false;
    }

    @Override
    protected boolean isRenameEnabled(@p0_2 String[] ids) {
        // Renaming is offered only when exactly one module is selected.
        return ids.length == 1;
    }

    @Override
    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected boolean isCopyEnabled() {
        return true;
    }

    @Override
    protected boolean isDeleteEnabled() {
        return true;
    }

    @Override
    protected boolean isMoveEnabled() {
        return true;
    }

    @Override
    public boolean G1(MenuItem item) {
        int id = item.getItemId();
        if (id == AppResourceIds.ActionIds.action_add) {
            // -1 is passed instead of a list position, unlike the action-mode add, which inserts
            // after the first selected module.
            showAddDialog(-1);
            return true;
        } else if (id == AppResourceIds.ActionIds.action_paste) {
            try {
                ClipManager manager = ClipManager.getInstance(getEditorActivity());
                // The toolbar paste action is added only when the module is a LayerModule (see
                // t1), which is what makes this cast hold.
                manager.pasteModules((LayerModule) getModule());
                getEditorActivity().invalidateOptionsMenu();
                // The update flag is posted first, then the list is reloaded from the layer and
                // redrawn.
                EventBus.getInstance().post(UpdateFlags.BIT_24_FLAGS);
                reloadItems(false);
                notifyItemsChanged();
            } catch (ClipManager.ClipException e) {
                Logger.error(LOG_TAG, "Unable to paste ClipBoard", e);
                PluginInstaller.showError(U(), e);
            }
        }
        // Paste does not return here, so it also reaches the superclass handler. Add returns
        // before that.
        return super.G1(item);
    }

    @Override
    public void K1(Menu menu) {
        // Paste is only available when the clipboard holds modules
        ClipManager.ClipType clipType = ClipManager.getInstance(getEditorActivity()).getClipType();
        int pasteId = ActionIds.action_paste;
        if (menu.findItem(pasteId) != null) {
            // The item is looked up first because it exists only when t1 added it, which happens
            // for layers only.
            menu.findItem(pasteId).setVisible(clipType == ClipManager.ClipType.KUSTOM_MODULES);
        }
    }

    @Override
    public void t1(Menu menu, MenuInflater inflater) {
        if (getModule() instanceof LayerModule) {
            // Creating edit toolbar actions menu
            ActionMenu actionMenu = new ActionMenu(getEditorActivity(), menu);
            actionMenu.addAction(ActionIds.action_add, StringIds.action_add,
                    CommunityMaterial.a_2.cmd_plus);
            actionMenu.addAction(ActionIds.action_paste, AppResourceIds.StringIds.action_paste,
                    CommunityMaterial.a_2.cmd_content_paste);
        }
        super.t1(menu, inflater);
    }


    @Override
    protected void onPrepareActionMenu(Menu menu, String[] ids) {
        super.onPrepareActionMenu(menu, ids);
        // Mass move is offered only on the root layer and only for more than one selected module.
        menu.findItem(ActionIds.action_mass_move).setVisible(
                getModule() instanceof RootLayerModule && ids.length > 1);

        //Enable paste option if the clipboard is going to accept the property type
        ClipManager clipManager = ClipManager.getInstance(getEditorActivity());
        // In action mode, paste copies properties onto the selected modules. So it depends on a
        // properties clip, not a modules clip as the toolbar paste does.
        menu.findItem(ActionIds.action_paste).setVisible(
                clipManager.getClipType() == ClipManager.ClipType.KUSTOM_PROPERTIES
        );
    }

    @Override
    protected void onCreateActionMenu(ActionMenu actionMenu) {
        actionMenu.addAction(ActionIds.action_mass_move, StringIds.editor_common_mass_edit,
                CommunityMaterial.a_2.cmd_cursor_move);
        actionMenu.addAction(ActionIds.action_paste, AppResourceIds.StringIds.action_paste,
                CommunityMaterial.a_2.cmd_content_paste);
        actionMenu.addActionWithFlags(ActionIds.action_add, AppResourceIds.StringIds.action_add,
                CommunityMaterial.a_2.cmd_plus, 1);
        actionMenu.addActionWithFlags(ActionIds.action_share, StringIds.action_share,
                CommunityMaterial.a_2.cmd_share_variant, 1);
        actionMenu.addActionWithFlags(ActionIds.action_replace, AppResourceIds.StringIds.action_replace,
                CommunityMaterial.a_2.cmd_find_replace, 1);
        super.onCreateActionMenu(actionMenu);
    }

    @Override
    protected boolean onAction(int action, String[] ids) {
        if (action == ActionIds.action_mass_move) {
            // This key string is the same value as MassEditFragment.ARG_MODULE_IDS.
            createSettingsBuilder(MassMoveFragment.class)
                    .putStringArray("org.lansaza.args.editor.MODULE_IDS", ids)
                    .commit();
        } else if (action == ActionIds.action_share && this.isRootReadOnly()) {
            ShareUtils.shareReadOnly(getEditorActivity());
        } else if (action == ActionIds.action_share) {
            ClipManager clipManager = ClipManager.getInstance(getEditorActivity());
            Intent shareIntent = clipManager.createShareIntent(
                    toModules(ids)
            );
            // If no share intent can be built, nothing is shown.
            if (shareIntent != null) {
                f3(Intent.createChooser(shareIntent,y0().getText(AppResourceIds.StringIds.action_share)));
            }
        } else if (action == ActionIds.action_add) {
            RenderModule[] affected = toModules(ids);
            // This needs at least one selected id that resolves to a module. The new module goes
            // right after the first selected one; for example, a selection at index 2 inserts at
            // 3.
            showAddDialog(((LayerModule)getModule()).indexOf(affected[0]) + 1);
        } else if (action == ActionIds.action_replace) {
            RenderModule[] affected = toModules(ids);
            new ReplaceDialog.Builder(getEditorActivity())
                    .setTitle(StringIds.dialog_replace_recursive)
                    .setCallback(((find, replacement, options) -> this.replaceInModules(
                            affected,
                            find,
                            replacement,
                            options
                    )))
                    .build()
                    .show();
        } else if (action == ActionIds.action_paste) {
            try {
                ClipManager clipManager = ClipManager.getInstance(getEditorActivity());
                clipManager.pasteProperties(
                        toModules(ids)
                );
            } catch (ClipManager.ClipException e) {
                Logger.error(LOG_TAG, "Unable to paste ClipBoard", e);
                PluginInstaller.showError(U(), e);
            } finally {
                PluginInstaller.showTextResource(U(), StringIds.action_pasted);
            }
        }
        // Every action is reported as handled, including ones that match no branch.
        return true;
    }

    @Override
    protected void onSelectionChanged(@p0_2 String[] ids) {
        super.onSelectionChanged(ids);
        // With nothing selected, the layer itself becomes the selected module.
        if (ids.length > 0) {
            getEditorActivity().setSelectedModules(toModules(ids));
        } else {
            getEditorActivity().setSelectedModules(new RenderModule[]{getModule()});
        }
    }

    @Override
    protected void onCopy(String[] ids, boolean cut) {
        RenderModule[] affected = toModules(ids);
        try {
            ClipManager.getInstance(getEditorActivity())
                    .setCutMode(cut)
                    .copyModules(affected);
        } catch (ClipManager.ClipException e) {
            Logger.error(LOG_TAG, "Unable to create ClipBoard", e);
            PluginInstaller.showError(U(), e);
        } finally {
            PluginInstaller.showTextResource(U(), StringIds.action_copied);
        }
        // The menu is rebuilt so paste visibility follows the new clip type.
        getEditorActivity().invalidateOptionsMenu();
    }

    @Override
    protected void onDelete(String[] ids) {
        super.onDelete(ids);
        // Modules are removed from the layer after the superclass has handled the list side.
        for (RenderModule toRemove : toModules(ids)) {
            ((LayerModule) getModule()).removeModule(toRemove);
        }
    }

    @Override
    protected void onMove(int sourcePosition, int targetPosition) {
        super.onMove(sourcePosition, targetPosition);
        ((LayerModule)getModule()).moveModule(sourcePosition, targetPosition);
        EventBus.getInstance().post(UpdateFlags.BIT_24_FLAGS);
    }

    private void replaceInModules(RenderModule[] affected, String find, String replacement, EnumSet options) {
        int count = 0;
        for(RenderModule module : affected) {
            count += module.searchAndReplace(find, replacement, options);
        }
        // Locale.US keeps the count in ASCII digits. With 3 matches the message reads "<replaced
        // text> [3]".
        String message = String.format(Locale.US, "%s [%d]", F0(StringIds.action_replaced), count);
        PluginInstaller.showText(getEditorActivity(), message);
    }

    private RenderModule[] toModules(String []ids) {
        ArrayList<RenderModule> affected = new ArrayList<>();
        for(String id : ids) {
            // Ids with no matching item are skipped, so the result can be shorter than ids.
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
        // Only the root layer has a limit. Adding is refused once the count reaches
        // maxRootModules; for example, with a limit of 10, the check fails at 10 modules.
        if (getModule() instanceof RootLayerModule
                && ((RootLayerModule)getModule()).getModuleCount() > ApiUtils.getConfig().maxRootModules() - 1) {
            DialogHelper.create(U())
                    .setTitle("Warning")
                    .setMessage(StringIds.error_root_layer_full)
                    .show();
        } else {
            getEditorActivity().createFragmentBuilder(ModuleListFragment.class, getModule())
                    .putInt("org.lansaza.args.editor.MODULE_INDEX", position)
                    .addToBackStack()
                    .commit();
        }
    }
}
