/*
 * Shows the child modules of the current layer module in a drag-sortable list with an empty-state
 * hint. Tapping a row opens that module's settings, dragging a row reorders the layer, and
 * checking rows starts an action mode with bulk actions. Rows use the module's hashCode as their
 * id, so checked ids are turned back into modules by scanning the layer's modules and comparing
 * hashCodes. The adapter holds a snapshot of the layer's modules and re-reads it on every
 * notifyDataSetChanged. initList wires everything up after the view is created or a preset loads,
 * and onDestroyView clears those references, so handlers check for null.
 */
package org.lansaza.lib.editor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.atermenji.android.iconicdroid.icon.IconicIcon;
import com.atermenji.android.iconicdroid.icon.MaterialIcons;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.MassSettingsFragment;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.dialogs.ModulePickerFragment;
import org.lansaza.lib.editor.events.PresetLoadedEvent;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.MenuBuilder;

public class ModuleListPrefFragment extends BasePrefFragment
{
    private static final String logTag = KLog.makeLogTag(ModuleListPrefFragment.class);

    private DragSortListView listView;
    private View emptyHint;
    private ModuleListAdapter adapter;

    /**
     * Pushes the settings fragment for the tapped module; after onDestroyView the adapter is null
     * and the tap is ignored.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            KLog.v(logTag, "Clicked: %d", position);
            if (adapter != null) {
                RenderModule item = (RenderModule) adapter.getItem(position);
                if (item != null) {
                    getEditorActivity().getFragmentBuilder(ModuleSettingsFragment.class, item).addToStack();
                }
            }
        }
    };


    /**
     * from and to are list positions, which equal layer indices because the adapter lists
     * getModules() in order; after the move the preview is redrawn with the layer-index flag.
     */
    private final DragSortListView.DropListener dropListener = new
            DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    KLog.d(logTag, "DROP, from: %d, to: %d", from, to);
                    ((LayerModule) getRenderModule()).move(from, to);
                    getEditorActivity().invalidatePreview(KUpdateFlags.FLAG_UPDATE_LAYER_INDEX);
                }
            };

    /**
     * Drives the modal multi-select mode set up in initList: builds the bulk-action menu, keeps
     * its items' visibility and the preview in step with the selection, and runs the chosen
     * action.
     */
    private final AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuBuilder builder = new MenuBuilder(getEditorActivity(), menu);

            // Every action is added here; onItemCheckedStateChanged then hides the ones that do
            // not fit the current selection or clipboard.
            builder.add(R.id.action_mass_move, R.string.editor_common_mass_edit, IconicIcon.MOVE);
            builder.add(R.id.action_share, R.string.action_share, MaterialIcons.SHARE, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            builder.add(R.id.action_rename, R.string.action_rename, MaterialIcons.EDIT);
            builder.add(R.id.action_copy, R.string.action_copy, MaterialIcons.CONTENT_COPY);
            builder.add(R.id.action_paste, R.string.action_paste, MaterialIcons.CONTENT_PASTE);
            builder.add(R.id.action_cut, R.string.action_cut, MaterialIcons.CONTENT_CUT, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            builder.add(R.id.action_delete, R.string.action_delete, MaterialIcons.DELETE);
            builder.add(R.id.action_add, R.string.action_add, MaterialIcons.ADD);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed here; visibility is handled in
            // onItemCheckedStateChanged instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            if (adapter == null || listView == null) {
                KLog.e(logTag, "Main Activity or List Adapter are null!");
                return false;
            }

            // A read-only root blocks only copy and share; the warning is shown and the action
            // mode closes without doing anything.
            if (getRenderModule().getRoot() != null && getRenderModule().getRoot().isReadonly()
                    && (menuItem.getItemId() == R.id.action_copy || menuItem.getItemId() == R.id.action_share)) {
                new MaterialDialog.Builder(getEditorActivity())
                        .title(R.string.dialog_warning_title)
                        .content(R.string.export_edit_readonly_export)
                        .positiveText(android.R.string.ok)
                        .show();
                mode.finish();
                return true;
            }

            // This is a separate if, not part of the chain below; mass move matches none of those
            // branches and goes on to mode.finish().
            if (menuItem.getItemId() == R.id.action_mass_move) {
                List<Long> checked = getCheckedIds();
                RenderModule[] modules = ((LayerModule)getRenderModule()).getModules();
                List<String> moduleIds = new ArrayList<>();

                for(RenderModule module : modules) {
                    // Row ids are int hashCodes widened to long, so the same cast is needed for
                    // contains() to find them.
                    if (checked.contains((long)module.hashCode())) {
                        moduleIds.add(module.getId());
                    }
                }

                // Module ids are passed in layer order, not in the order the rows were checked.
                getFragmentBuilder(MassSettingsFragment.class)
                        .setStringArrayArgument("org.lansaza.args.editor.MODULE_IDS", moduleIds.toArray(new String[moduleIds.size()]))
                        .addToStack();
            }

            if (menuItem.getItemId() == R.id.action_delete) {
                List<Long> checked = getCheckedIds();
                LayerModule layerModule = (LayerModule)getRenderModule();
                for(RenderModule module : layerModule.getModules()) {
                    if (checked.contains((long)module.hashCode())) {
                        layerModule.remove(module);
                    }
                }
            } else if (menuItem.getItemId() == R.id.action_rename) {
                // Rename is shown only when exactly one row is checked, so the first selected
                // module is the only one.
                final RenderModule renameModule = getSelectedModules()[0];
                new MaterialDialog.Builder(getEditorActivity())
                    .title(R.string.action_rename)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .inputRange(1, 60)
                    .negativeText(android.R.string.cancel)
                    .positiveText(android.R.string.ok)
                    .input(renameModule.getTitle(), renameModule.getTitle(), false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            renameModule.setTitle(input.toString().trim());
                            // Refreshes the rows so the new title shows in the list.
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .show();
            } else if (menuItem.getItemId() == R.id.action_share) {
                Intent shareIntent = ClipManager.create(getActivity()).getShareIntent(getSelectedModules());
                if (shareIntent != null) {
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_share)));
                }
            } else if (menuItem.getItemId() == R.id.action_copy ||
                    menuItem.getItemId() == R.id.action_cut) {
                // Any item reaching here that is not copy is cut.
                boolean isCutMode = menuItem.getItemId() != R.id.action_copy;
                RenderModule[] modules = getSelectedModules();
                try {
                    ClipManager.create(getActivity())
                            .setCutMode(isCutMode)
                            .copy(modules);
                    KEditorEnv.showSnackBar(getActivity(), R.string.action_copied);
                } catch (ClipManager.ClipException ex) {
                    KLog.e(logTag,"Unable to create ClipBoard", ex);
                    KEditorEnv.showSnackBar(getActivity(), ex);
                }
                // Makes onPrepareOptionsMenu run again so the toolbar paste item reflects the new
                // clip type.
                getActivity().invalidateOptionsMenu();
            } else if (menuItem.getItemId() == R.id.action_paste) {
                try {
                    // Pastes onto the selected modules; this item is only visible while the clip
                    // type is KUSTOM_PROPERTIES.
                    ClipManager.create(getActivity()).paste(getSelectedModules());
                    KEditorEnv.showSnackBar(getActivity(), R.string.action_pasted);
                } catch (ClipManager.ClipException ex) {
                    KLog.e(logTag,"Unable to paste ClipBoard", ex);
                    KEditorEnv.showSnackBar(getActivity(), ex);
                }
            } else if (menuItem.getItemId() == R.id.action_add) {
                RenderModule[] modules = getSelectedModules();
                // Add is shown only for a single checked row, so the new module goes right after
                // it: a selected module at index 2 gives index 3.
                int position = ((LayerModule)getRenderModule()).getIndex(modules[0]);
                showModulePicker(position + 1);
            }

            // Every action that gets past the early checks closes the action mode, which clears
            // the selection.
            mode.finish();
            return true;
        }

        // Redraws the rows to drop their checked state and restores the preview from the selected
        // modules to the whole layer.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getEditorActivity().setPreviewRenderModule(getRenderModule());
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            final Menu menu = mode.getMenu();

            ArrayList<RenderModule> modules = new ArrayList<>();
            List<Long> checkedIds = getCheckedIds();
            for(RenderModule module : ((LayerModule)getRenderModule()).getModules()) {
                if (checkedIds.contains((long)module.hashCode())) {
                    modules.add(module);
                }
            }

            if (checkedIds.size() > 0) {
                getEditorActivity().setPreviewSelection(modules.toArray(new RenderModule[modules.size()]));
            } else {
                getEditorActivity().setPreviewRenderModule(getRenderModule());
            }

            ClipManager.ClipType clipType = ClipManager.create(getActivity()).getClipType();
            menu.findItem(R.id.action_paste).setVisible(clipType == ClipManager.ClipType.KUSTOM_PROPERTIES);
            menu.findItem(R.id.action_rename).setVisible(getCheckedIds().size() == 1);
            menu.findItem(R.id.action_add).setVisible(getCheckedIds().size() == 1);
            // Mass edit needs the root layer and at least two checked rows.
            menu.findItem(R.id.action_mass_move).setVisible(getRenderModule() instanceof RootLayerModule && getCheckedIds().size() > 1);
        }
    };

    /**
     * On a root layer, textured module count > max - 1 means the root is already full: with a
     * maximum of 10, a count of 10 shows the warning and 9 opens the picker. Other layers are not
     * checked against this limit.
     */
    private void showModulePicker(final int index) {
        if (getRenderModule() instanceof RootLayerModule &&
            ((RootLayerModule) getRenderModule()).getTexturedModuleCount() > KEnv.getEnvType().maxRootModules()  - 1) {
            DialogHelper.create(getActivity())
                    .setTitle("Warning")
                    .setMessage(R.string.error_root_layer_full)
                    .show();
        } else {
            // The picker gets the layer module and the index, which is -1 from the toolbar add and
            // position + 1 from the action mode.
            getEditorActivity().getFragmentBuilder(ModulePickerFragment.class, getRenderModule())
                    .setIntArgument("org.lansaza.args.editor.MODULE_INDEX", index)
                    .setFullScreen()
                    .addToStack();
        }
    }

    /**
     * Runs only once both the view and the render module exist. Each call builds a fresh adapter,
     * so after a preset load it reads the render module that is current at that time.
     */
    private void initList() {
        if (getView() == null || getRenderModule() == null) {
            return;
        }

        listView = (DragSortListView) getView().findViewById(android.R.id.list);
        emptyHint = getView().findViewById(R.id.empty_hint);
        adapter = new ModuleListAdapter();

        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setOnItemClickListener(itemClickListener);
        // Modal multiple choice lets checking rows start the action mode handled by
        // multiChoiceListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceListener);

        updateEmptyState();
    }

    /**
     * Shows either the list or the hint. It needs listView, emptyHint and adapter to be set, so it
     * is only reached from initList and from the adapter.
     */
    private void updateEmptyState() {
        listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        emptyHint.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty list once the view is destroyed. The values are module hashCodes, and
     * ListView only reports them because the adapter has stable ids.
     */
    private List<Long> getCheckedIds() {
        LinkedList<Long> checked = new LinkedList<>();
        if (listView != null) {
            for(long id : listView.getCheckedItemIds()) {
                checked.addLast(id);
            }
        }
        return checked;
    }

    /**
     * Returns the checked modules in layer order, or an empty array when nothing is checked. A
     * module is included when its hashCode matches a checked id.
     */
    private RenderModule[] getSelectedModules() {
        LinkedList<RenderModule> modList = new LinkedList<>();
        List<Long> checkedList = getCheckedIds();

        for (RenderModule module : ((LayerModule) getRenderModule()).getModules()) {
            if (checkedList.contains((long) module.hashCode())) {
                modList.addLast(module);
            }
        }

        return modList.toArray(new RenderModule[modList.size()]);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Toolbar add and paste are offered only when the edited module is a layer.
        if (getRenderModule() instanceof LayerModule) {
            MenuBuilder builder = new MenuBuilder(getEditorActivity(), menu);
            builder.add(R.id.action_add, R.string.action_add, MaterialIcons.ADD);
            builder.add(R.id.action_paste, R.string.action_paste, MaterialIcons.CONTENT_PASTE);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there is no container, no view is made, and initList then returns early because
        // getView() is null.
        return container == null ? null : inflater.inflate(R.layout.kw_preflist_modulelist, container, false);
    }

    @Override
    public void onDataChange(RenderModule module, String key) {
        // Only a change under the "viewgroup_items" key reloads the rows; other keys leave the
        // list as it is.
        if (adapter != null && key != null  && key.equals("viewgroup_items")) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so the listeners and initList-dependent code see null instead of a destroyed
        // view.
        super.onDestroyView();
        listView = null;
        emptyHint = null;
        adapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;

        if (item.getItemId() == R.id.action_add) {
            // Passes -1 instead of a list position.
            showModulePicker(-1);
            r = true;
        } else {
            if (item.getItemId() == R.id.action_paste) {
                try {
                    // Pastes into the edited layer itself, then refreshes the toolbar for the new
                    // clip type and redraws the preview.
                    ClipManager.create(getActivity()).paste((LayerModule) getRenderModule());
                    getActivity().invalidateOptionsMenu();
                    getEditorActivity().invalidatePreview(KUpdateFlags.FLAG_UPDATE_LAYER_INDEX);
                } catch (ClipManager.ClipException ex) {
                    KLog.e(logTag,"Unable to paste ClipBoard", ex);
                    KEditorEnv.showSnackBar(getActivity(), ex);
                }
            }
            // Paste is also passed to the superclass, and its result is returned.
            r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ClipManager.ClipType clipType = ClipManager.create(getActivity()).getClipType();
        if (menu.findItem(R.id.action_paste) != null) {
            // The toolbar paste shows for KUSTOM_MODULES clips, while the action-mode paste shows
            // for KUSTOM_PROPERTIES clips.
            menu.findItem(R.id.action_paste).setVisible(clipType == ClipManager.ClipType.KUSTOM_MODULES);
        }
    }

    @Override
    public void onPresetLoaded(PresetLoadedEvent event) {
        super.onPresetLoaded(event);
        // Rebuilds the list so it shows the loaded preset's modules.
        initList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
    }

    /**
     * Lists a snapshot of the layer's modules, gives each row its module's hashCode as a stable
     * id, and wires each row's checkbox to the list's checked state.
     */
    private class ModuleListAdapter extends BaseAdapter {
        private final LayerModule layerModule;
        private final Context context;
        private RenderModule[] modules;

        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null
                        && v.getTag() instanceof Integer
                        && v instanceof CheckBox) {
                    Integer i = (Integer) v.getTag();
                    // The checkbox tag is the row position set in getView. Setting the list's
                    // checked state lets the modal mode start and fires onItemCheckedStateChanged.
                    listView.setItemChecked(i, ((CheckBox) v).isChecked());
                }
            }
        };

        public ModuleListAdapter() {
            this.context = getActivity();
            this.layerModule = (LayerModule) getRenderModule();
            // The array is a snapshot; it only changes when notifyDataSetChanged re-reads it.
            this.modules = layerModule.getModules();
        }

        @Override
        public int getCount() {
            return modules.length;
        }

        @Override
        public Object getItem(int i) {
            return i < 0 || i >= modules.length ? null : modules[i];
        }

        @Override
        public long getItemId(int i) {
            // Positions outside the array get id 0.
            return i < 0 || i >= modules.length ? 0 : modules[i].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row layout's root must be a ModuleListPrefItemView because of the cast
                // below.
                convertView = View.inflate(context, R.layout.kw_preflist_modulelist_item, null);
            }
            RenderModule module = (RenderModule) getItem(position);
            if (module != null) {
                ModuleListPrefItemView itemView = (ModuleListPrefItemView) convertView;
                itemView.setRenderModule(module);
                // Recycled views keep the old checkbox state, so it is set again from the list on
                // every bind.
                itemView.setChecked(listView.isItemChecked(position));
                itemView.setCheckTag(position);
                itemView.setCheckOnClickListener(clickListener);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // ListView.getCheckedItemIds only returns ids when the adapter reports stable ids, so
            // getCheckedIds depends on this.
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            // The snapshot is replaced and the empty state updated before the list is told to
            // redraw, so getCount matches the new array.
            this.modules = layerModule.getModules();
            updateEmptyState();
            super.notifyDataSetChanged();
        }
    }
}
