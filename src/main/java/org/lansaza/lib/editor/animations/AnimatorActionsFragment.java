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

import adapter.ItemListAdapter;

import org.apache.commons.lang3.g4_2;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.animator.Animator2;
import org.lansaza.lib.editor.dialogs.BaseListDialog;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Edits the stored JSON array of animator actions. After each save or delete the list is re-sorted
 * by position, and Save writes the items in that order.
 */
public class AnimatorActionsFragment extends BaseListDialog<AnimatorActionItem> implements AnimatorActionDialog.Listener {

    private static final String TAG10 = AppLogger.tagFor(AnimatorActionsFragment.class);
    private Animator2 lastAnimator = new Animator2();

    /**
     * Loads actions from JSON
     */
    private void loadActions() {
        ItemListAdapter<AnimatorActionItem> actions = new ItemListAdapter<>();
        String currentValue = getCurrentValue();
        if (!g4_2.H0(currentValue)) {
            // Items added before a JsonSyntaxException stay in the list. The rest are dropped and
            // the raw value is logged.
            try {
                // This local shadows the field, so loading does not change what Add starts from.
                // It only tracks the previous entry for headers.
                Animator2 lastAnimator = null;
                JsonArray array = AppEnvironment.getGson().r(currentValue, JsonArray.class);
                for (int i = 0; i < array.size(); i++) {
                    Animator2 animator = AppEnvironment.getGson().j(array.J(i), Animator2.class);
                    // The header shows only when the position differs from the previous entry.
                    // Loaded entries are not re-sorted, so equal positions that are apart in the
                    // stored array each get a header.
                    AnimatorActionItem item = new AnimatorActionItem(animator)
                            .setShowPosition(lastAnimator == null || lastAnimator.getPosition() != animator.getPosition());
                    actions.add(item);
                    lastAnimator = animator;
                }

            } catch (JsonSyntaxException e) {
                AppLogger.warn(TAG10, "Invalid JSON array in preference: " + currentValue);
            }
        }
        setAdapterInternal(actions);
    }

    @Override
    public void k1(@Nullable Bundle savedInstanceState) {
        super.k1(savedInstanceState);

        loadActions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuBuilder mb = new MenuBuilder(j3(), menu);
        mb.addIconItem(AppResources.Ids.action_add, AppResources.StringIds.action_add, CommunityMaterial.Icon.cmd_plus);
        mb.addIconItem(AppResources.Ids.action_save, AppResources.Ids.action_save, CommunityMaterial.Icon.cmd_check);
    }

    @Override
    public boolean E1(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == AppResources.Ids.action_add) {
            // A new action starts from the last saved one. The -1 marks it as new so onSave
            // appends it.
            Animator2 animator = new Animator2(lastAnimator);
            new AnimatorActionDialog.Builder(j3())
                    .setListener(this)
                    .populate(animator, -1)
                    .build()
                    .show();
            return true;
        } else if (itemId == AppResources.Ids.action_save) {
            JsonArray array = new JsonArray();
            // With no adapter an empty array is saved, replacing the stored value.
            if (getAdapter() != null) {
                for (int i = 0; i < getAdapter().getAdapterItemCount(); i++) {
                    AnimatorActionItem item1 = getAdapter().getAdapterItem(i);
                    array.A(AppEnvironment.getGson().K(item1.getAnimator()));
                }
            }
            applyValue(array);
            closeDialog();
        }

        return super.E1(item);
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
        return AppResources.StringIds.dialog_animator_empty_list;
    }

    @Override
    protected boolean isSearchable() {
        return false;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(j3());
        llm.k3(LinearLayoutManager.VERTICAL);
        return llm;
    }

    @Override
    public boolean j(View v, IAdapter<AnimatorActionItem> adapter, AnimatorActionItem item, int position) {
        new AnimatorActionDialog.Builder(j3())
                .setListener(this)
                .populate(item.getAnimator(), position)
                .setEditing(true)
                .build()
                .show();
        return true;
    }

    @Override
    public boolean C(View v, IAdapter<AnimatorActionItem> adapter, AnimatorActionItem item, int position) {
        return false;
    }

    @Override
    public void onSave(@NonNull Animator2 animator, int position) {
        // Remembered so the next Add starts from these values.
        lastAnimator = animator;
        if (getAdapter() != null) {
            int size = getAdapter().getAdapterItemCount();
            AnimatorActionItem item = new AnimatorActionItem(animator);
            // Out-of-range positions, including the -1 for new actions, append instead of
            // replacing.
            if (position >= 0 && position < size) {
                getAdapter().set(position, item);
            } else {
                getAdapter().add(item);
            }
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
            // This calls remove(int), so it drops by index, matching the adapter order the dialog
            // was opened with.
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
        // Collections.sort is stable, so actions sharing a position keep their relative order.
        // Positions 50, 0, 50 become 0, 50, 50, with headers on the first two only.
        Collections.sort(items);
        Animator2 last = null;
        for (int i = 0; i < items.size(); i++) {
            AnimatorActionItem item = items.get(i);
            item.setShowPosition(last == null || last.getPosition() != item.getAnimator().getPosition());
            last = item.getAnimator();
        }
    }
}
