/*
 * Edits a list of animator actions stored as a JSON array string and writes the list back on save.
 * loadEntries parses the stored value into AnimatorEntry items. The add menu item and a click on
 * an entry open AnimatorDialog with this fragment as the callback. Each callback rebuilds the list
 * sorted by position and re-marks which entries start a new position group, giving one header per
 * distinct position. The save item serializes the entries in list order and closes the dialog.
 */
package org.lansaza.lib.editor.animations;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.h.a.f_2;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.editor.dialogs.ListDialogFragment;
import org.lansaza.lib.utils.MenuBuilder;

public class AnimatorEditorFragment extends ListDialogFragment<AnimatorEntry> implements AnimatorDialog.AnimatorDialogCallback {
    private static final String TAG = KLog.makeLogTag(AnimatorEditorFragment.class);

    /**
     * Holds the most recently saved action; new actions are built from it so the add dialog can
     * start from those values.
     */
    private AnimatorAction currentAction = new AnimatorAction();

    @Override
    protected String getPrefix() {
        return "animator_actions";
    }

    @Override
    protected int getEmptyTextResource() {
        return R.string.dialog_animator_empty_list;
    }

    @Override
    protected boolean isSearchable() {
        return false;
    }

    private void loadEntries() {
        b.h.a.b.a.a_2 adapter = new b.h.a.b.a.a_2<>();
        String content = getValue();
        AnimatorAction prevAction = null;

        // The stored string is parsed only if this check does not reject it; otherwise the list is
        // set with no entries.
        if (!g_2.a((CharSequence) content)) {
            try {
                JsonArray array = KEnv.getGson()
                        .a(content, JsonArray.class);
                for (int i = 0; i < array.size(); i++) {
                    AnimatorAction action = KEnv.getGson()
                            .a(array.get(i), AnimatorAction.class);
                    AnimatorEntry entry = new AnimatorEntry(action);
                    // Headers are marked in stored order without sorting, which matches the sorted
                    // order that save writes out. Example: positions 0, 0, 50 give headers on the
                    // first and third entries.
                    entry.setShowHeader(prevAction == null || prevAction.getPosition() != action.getPosition());
                    prevAction = action;
                    adapter.c(entry);
                }
            } catch (JsonSyntaxException e) {
                // Any entries added before the failure stay in the adapter, which is still set
                // below.
                KLog.w(TAG, "Invalid JSON array in preference: " + content);
            }
        }
        setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEntries();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder builder = new MenuBuilder(h(), menu);
        builder.addItem(R.id.action_add, R.string.action_add, CommunityMaterial.a_2.cmd_plus);
        builder.addItem(R.id.action_save, R.string.action_save, CommunityMaterial.a_2.cmd_check);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // Position -1 makes onActionSaved append the new entry instead of placing it at an
            // index.
            AnimatorAction action = new AnimatorAction(currentAction);
            new AnimatorDialog.Builder(h())
                    .setCallback(this)
                    .setAction(action, -1)
                    .build()
                    .show();
            return true;
        } else if (id == R.id.action_save) {
            JsonArray array = new JsonArray();
            if (getAdapter() != null) {
                for (int i = 0; i < getAdapter().p(); i++) {
                    // Entries are written in list order, which the callbacks keep sorted by
                    // position, so the stored array can be reloaded without sorting.
                    array.a(KEnv.getGson().b(((AnimatorEntry) getAdapter().o(i)).getAction()));
                }
            }
            saveValue(array);
            closeDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected RecyclerView.i_2 createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(h());
        layoutManager.k(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public boolean a(View view, f_2<AnimatorEntry> adapter, AnimatorEntry item, int position) {
        // The entry's own action object is passed, so a save in the dialog changes it in place
        // before onActionSaved receives it along with the clicked index.
        new AnimatorDialog.Builder(h())
                .setCallback(this)
                .setAction(item.getAction(), position)
                .setEditMode(true)
                .build()
                .show();
        return true;
    }

    @Override
    public boolean b(View view, f_2<AnimatorEntry> adapter, AnimatorEntry item, int position) {
        return false;
    }

    private void markEntryHeaders(List<AnimatorEntry> entries) {
        // Collections.sort is stable, so actions sharing a position keep their relative order.
        // Example: positions 30, 0, 30 sort to 0, 30, 30 and get headers true, true, false.
        Collections.sort(entries);
        AnimatorAction prevAction = null;
        for (int i = 0; i < entries.size(); i++) {
            AnimatorEntry entry = entries.get(i);
            entry.setShowHeader(prevAction == null || prevAction.getPosition() != entry.getAction().getPosition());
            prevAction = entry.getAction();
        }
    }

    @Override
    public void onActionSaved(AnimatorAction action, int position) {
        // Remembered so that the next add starts from this action.
        currentAction = action;
        if (getAdapter() != null) {
            int count = getAdapter().p();
            AnimatorEntry entry = new AnimatorEntry(action);
            // A negative index, such as -1 from the add path, or an index at or past the end
            // appends the entry.
            if (position < 0 || position >= count) {
                getAdapter().c(entry);
            } else {
                getAdapter().a(position, entry);
            }
            // Mark headers
            List<AnimatorEntry> entries = new LinkedList<>();
            // A copy is sorted and re-marked and then replaces the adapter's items, since the
            // inserted entry can land out of position order.
            entries.addAll(getAdapter().q());
            markEntryHeaders(entries);
            setItems(entries);
            updateEmptyState();
        }
    }

    @Override
    public void onActionDeleted(int position) {
        if (getAdapter() != null) {
            List<AnimatorEntry> entries = new LinkedList<>();
            entries.addAll(getAdapter().q());
            // remove(int) takes an index, not an entry, so this drops the item at the position the
            // dialog reported.
            entries.remove(position);
            // Mark headers
            markEntryHeaders(entries);
            setItems(entries);
            updateEmptyState();
        }
    }

    @Override
    protected String getHelpUrl() {
        return "http://docs.example/help/animator";
    }
}
