/*
 * Lists the animator actions stored as a JSON array in a preference, lets the user add, edit and
 * delete them through AnimatorActionDialog, and writes the array back on save. loadActions parses
 * the current value into items once the activity is created. The add menu item and row clicks open
 * the dialog, and its onSave and onDelete callbacks rebuild the item list. After each change the
 * list is sorted by position, and only the first row of each position shows a header. The save
 * item serializes the adapter's items in their current order, applies the value and closes the
 * dialog.
 */
package org.lansaza.lib.editor.animations;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fastadapter.IAdapter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import adapters.ItemListAdapter;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.editor.dialogs.BaseListDialog;
import org.lansaza.lib.utils.MenuBuilder;

public class AnimatorActionsFragment extends BaseListDialog<AnimatorActionItem> implements AnimatorActionDialog.Listener {

    private static final String TAG = AppLogger.tagFor(AnimatorActionsFragment.class);
    /**
     * Most recently saved action; it is passed to the AnimatorAction constructor as the template
     * for the next add.
     */
    private AnimatorAction lastAnimator = new AnimatorAction();

    /**
     * Loads actions from JSON
     */
    private void loadActions() {
        ItemListAdapter<AnimatorActionItem> actions = new ItemListAdapter<>();
        String currentValue = getCurrentValue();
        if (!StringUtils.isBlank(currentValue)) {
            try {
                // This local shadows the field and only tracks the previous element, so a row
                // shows its header when its position differs from the row before it in stored
                // order.
                AnimatorAction lastAnimator = null;
                JsonArray array = AppEnvironment.getGson().fromJson(currentValue, JsonArray.class);
                for (int i = 0; i < array.size(); i++) {
                    AnimatorAction animator = AppEnvironment.getGson().fromJson(array.get(i), AnimatorAction.class);
                    AnimatorActionItem item = new AnimatorActionItem(animator)
                            .setShowPosition(lastAnimator == null || lastAnimator.getPosition() != animator.getPosition());
                    actions.add(item);
                    lastAnimator = animator;
                }

            } catch (JsonSyntaxException e) {
                AppLogger.warn(TAG, "Invalid JSON array in preference: " + currentValue);
            }
        }
        // Runs for a blank value too, giving an empty list.
        setAdapterInternal(actions);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadActions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuBuilder mb = new MenuBuilder(requireActivity(), menu);
        mb.addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
        mb.addIconItem(R.id.action_save, R.string.action_save, CommunityMaterial.Icon.cmd_check);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_add) {
            // Position -1 makes onSave append, and editing stays false, so the dialog has no
            // delete button.
            AnimatorAction animator = new AnimatorAction(lastAnimator);
            new AnimatorActionDialog.Builder(requireActivity())
                    .setListener(this)
                    .populate(animator, -1)
                    .build()
                    .show();
            return true;
        } else if (itemId == R.id.action_save) {
            // Items are written in adapter order, which is position order after any add, edit or
            // delete.
            JsonArray array = new JsonArray();
            if (getAdapter() != null) {
                for (int i = 0; i < getAdapter().getAdapterItemCount(); i++) {
                    AnimatorActionItem actionItem = getAdapter().getAdapterItem(i);
                    array.add(AppEnvironment.getGson().toJsonTree(actionItem.getAnimator()));
                }
            }
            applyValue(array);
            closeDialog();
        }

        // Add returns early; save falls through to the superclass after closing.
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    protected String getHelpPage() {
        return "https://app.example/help/animator";
    }

    @Override
    protected String getPrefSuffix() {
        return "animator_actions";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.dialog_animator_empty_list;
    }

    @Override
    protected boolean isSearchable() {
        return false;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        return llm;
    }

    @Override
    public boolean onClick(View v, IAdapter<AnimatorActionItem> adapter, AnimatorActionItem item, int position) {
        new AnimatorActionDialog.Builder(requireActivity())
                .setListener(this)
                .populate(item.getAnimator(), position)
                .setEditing(true)
                .build()
                .show();
        return true;
    }

    @Override
    public boolean onLongClick(View v, IAdapter<AnimatorActionItem> adapter, AnimatorActionItem item, int position) {
        return false;
    }

    @Override
    public void onSave(@NonNull AnimatorAction animator, int position) {
        // Remembered for edits as well, so the next add starts from the last action saved in
        // either mode.
        lastAnimator = animator;
        if (getAdapter() != null) {
            int size = getAdapter().getAdapterItemCount();
            AnimatorActionItem item = new AnimatorActionItem(animator);
            // A negative or out-of-range index appends, e.g. -1 from the add menu; an index from 0
            // to size-1 replaces that row.
            if (position >= 0 && position < size) {
                getAdapter().set(position, item);
            } else {
                getAdapter().add(item);
            }
            // A separate list is sorted and flagged, then handed to setItems as a whole.
            List<AnimatorActionItem> items = new LinkedList<>();
            items.addAll(getAdapter().getAdapterItems());
            updateIndices(items);
            setItems(items);
            updateEmptyState();
        }
    }

    @Override
    public void onDelete(int position) {
        if (getAdapter() != null) {
            List<AnimatorActionItem> items = new LinkedList<>();
            items.addAll(getAdapter().getAdapterItems());
            // position is the row index from when the dialog was opened and must still lie within
            // the list.
            items.remove(position);
            updateIndices(items);
            setItems(items);
            updateEmptyState();
        }
    }

    /**
     * Sorts items by position and shows the position only on the first item of each position
     */
    private void updateIndices(@NonNull List<AnimatorActionItem> items) {
        // Collections.sort is stable, so actions that share a position keep their current order;
        // e.g. positions 50, 0, 50, 100 sort to 0, 50, 50, 100, and headers show on rows 0, 1 and
        // 3 only.
        Collections.sort(items);
        AnimatorAction last = null;
        for (int i = 0; i < items.size(); i++) {
            AnimatorActionItem item = items.get(i);
            item.setShowPosition(last == null || last.getPosition() != item.getAnimator().getPosition());
            last = item.getAnimator();
        }
    }
}
