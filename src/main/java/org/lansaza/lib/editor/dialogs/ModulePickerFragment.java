/*
 * Lists, as a grid, the render modules that can be added to the current layer, and adds the one
 * the user taps at the index given in the fragment arguments. ModuleListAdapter builds the
 * candidates by reflection from resource name arrays, filtering them by root-only status and
 * environment support, and ViewHolder forwards taps to openModule. Ordinary modules are added at
 * once, after which the dialog closes and a CONTENT update is posted. The komponent entry instead
 * opens PresetListActivity and finishes in onActivityResult, which loads the picked file into the
 * layer.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedList;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KUpdateBus;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.loader.PresetListActivity;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.PresetException;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.ScreenUtils;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UnitHelper;

public class ModulePickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {


    private RecyclerView recyclerView;
    private View progressView;
    private ModulePickerFragment.ModuleListAdapter adapter;


    /**
     * Returns -1 when the arguments carry no MODULE_INDEX, and that value is passed unchanged to
     * addModule.
     */
    private int getModuleIndex() {
        return getArguments().getInt("org.lansaza.args.editor.MODULE_INDEX", -1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PresetListActivity.REQUEST_PICK_PRESET && resultCode == Activity.RESULT_OK) {
            Uri selectedItem = data.getData();
            try {
                LayerModule parent = ((LayerModule)getRenderModule());
                if (KFile.isKFile(selectedItem.toString())) {
                    KFile file = new KFile.Builder(selectedItem).build();
                    Preset.loadInto(getEditorActivity(), file, parent);
                } else {
                    parent.addModule(new KomponentModule(parent, parent, new JsonObject()),
                            getModuleIndex());
                }
                // Fall back to a toast when the dialog is not shown
                if (DialogHelper.with(getEditorActivity())
                        .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "komponent_first")
                        .setTitle(R.string.dialog_komponent_first_title)
                        .setMessage(R.string.dialog_komponent_first_desc)
                        .show() == null) {
                    KEditorEnv.showToast(getActivity(), R.string.load_komponent_loaded);
                }
                // The CONTENT update is posted only after a successful load, so listeners refresh
                // only when the layer really changed.
                KUpdateBus.getInstance().post(KUpdateFlags.CONTENT);

            } catch (PresetException e) {
                // On a PresetException the error is shown and no CONTENT update is posted.
                KEditorEnv.showError(getEditorActivity(), e);
            }
        }
        // Runs for every result, including cancelled picks and other request codes, so the picker
        // always closes after returning from the preset list.
        closeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated and the fragment shows no content.
        if (container == null) {
            return null;
        }

        View view =  inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // The grid uses one column per 160dp of screen width with a floor of two; for example
        // 720dp gives 4 columns, while 300dp gives 1, which is raised to 2.
        int columnNum = Math.max(2, ScreenUtils.instance.getScreenWidthDp(getActivity()) / 160);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnNum, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        progressView = view.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);

        // Keeping the adapter across view recreation avoids rebuilding the module list by
        // reflection each time.
        if (adapter == null) {
            adapter = new ModulePickerFragment.ModuleListAdapter();
        }

        // Attaches the adapter only if the RecyclerView does not already have one.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Holds the title, description and icon views of one grid cell and sends clicks on the whole
     * cell to the adapter.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView descView;
        public final ImageView iconView;
        private final ModuleListAdapter adapter;

        public ViewHolder(View view, ModuleListAdapter adapter) {
            super(view);
            // Adds an 8dp margin on all four sides, but only when the parent supplied
            // margin-capable layout params.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                int margin = UnitHelper.dpToPx(8.0F, view.getContext());
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(margin, margin, margin, margin);
            }
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.descView = (TextView) view.findViewById(R.id.desc);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the cell's current index into the adapter's modules list,
            // which openModule looks up.
            adapter.openModule(getAdapterPosition());
        }
    }

    private class ModuleListAdapter extends RecyclerView.Adapter<ModulePickerFragment.ViewHolder> {

        /**
         * Field initializers run before the constructor body, so context is already set when the
         * constructor reads the string arrays.
         */
        private final Context context = getActivity();
        private LinkedList<RenderModule> modules = new LinkedList<>();

        public ModuleListAdapter() {

            // KomponentModule is put first, so when it passes the checks it is the first cell in
            // the grid, followed by the active modules and then the experimental modules when
            // those are enabled.
            LinkedList<String> presentModules = new LinkedList<>();

            presentModules.addFirst(KomponentModule.class.getSimpleName());
            presentModules.addAll(Arrays.asList(context.getResources().getStringArray(R.array.active_modules)));

            if (KEnv.isExperimentalEnabled()) {
                presentModules.addAll(Arrays.asList(context.getResources().getStringArray(R.array.experimental_modules)));
            }

            // Instantiate each module by its class name to check whether it can be added here
            for (String name : presentModules) {
                try {
                    // A class is looked up as RenderModule's package plus the simple name and must
                    // have a (KContext, RenderModule, JsonObject) constructor; the current render
                    // module is passed as both the context and the parent, with null data.
                    RenderModule instance = (RenderModule) Class.forName(RenderModule.class.getPackage().getName() + "." + name)
                            .getConstructor(KContext.class, RenderModule.class, JsonObject.class)
                            .newInstance(getRenderModule(), getRenderModule(), null);
                    // Root-only modules are offered only when the current render module is a
                    // RootLayerModule.
                    if (instance.rootOnly() && !(getRenderModule() instanceof RootLayerModule)) {
                        continue;
                    }
                    if (instance.envSupported(KEnv.getEnvType())) {
                        this.modules.addLast(instance);
                    }
                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                    // A name whose class or constructor cannot be resolved or invoked is logged
                    // and left out of the list.
                    e.printStackTrace();
                }
            }
        }


        /**
         * Dispatches a tapped cell: komponents go through the preset picker, and any other module
         * is added directly.
         */
        private void openModule(int position) {
            RenderModule module = modules.get(position);
            LayerModule parent = (LayerModule) getRenderModule();
            // The extras describe the KOMPONENT environment to PresetListActivity; the result
            // arrives in onActivityResult with REQUEST_PICK_PRESET.
            if (module instanceof KomponentModule) {
                Intent presetListIntent = new Intent(getEditorActivity(), PresetListActivity.class);
                presetListIntent.putExtra("org.lansaza.extra.preset.FEATURED", KEnvType.KOMPONENT.getFeatured());
                presetListIntent.putExtra("org.lansaza.extra.preset.FOLDER", KEnvType.KOMPONENT.getFolder());
                presetListIntent.putExtra("org.lansaza.extra.preset.EXTENSION", KEnvType.KOMPONENT.getExtension());
                presetListIntent.putExtra("org.lansaza.extra.preset.PROVIDER", KEnvType.KOMPONENT.getProvider());
                presetListIntent.putExtra("org.lansaza.extra.preset.SEARCH", KEnvType.KOMPONENT.getSearch());
                startActivityForResult(presetListIntent, PresetListActivity.REQUEST_PICK_PRESET);
            } else {
                // The probe instance built in the constructor is the one inserted into the layer,
                // so it is not created anew on tap.
                parent.addModule(module, getModuleIndex());
                closeDialog();
                KUpdateBus.getInstance().post(KUpdateFlags.CONTENT);

            }
        }

        /**
         * Every cell uses the same layout, and getItemViewType always returns 0 to match.
         */
        public int getLayoutResId(int viewType) {
            return R.layout.kw_grid_list_item_horizontal;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.titleView.setText(this.modules.get(i).getTitle());
            viewHolder.descView.setText(this.modules.get(i).getDescription());
            viewHolder.iconView.setImageDrawable(ThemeUtils.instance.createIcon(this.modules.get(i).getIcon(), this.context));
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public ModulePickerFragment.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutResId(viewType), viewGroup, false);
            return new ModulePickerFragment.ViewHolder(v, this);
        }

        @Override
        public int getItemCount() {
            return this.modules.size();
        }

    }
}
