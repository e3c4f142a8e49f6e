/*
 * Shows a grid of modules that can be added to the layer being edited, and inserts the one the
 * user picks. The adapter builds its whole list once, when it is constructed. It starts with a
 * komponent entry, then adds class names from resources, and inflates each one with the edited
 * module as parent, dropping any the layer or environment cannot take. Tapping a plain module
 * inserts it right away at the argument index. Tapping the komponent entry opens a preset picker,
 * and onActivityResult does the insert only after the picker returns OK. Both paths cast
 * getModule() to LayerModule.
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
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.EventBus;
import org.lansaza.lib.KFile;
import org.lansaza.lib.Logger;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.R;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.PresetException;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RenderModuleInflater;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.DisplayUtils;
import org.lansaza.lib.utils.RequestCodes;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Editor Dialog that shows the list of module that be added to a layer
 */
public class ModuleListFragment extends BasePrefDialog implements AdapterView.OnItemClickListener {

    private static final String TAG = Logger.makeTag(ModuleListFragment.class);
    /**
     * Argument key read by getModuleIndex; when it is absent, -1 is passed unchanged to
     * insertModuleAt.
     */
    public static final String MODULE_INDEX_EXTRA = "org.lansaza.args.editor.MODULE_INDEX";

    /**
     * Used both to launch the preset loader and to recognise its result in onActivityResult.
     */
    private static final int REQUEST_CODE_PRESET = RequestCodes.generate();
    private RecyclerView mRecyclerView;
    private ModuleAdapter mAdapter;
    private View mProgressView;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built when there is no container to attach it to.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        // One column per 160dp of screen width, never fewer than two: 720dp gives 720/160 = 4,
        // while 300dp gives 1, which is raised to 2.
        int columns = Math.max(2, DisplayUtils.getScreenWidthDp(getContext()) / 160);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mProgressView = view.findViewById(R.id.progress);

        // The adapter fills its list in its own constructor, with no background load, so the
        // progress view is hidden from the start.
        mProgressView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setHasFixedSize(true);

        // The adapter is kept across view recreation, so modules are inflated only once per
        // fragment instance.
        if (mAdapter == null) {
            mAdapter = new ModuleAdapter();
        }
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        }

        return view;
    }

    /**
     * Gets the initially requested index of the module
     *
     * @return -1 if not defined
     */
    private int getModuleIndex() {
        // Requires arguments to be set on the fragment; getArguments() is dereferenced directly.
        return getArguments().getInt(MODULE_INDEX_EXTRA, -1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preset loader is acted on; every other result still reaches
        // the dismiss at the end.
        if (requestCode == REQUEST_CODE_PRESET && resultCode == Activity.RESULT_OK) {
            String uri = data.getStringExtra("kustom.extra.PRESET_URI");
            try {
                // Throws ClassCastException if the edited module is not a LayerModule.
                LayerModule moduleParent = (LayerModule) getModule();
                // A KFile URI has its komponent injected into the parent; any other URI inserts an
                // empty komponent at the requested index.
                if (KFile.isKfileUrl(uri)) {
                    KFile kFile = new KFile.Builder(uri).build();
                    Preset.injectKomponent(getEditorActivity(), kFile, moduleParent);
                } else {
                    KomponentModule komponent = new KomponentModule(moduleParent, moduleParent, new JsonObject());
                    moduleParent.insertModuleAt(komponent, getModuleIndex());
                }
                // With SHOW_ONCE under the key "komponent_first", a non-null show() is taken to
                // mean the intro dialog appeared; otherwise a toast confirms the load.
                boolean firstUse = DialogHelper.create(getEditorActivity())
                        .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE,"komponent_first")
                        .setTitle(R.string.dialog_komponent_first_title)
                        .setContent(getString(R.string.dialog_komponent_first_desc))
                        .show() != null;

                if (!firstUse) {
                    AppEnvironment.showToast(getContext(), R.string.load_komponent_loaded);
                }
                // Same content-change event that handleItemClick posts after a direct insert.
                EventBus.getInstance().post(ContentFlags.BIT_24);
            } catch (PresetException e) {
                IntentHelper.showError(getEditorActivity(), e);
            }
        }
        // Runs for every request and result, including a cancelled picker or a PresetException.
        dismissDialog();
    }

    /**
     * Simple static class to hold all the views for the item module in the recycler view
     */
    private static class ModuleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        public final TextView descView;
        public final ImageView iconView;
        private final ModuleAdapter adapter;

        public ModuleViewHolder(View view, ModuleAdapter adapter) {
            super(view);

            // The 8dp margin on each side is applied only when the item's layout params support
            // margins.
            if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                int margin = UnitHelper.dpToPx(8.0F, itemView.getContext());
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(
                        margin,
                        margin,
                        margin,
                        margin);
            }

            this.titleView = view.findViewById(R.id.title);
            this.descView = view.findViewById(R.id.desc);
            this.iconView = view.findViewById(R.id.icon);
            this.adapter = adapter;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, which indexes straight into mModules.
            adapter.handleItemClick(getBindingAdapterPosition());
        }
    }

    /**
     * The apdapter used by this recycler view
     */
    private class ModuleAdapter extends RecyclerView.Adapter<ModuleViewHolder> {

        /**
         * Read once, when the adapter is constructed, so the fragment must already be attached at
         * that point.
         */
        private final Context mContext = ModuleListFragment.this.getContext();

        /**
         * Order matches the grid: the komponent entry first, then the active modules, then the
         * experimental ones.
         */
        private LinkedList<RenderModule> mModules;

        public ModuleAdapter() {
            mModules = new LinkedList<>();

            LinkedList<String> moduleClassNames = new LinkedList<>();
            // Added ahead of the resource lists, so when it survives the filters it is always at
            // position 0.
            moduleClassNames.addFirst("KomponentModule");
            moduleClassNames.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.active_modules)));
            if (BuildEnv.isExperimental()) {
                moduleClassNames.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.experimental_modules)));
            }
            for (String className : moduleClassNames) {

                // Let's create the new module specifying the parent layer
                RenderModule renderModule = new RenderModuleInflater(getKContext())
                        .withClassName(className)
                        .withParent(ModuleListFragment.this.getModule())
                        .inflate();
                // A class name that does not inflate is logged and left out of the grid.
                if (renderModule == null) {
                    Logger.w(TAG, "Empty class for module: " + className);
                    continue;
                }
                // Root-only modules are offered only when the edited module is the root layer.
                if (renderModule.rootOnly() && !(ModuleListFragment.this.getModule() instanceof RootLayerModule)) {
                    continue;
                }
                // Modules that do not support the current environment are left out.
                if (!renderModule.envSupported(ApiUtils.getCurrentEnvironment())) {
                    continue;
                }

                mModules.addLast(renderModule);
            }
        }

        /**
         * Handles a click on an item module.
         */
        private void handleItemClick(int position) {
            // The instance that was inflated for display is the one inserted; no new instance is
            // made here.
            RenderModule module = mModules.get(position);
            final LayerModule moduleParent = (LayerModule) ModuleListFragment.this.getModule();
            if (module instanceof KomponentModule) {
                // The dialog stays open here; insertion and dismissal happen in onActivityResult.
                IntentHelper.startPresetLoaderForFragment(ModuleListFragment.this, PresetVariant.getKomponents(), REQUEST_CODE_PRESET);
                return;
            }
            moduleParent.insertModuleAt(module, getModuleIndex());
            ModuleListFragment.this.dismissDialog();
            EventBus.getInstance().post(ContentFlags.BIT_24);
        }

        /**
         * The layout for the item
         */
        public int getItemLayout(int position) {
            // Every position uses one layout, which matches getItemViewType always returning 0.
            return R.layout.kw_grid_list_item_horizontal;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is passed to getItemLayout, which returns the same layout for any
            // value.
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
            return new ModuleViewHolder(view, this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onBindViewHolder(ModuleViewHolder holder, int position) {
            holder.titleView.setText(mModules.get(position).getTitle());
            holder.descView.setText(mModules.get(position).getDescription());
            // The module's icon is turned into a drawable by ThemeUtils, using the adapter's
            // captured context.
            holder.iconView.setImageDrawable(ThemeUtils.INSTANCE.createIcon(
                    mModules.get(position).getIcon(), mContext));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemCount() {
            return mModules.size();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
