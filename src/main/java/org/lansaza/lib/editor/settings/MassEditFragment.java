/*
 * Lets the user shift the position offsets of several modules at once by a relative amount. The
 * module IDs come from the fragment arguments and are resolved through the editor context into a
 * static module cache. The two offset fields do not show any module's real offset: they read from
 * a static map of running totals that starts at zero. When a field changes, setPrefValue adds the
 * difference from that field's last total to every cached module's offset. createItems clears both
 * static collections, so each rebuild of the list starts again from zero.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.Logger;
import org.lansaza.lib.editor.EditorContext;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.render.RenderModule;

/**
 * Fragment that allows the mass edit of the position offsets
 *
 */
public class MassEditFragment extends StaticRListPrefFragment  {

    /**
     * Tag for the warning written when a non-float value is handed to setPrefValue.
     */
    private static final String LOG_TAG = Logger.makeLogTag(MassEditFragment.class);

    /**
     * Argument key for the selected module IDs; it holds the same string that
     * ModuleRListPrefFragment passes when it opens the mass edit screen.
     */
    public static final String ARG_MODULE_IDS = "org.lansaza.args.editor.MODULE_IDS";

    /**
     * Static, so every instance shares it. Reads and rebuilds of it are guarded by the lock on
     * massEditValues.
     */
    private static final ArrayList<RenderModule> modulesCache = new ArrayList<>();
    /**
     * Running total per preference key since the last createItems. Every offset change is measured
     * against it, and it doubles as the lock for both static collections.
     */
    private static final HashMap<String, Float> massEditValues = new HashMap<>();

    /**
     * Returns a list of IDs on which the properties will be applied
     */
    private String[] getModuleIds() {
        // With no arguments an empty array is returned, so getModules finds no modules and edits
        // change nothing.
        if (getArguments() != null) {
            return getArguments().getStringArray(ARG_MODULE_IDS);
        }
        return new String[0];
    }

    /**
     * Returns a list of RenderModule upon which the operation should be performed.
     * The list is actually a set of references to the actual modules contained in the current
     * render model. A cache is used and rebuilt when the number of requested ids changes.
     */
    private Collection<RenderModule> getModules() {
        String[] moduleIds = getModuleIds();
        synchronized (massEditValues) {
            // The cache is rebuilt only when its size differs from the number of requested IDs.
            // Size is also the only check, so a different selection of the same size keeps the old
            // modules until createItems clears the cache.
            if (modulesCache.size() != moduleIds.length) {
                modulesCache.clear();
                for (String id : moduleIds) {
                    RenderModule module = EditorContext.getInstance(getEditorActivity()).getModule(id);
                    // IDs that the editor context cannot resolve are skipped. The cache can then
                    // stay smaller than the ID array, and the size check rebuilds it on the next
                    // call too.
                    if (module != null) {
                        modulesCache.add(module);
                    }
                }
            }
        }
        // Callers get a read-only view of the shared cache. They cannot add or remove modules
        // through it.
        return Collections.unmodifiableCollection(modulesCache);
    }

    @Override
    public float getFloatPref(String key) {
        synchronized (massEditValues) {
            // A key that has not been seen yet starts at 0 and is stored, so each field shows 0
            // until the user moves it.
            if (!massEditValues.containsKey(key)) {
                massEditValues.put(key, 0f);
            }
            return massEditValues.get(key);
        }
    }

    @Override
    public boolean setPrefValue(String key, Object value) {
        synchronized (massEditValues) {
            // Only Float values are applied. Any other type falls through to the warning and
            // returns false.
            if (value instanceof Float) {
                float diff;
                float oldValue;
                if (massEditValues.containsKey(key)) {
                    oldValue = massEditValues.get(key);
                } else {
                    oldValue = 0;
                }
                // Example: the last total is 0 and the user enters 40, so every module's offset
                // grows by 40 and the total becomes 40. Entering 60 next adds only 20 more to each
                // module.
                for (RenderModule module : getModules()) {
                    // Increment by the difference from the last value
                    diff = (float) value - oldValue;
                    module.setValue(key, module.getFloat(key) + diff);
                    massEditValues.put(key, (float) value);
                }
                return true;
            }
        }
        Logger.warning(LOG_TAG, "Unsupported mass edit operation!");
        return false;
    }

    @Override
    @Nullable
    protected String getKeyFilter() {
        // Only "position_" keys belong to this fragment.
        return "position_";
    }

    @Override
    protected List<PrefItem> createItems() {
        synchronized (massEditValues) {
            // Clearing both collections makes the fields start again from zero and makes the next
            // getModules resolve the modules afresh.
            modulesCache.clear();
            massEditValues.clear();
        }
        ArrayList<PrefItem> items = new ArrayList<>();

        // Both offsets take -10000 to 10000 in steps of 20.
        items.add(new NumberItem(this, "position_offset_x")
                .setTitle(R.string.editor_settings_offset_x)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(-10000)
                .setMaxValue(10000)
                .setStep(20)
                .setReadOnly());

        items.add(new NumberItem(this, "position_offset_y")
                .setTitle(R.string.editor_settings_offset_y)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
                .setMinValue(-10000)
                .setMaxValue(10000)
                .setStep(20)
                .setReadOnly());

        return items;
    }

    @Override
    protected void onEditingActiveChanged(boolean active) {
        super.onEditingActiveChanged(active);
        // The adapter is redrawn whenever editing turns on or off.
        refreshAdapter();
    }

    protected boolean isSelectionEnabled() {
        return false;
    }

    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected boolean supportsGlobal() {
        return false;
    }

    @Override
    protected boolean supportsFormula() {
        return false;
    }
}
