/*
 * Builds a vertical list of preference views for the fragment's render module and keys them, in
 * creation order, in prefMap. A contextual action mode stays open while any row is checked.
 * Subclasses fill the list in onCreatePrefs, turn actions on through the support* hooks and handle
 * them in the on* callbacks. Data changes arrive through onDataChange, which refreshes row
 * visibility and the changed row and then calls onPrefChanged. The list is rebuilt on view
 * creation and on each preset load, and a rebuild carries the selection over by key.
 */
package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atermenji.android.iconicdroid.icon.AndroidIcons;
import com.atermenji.android.iconicdroid.icon.MaterialIcons;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.events.PresetLoadedEvent;
import org.lansaza.lib.editor.preference.Preference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.preference.PreferenceStateListener;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Base fragment for editor settings
 */
public abstract class BasePrefListFragment extends BasePrefFragment implements PreferenceStateListener {
    private static final String logTag = KLog.makeLogTag(BasePrefListFragment.class);

    /**
     * Holds the checked rows in the order they were checked; access is synchronized on the list
     * itself.
     */
    private final ArrayList<Preference> selectedPrefs = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * Insertion order follows onCreatePrefs, and movePref depends on it to find neighbours. With a
     * duplicate key, both views are added to the layout, but only the later one stays in the map.
     */
    private final LinkedHashMap<String, Preference> prefMap = new LinkedHashMap<>();
    /**
     * When false, the global action stays hidden whatever the selected rows support.
     */
    private boolean globalsSupported = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated and null is returned.
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.kw_preflist_baselist, container, false);
            if (view != null) {
                rebuildPrefList((LinearLayout) view.findViewById(R.id.preferences), view.findViewById(R.id.empty_hint));
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows belong to the destroyed view, so the selection and the map are dropped; the
        // action mode reference is cleared without finishing it.
        selectedPrefs.clear();
        prefMap.clear();
        actionMode = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Pushes the current module data into every row once the restored state is in place.
        refreshAllPrefs();
    }

    @Override
    public void onPresetLoaded(PresetLoadedEvent event) {
        super.onPresetLoaded(event);
        // A preset replaces the data, so the rows are rebuilt first and then refreshed from the
        // new values.
        invalidatePrefList();
        refreshAllPrefs();
    }

    @Override
    public final void onDataChange(RenderModule module, String key) {
        // Only events for this fragment's module pass, and only when the key carries the prefix.
        // With prefix "shape_", "shape_color" passes and "text_size" is ignored; a null prefix
        // lets every key through.
        if (getRenderModule() != null && getRenderModule().equals(module)) {
            if (getDefaultPrefix() == null || StringUtils.startsWith(key, getDefaultPrefix())) {
                for (Preference pref : prefMap.values()) {
                    // setPrefVisibility is evaluated first, so every row's visibility is updated.
                    // A row is redrawn when its visibility changed or when it holds the changed
                    // key.
                    if (setPrefVisibility(pref.getKey(), pref.isVisible()) || pref.getKey().equals(key)) {
                        pref.invalidate();
                    }
                }
                // Called once per event that passes the filters, even if no row has that key.
                onPrefChanged(key);
            }
        }
    }

    @Nullable
    public String getDefaultPrefix() {
        return null;
    }

    @Override
    public final void onPreferenceCheckStateChanged(Preference preference, boolean checked) {
        synchronized (selectedPrefs) {
            // Reads the row's own check state rather than the checked argument, which movePref
            // depends on when it passes true for a row it has just unchecked.
            if (!preference.isChecked()) {
                selectedPrefs.remove(preference);
                // Unchecking the last selected row ends the action mode.
                if (actionMode != null && selectedPrefs.size() == 0) {
                    actionMode.finish();
                }
            } else if (!selectedPrefs.contains(preference)) {
                selectedPrefs.add(preference);
                if (actionMode == null) {
                    actionMode = getEditorActivity().startSupportActionMode(actionModeCallback);
                }
            }
            if (actionMode != null) {
                // Lets onPrepareActionMode recompute which actions are visible for the new
                // selection.
                actionMode.invalidate();
            }
            onSelectionChanged(getSelectedKeys());
        }
    }

    @Override
    public final void onPreferenceClick(Preference preference) {
        // A plain click on a row ends selection mode.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    protected abstract void onCreatePrefs(LinkedList<Preference> prefList, PreferenceFactory factory);

    protected void onSelectionChanged(@NonNull String[] keys) {
    }

    protected final void invalidatePrefList() {
        if (getView() != null) {
            // The rebuild creates new row views, so the old selection is matched to them by key;
            // keys that no longer exist drop out. Example: with "a" and "b" selected and only "a"
            // rebuilt, the new "a" row is selected and checked.
            rebuildPrefList((LinearLayout) getView().findViewById(R.id.preferences), getView().findViewById(R.id.empty_hint));
            synchronized (selectedPrefs) {
                if (selectedPrefs.size() > 0) {
                    Preference[] selected = selectedPrefs.toArray(new Preference[selectedPrefs.size()]);
                    selectedPrefs.clear();
                    for (Preference pref : selected) {
                        if (prefMap.containsKey(pref.getKey())) {
                            selectedPrefs.add(prefMap.get(pref.getKey()));
                            prefMap.get(pref.getKey()).setChecked(true);
                        }
                    }
                }
            }
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuBuilder builder = new MenuBuilder(getEditorActivity(), menu);
            builder.add(R.id.action_edit, R.string.action_edit, MaterialIcons.EDIT);
            builder.add(R.id.action_up, R.string.action_up, AndroidIcons.ARROW_UP);
            builder.add(R.id.action_down, R.string.action_down, AndroidIcons.ARROW_DOWN);
            builder.add(R.id.action_copy, R.string.action_copy, MaterialIcons.CONTENT_COPY);
            builder.add(R.id.action_lock, R.string.action_lock, MaterialIcons.LOCK);
            builder.add(R.id.action_global, R.string.action_global, AndroidIcons.GLOBE);
            builder.add(R.id.action_formula, R.string.action_formula, AndroidIcons.CALCULATOR);
            builder.add(R.id.action_delete, R.string.action_delete, MaterialIcons.DELETE);
            builder.add(R.id.action_play, R.string.action_play, MaterialIcons.PLAY_CIRCLE_FILL);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            String[] selectedKeys = getSelectedKeys();
            boolean canToggleGlobals = false;
            boolean canToggleFormulas = false;

            // The global and formula actions show if at least one selected row supports them.
            for (Preference preference : selectedPrefs) {
                canToggleGlobals = canToggleGlobals || preference.canToggleGlobals();
                canToggleFormulas = canToggleFormulas || preference.canToggleFormulas();
            }

            menu.findItem(R.id.action_global).setVisible(globalsSupported && canToggleGlobals);
            menu.findItem(R.id.action_formula).setVisible(canToggleFormulas);
            menu.findItem(R.id.action_delete).setVisible(supportsDelete());
            menu.findItem(R.id.action_copy).setVisible(supportsCopy());
            menu.findItem(R.id.action_play).setVisible(supportsPlay(selectedKeys));

            // Direction -1 means up and 1 means down, the same offsets that movePref receives.
            menu.findItem(R.id.action_up).setVisible(supportsMove(selectedKeys, -1));
            menu.findItem(R.id.action_down).setVisible(supportsMove(selectedKeys, 1));
            menu.findItem(R.id.action_edit).setVisible(supportsEdit(selectedKeys));
            menu.findItem(R.id.action_lock).setVisible(supportsLock());

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each toggle action calls switchToggle with its own code for every selected key, then
            // redraws that row.
            if (item.getItemId() == R.id.action_lock || item.getItemId() == R.id.action_global || item.getItemId() == R.id.action_formula) {
                for (Preference preference : selectedPrefs) {
                    if (item.getItemId() == R.id.action_lock) {
                        switchToggle(preference.getKey(), 1);
                    } else if (item.getItemId() == R.id.action_global) {
                        switchToggle(preference.getKey(), 100);
                    } else if (item.getItemId() == R.id.action_formula) {
                        switchToggle(preference.getKey(), 10);
                    }
                    preference.invalidate();
                }
            } else if (item.getItemId() == R.id.action_copy) {
                onCopy(getSelectedKeys());
            } else if (item.getItemId() == R.id.action_delete) {
                ArrayList<String> keys = new ArrayList<>();
                for (Preference preference : selectedPrefs) {
                    keys.add(preference.getKey());
                }
                // Rebuilds after deleting so the removed rows disappear; the finish below then
                // clears the selection.
                onPrefDeleted(keys.toArray(new String[keys.size()]));
                invalidatePrefList();
            } else if (item.getItemId() == R.id.action_up) {
                // Up and down return before mode.finish, so the selection and the action mode stay
                // for repeated moves.
                movePref(-1);
                return true;
            } else if (item.getItemId() == R.id.action_down) {
                movePref(1);
                return true;
            } else if (item.getItemId() == R.id.action_edit) {
                // Uses only the first selected row; supportsEdit decides whether the item is
                // visible.
                onEdit(selectedPrefs.get(0).getKey());
            } else if (item.getItemId() == R.id.action_play) {
                onPrefPlay(getSelectedKeys());
            }
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Unchecks every selected row, clears the list and forgets the mode, so the next check
            // starts a new one.
            synchronized (selectedPrefs) {
                for (Preference preference : selectedPrefs) {
                    if (preference.isChecked()) {
                        preference.setChecked(false);
                    }
                }
                selectedPrefs.clear();
                actionMode = null;
            }
        }
    };

    protected int getEmptyTextResId() {
        return R.string.list_empty_hint_generic;
    }

    protected boolean supportsDelete() {
        return false;
    }

    protected boolean supportsCopy() {
        return true;
    }

    /**
     * By default the move actions are hidden; subclasses enable them per selection and direction.
     */
    protected boolean supportsMove(@NonNull String[] keys, int direction) {
        return false;
    }

    protected boolean supportsEdit(@NonNull String[] keys) { return false; }

    protected boolean supportsPlay(@NonNull String[] keys) { return false; }

    protected boolean supportsLock() {
        return true;
    }

    /**
     * When this returns false, a single-row move also moves the check mark to the neighbouring
     * row.
     */
    protected boolean hasStableKeys() {
        return true;
    }

    protected void setGlobalsSupport(boolean globalsSupport) {
        this.globalsSupported = globalsSupport;
    }

    protected void onPrefDeleted(String[] keys) {
    }

    protected void onPrefPlay(@NonNull String[] keys) {}

    /**
     * Returns true only when the visibility actually changed; an unknown key changes nothing and
     * returns false.
     */
    protected boolean setPrefVisibility(String key, boolean isVisible) {
        boolean result = false;
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (prefMap.containsKey(key) && prefMap.get(key).getVisibility() != visibility) {
            prefMap.get(key).setVisibility(visibility);
            result = true;
        }
        return result;
    }

    protected abstract void onPrefChanged(String key);

    protected Preference getPreference(String key) {
        return prefMap.get(key);
    }

    protected int size() {
        return prefMap.size();
    }

    protected void onCopy(String[] keys) {
        try {
            // A failure to create the clipboard helper or to copy is logged and shown to the user
            // in a snackbar.
            ClipManager cmgr = ClipManager.create(getActivity());
            cmgr.copy(getRenderModule(), keys);
            KEditorEnv.showSnackBar(getActivity(), R.string.action_copied);
        } catch (ClipManager.ClipException e) {
            KLog.e(logTag, "Unable to create ClipBoard", e);
            KEditorEnv.showSnackBar(getActivity(), e);
        }
    }

    protected void onMove(@NonNull String[] keys, int direction) {}

    protected void onEdit(String key) {}

    @NonNull
    private String[] getSelectedKeys() {
        // Keys come out in the order the rows were checked.
        ArrayList<String> keys = new ArrayList<>(selectedPrefs.size());
        for (Preference preference : selectedPrefs) {
            keys.add(preference.getKey());
        }
        return keys.toArray(new String[keys.size()]);
    }

    private void rebuildPrefList(LinearLayout preferences, View emptyHint) {
        // Without a module or the two views, nothing is rebuilt and the previous rows and map
        // stay.
        if (getRenderModule() == null || preferences == null || emptyHint == null) {
            return;
        }
        preferences.removeAllViews();
        prefMap.clear();

        // Load all prefs
        LinkedList<Preference> prefList = new LinkedList<>();
        onCreatePrefs(prefList, new PreferenceFactory(this, prefList));
        for (Preference preference : prefList) {
            // Each row reports check and click events back to this fragment.
            preference.setStateListener(this);
            preferences.addView(preference);
            prefMap.put(preference.getKey(), preference);
        }

        // The hint is shown only when no rows were created, and the list only when there are some.
        emptyHint.setVisibility(prefMap.size() == 0 ? View.VISIBLE : View.GONE);
        ((TextView) emptyHint).setText(getEmptyTextResId());
        preferences.setVisibility(prefMap.size() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshPreferences() {
        refreshAllPrefs();
    }

    private void refreshAllPrefs() {
        // Replays a data change for each key; each call walks all rows, so a refresh does work
        // proportional to the square of the row count.
        for (Preference pref : prefMap.values()) {
            onDataChange(getRenderModule(), pref.getKey());
        }
    }

    private void movePref(int offset) {
        String[] keys = getSelectedKeys();
        // The subclass reorders first; the loop below then only moves the selection.
        onMove(keys, offset);

        if (keys.length == 1 && !hasStableKeys()) {
            Preference target = prefMap.get(keys[0]);
            // Moving down: holds the target once found; moving up: holds the previous pref
            Preference onBefore = null;

            for (Preference check : prefMap.values()) {
                // Example with rows a, b, c and target b moving down: b is remembered, and on c
                // the check moves from b to c. Moving the last row down finds no next row and
                // changes nothing.
                if (offset == 1 && onBefore != null) {
                    onBefore.setChecked(false);
                    check.setChecked(true);
                    onPreferenceCheckStateChanged(onBefore, true);
                    onPreferenceCheckStateChanged(check, true);
                    return;
                }
                if (check.equals(target)) {
                    if (offset == 1) {
                        onBefore = check;
                    } else if (offset == -1 && onBefore != null) {
                        onBefore.setChecked(true);
                        check.setChecked(false);
                        onPreferenceCheckStateChanged(onBefore, true);
                        onPreferenceCheckStateChanged(check, true);
                        return;
                    }
                }
                if (offset == -1) {
                    onBefore = check;
                }
            }
        }
    }

}
