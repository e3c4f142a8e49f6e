/*
 * Shows a grid of render modules that can be added to the current layer, and inserts the one the
 * user taps at the index passed in the arguments. The adapter builds its list once, when it is
 * constructed. It starts from a komponent entry plus the active module names in the resource
 * arrays, and adds the experimental names when enabled. It drops entries that fail to inflate,
 * need a root layer, or do not support the current environment. Tapping an ordinary module inserts
 * it at once, closes the dialog and dispatches a content update. Tapping the komponent entry
 * starts the preset loader instead, and onActivityResult finishes the insert and then closes the
 * dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.Arrays;
import java.util.LinkedList;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.KFile;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.PresetException;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RenderModuleInflater;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.DisplayUtils;
import org.lansaza.lib.utils.IdGenerator;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UnitHelper;

public class ModulePickerDialog extends BaseIntentPickerDialog implements AdapterView.OnItemClickListener {

    /**
     * Argument key for the position in the parent layer where the picked module is inserted.
     */
    public static final String ARG_MODULE_INDEX = "org.lansaza.args.editor.MODULE_INDEX";

    private static final String TAG = AppLogger.tagFor(ModulePickerDialog.class);
    /**
     * Request code for the preset loader, so onActivityResult can match its result.
     */
    private static final int REQUEST_PRESET = IdGenerator.nextId();

    private View progressView;
    private RecyclerView recyclerView;

    private ModuleAdapter adapter;

    /**
     * Returns -1 when the argument is absent, and that value is passed unchanged to
     * insertModuleAt.
     */
    private int getModuleIndex() {
        return Y().getInt(ARG_MODULE_INDEX, -1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is created.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(AppResources.layout.kw_fragment_recycler_list, container, false);

        recyclerView = view.findViewById(AppResources.Ids.list);
        // One column per 160dp of screen width, never fewer than two. For example, 360dp gives
        // 360/160 = 2 columns and 900dp gives 5.
        int span = Math.max(2, DisplayUtils.getScreenWidthDp(U()) / 160);
        StaggeredGridLayoutManager gridLayoutManager =
                new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        progressView = view.findViewById(AppResources.Ids.progress);
        // The progress view stays hidden because the module list is built synchronously in the
        // adapter constructor.
        progressView.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);

        // The adapter is kept across view recreation so the module list is not inflated again, and
        // it is attached only when the recycler has none.
        if (adapter == null) {
            adapter = new ModuleAdapter();
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful preset result is handled here, while closeDialog below runs for every
        // request code and result code.
        if (requestCode == REQUEST_PRESET && resultCode == Activity.RESULT_OK) {
            String presetPath = data.getStringExtra("kustom.extra.PRESET_URI");
            try {
                // Assumes the picker's render module is a LayerModule; onModuleSelected makes the
                // same cast.
                LayerModule layer = (LayerModule) getRenderModule();
                // A KFile path has its komponent injected into the layer from the preset. Any
                // other value inserts an empty KomponentModule at the argument index.
                if (KFile.isKfileString(presetPath)) {
                    KFile presetFile = new KFile.Builder(presetPath).build();
                    Preset.injectKomponent(getEditorActivity(), presetFile, layer);
                } else {
                    // Single komponent;
                    layer.insertModuleAt(new KomponentModule(layer, layer, new JsonObject()), getModuleIndex());
                }
                // Shows a snackbar when the one-time info dialog is not displayed
                if (DialogHelper.create(getEditorActivity())
                        .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "komponent_first")
                        .setTitle(AppResources.StringIds.dialog_komponent_first_title)
                        .setMessage(AppResources.StringIds.dialog_komponent_first_desc)
                        .show() == null) {
                    IntentHelper.showSnackbarResource(U(), AppResources.StringIds.load_komponent_loaded);
                }
                // Sends the same content update that a direct insert sends in onModuleSelected.
                ContentUpdater.getInstance().dispatchUpdate(ContentFlags.FLAG_24_FLAGS);
            } catch (PresetException e) {
                IntentHelper.showError(getEditorActivity(), e);
            }
        }
        closeDialog();
    }

    /**
     * Inflates one instance of each offered module class and serves them to the grid; the list
     * order is both the display order and the position used on click.
     */
    private class ModuleAdapter extends RecyclerView.Adapter<ModulePickerDialog.ModuleViewHolder> {

        private final Context context;
        private LinkedList<RenderModule> modules;

        public ModuleAdapter() {
            modules = new LinkedList<>();
            context = U();
            LinkedList<String> activeModules = new LinkedList<>();
            // Put first so the komponent entry heads the grid, provided it passes the filters
            // below.
            activeModules.addFirst("KomponentModule");
            activeModules.addAll(Arrays.asList(context.getResources().getStringArray(AppResources.array.active_modules)));

            if (BuildEnv.isExperimentalEnabled()) {
                // If experimental is active, add modules as well
                activeModules.addAll(Arrays.asList(context.getResources().getStringArray(AppResources.array.experimental_modules)));
            }

            for (String activeModule : activeModules) {
                // A fresh inflater is used for each class name, and every module is parented to
                // the current render module.
                RenderModuleInflater inflater = new RenderModuleInflater(getRenderContext());
                RenderModule module =
                        inflater
                                .setClassName(activeModule)
                                .setParent(getRenderModule())
                                .inflate();
                // A class name that does not inflate is logged and left out.
                if (module == null) {
                    AppLogger.w(TAG, "Empty class for module: " + activeModule);
                    continue;
                }
                // Root-only modules are offered only when the picker was opened on a
                // RootLayerModule.
                if (module.rootOnly() && !(getRenderModule() instanceof RootLayerModule)) {
                    continue;
                }
                if (!module.envSupported(AppEnvironment.getEnvType())) {
                    continue;
                }
                // Kept modules are appended in source order: komponent, then active, then
                // experimental.
                modules.addLast(module);
            }
        }

        @Override
        public void onBindViewHolder(ModuleViewHolder holder, int position) {
            // Title, description and themed icon all come from the inflated module instance at
            // this position.
            holder.titleView.setText(modules.get(position).getTitle());
            holder.descView.setText(modules.get(position).getDescription());
            holder.iconView.setImageDrawable(ThemeUtils.instance.createIcon(modules.get(position).getIcon(), context));
        }

        @Override
        public ModuleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(getItemLayout(viewType), viewGroup, false);
            return new ModuleViewHolder(view, this);
        }

        /**
         * A single view type, so every item uses the layout returned by getItemLayout.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public int getItemLayout(int viewType) {
            return AppResources.layout.kw_grid_list_item_horizontal;
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }

        /**
         * The instance inserted into the layer is the same object that was inflated for this grid
         * entry.
         */
        private void onModuleSelected(int position) {
            RenderModule selectedModule = modules.get(position);
            LayerModule layer = (LayerModule) getRenderModule();

            // For a komponent, insertion waits for the preset loader, and the dialog stays open
            // until onActivityResult.
            if (selectedModule instanceof KomponentModule) {
                IntentHelper.startPresetLoaderForFragment(ModulePickerDialog.this, PresetVariant.komponent(), REQUEST_PRESET);
            } else {
                layer.insertModuleAt(selectedModule, getModuleIndex());
                closeDialog();
                ContentUpdater.getInstance().dispatchUpdate(ContentFlags.FLAG_24_FLAGS);
            }
        }
    }


    /**
     * Holds one grid item's views and forwards taps to the adapter.
     */
    private static class ModuleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        public final TextView descView;
        public final ImageView iconView;

        private final ModuleAdapter adapter;

        public ModuleViewHolder(View itemView, ModuleAdapter adapter) {
            super(itemView);
            // Applies 8dp margins on every side, but only when the item's layout params support
            // margins.
            if (this.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                int margins = UnitHelper.dpToPixels(8f, itemView.getContext());
                ((ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams()).setMargins(
                        margins, margins, margins, margins);
            }
            titleView = itemView.findViewById(AppResources.Ids.title);
            descView = itemView.findViewById(AppResources.Ids.desc);
            iconView = itemView.findViewById(AppResources.Ids.icon);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes k() to the adapter as the index into its module list.
            adapter.onModuleSelected(k());
        }

    }
}
