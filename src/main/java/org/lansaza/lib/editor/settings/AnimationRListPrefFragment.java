/*
 * Lists the render module's animations as preference items and handles add, paste, copy, delete
 * and play on them. Each item is keyed by its index in the module's animation array, and every
 * action parses those string ids back to ints to address the module. Copy and paste share one
 * clipboard shape: a JSON object mapping ids to animation objects, typed KUSTOM_ANIMATION. The
 * paste menu item is visible only while the clipboard holds that type. After an add or a paste the
 * list is rebuilt with refreshItems.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.EventBus;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnimationItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MenuBuilder;

public class AnimationRListPrefFragment extends BaseRListPrefFragment {

    private final static String TAG = AppLogger.tagFor(AnimationRListPrefFragment.class);

    @Override
    protected int getEmptyHintResId() {
        return R.string.list_empty_hint_aminations;
    }

    /**
     * Builds one object keyed by the selected ids, e.g. ids "0" and "2" give {"0": animation 0,
     * "2": animation 2}.
     */
    @Override
    protected void copyToClipboard(String[] ids, boolean clear) {
        try {
            JsonObject obj = new JsonObject();
            for (String id : ids) {
                obj.add(id, getRenderModule().getAnimationObject(Integer.parseInt(id)));
            }
            // Copying with a type lets paste and onPrepareOptionsMenu check that the clip holds
            // animations.
            ClipManager.getInstance(getActivity()).copyTyped(ClipManager.ClipType.KUSTOM_ANIMATION, obj);
            IntentHelper.showSnackbarResource(getActivity(), R.string.action_copied);
        } catch (ClipManager.ClipException e) {
            AppLogger.errorWithException(TAG, "Unable to create ClipBoard", e);
            IntentHelper.showError(getActivity(), e);
        }
    }

    @Override
    protected boolean supportsGlobal() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);
        menuBuilder.addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
        menuBuilder.addIconItem(R.id.action_paste, R.string.action_paste, CommunityMaterial.Icon.cmd_content_paste);
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> prefs = new ArrayList<>();
        JsonArray animations = getRenderModule().getAnimations();

        // A null or empty array yields no items, which leaves the list empty and shows the empty
        // hint.
        if (animations != null && animations.size() > 0) {
            for (int i = 0; i < animations.size(); i++) {
                JsonObject animationObj = animations.get(i).getAsJsonObject();
                AnimationModule animationModule = new AnimationModule(getKContext(), animationObj);
                // The loop index i becomes the item's id, which comes back as a string in the
                // copy, delete and play handlers.
                prefs.add(new AnimationItem(this, animationModule, i));
            }
        }
        return prefs;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // Library R.id values are not constants, so no switch here
        if (itemId == R.id.action_add) {
            RenderModule renderModule = getRenderModule();
            AnimationModule animationModule = new AnimationModule(getKContext(), null);
            renderModule.addAnimation(animationModule);
            refreshItems(false);
        } else if (itemId == R.id.action_paste) {
            try {
                JsonObject objects = ClipManager.getInstance(getActivity()).getClip(ClipManager.ClipType.KUSTOM_ANIMATION);
                // The keys were source indices and are ignored here; each value is added as a new
                // animation module.
                for (Map.Entry<String, JsonElement> entry : objects.entrySet()) {
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    AnimationModule module = new AnimationModule(getKContext(), obj);
                    getRenderModule().addAnimation(module);
                }
                refreshItems(false);
                // This makes onPrepareOptionsMenu run again, so the paste item's visibility
                // matches the current clipboard type.
                getActivity().invalidateOptionsMenu();
            } catch (ClipManager.ClipException e) {
                AppLogger.errorWithException(TAG, "Unable to paste ClipBoard", e);
                IntentHelper.showError(getActivity(), e);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected boolean supportsCopy() {
        return true;
    }

    @Override
    protected void onDeleteItems(String[] ids) {
        ArrayList<Integer> variables = new ArrayList<>();
        for (String key : ids) {
            variables.add(Integer.parseInt(key));
        }
        // Removal runs from the highest index down, because removing a lower index first shifts
        // the ones above it. For example, with ids 1 and 3, removing 1 first would make the second
        // removal hit what was index 4.
        Collections.sort(variables, Collections.<Integer>reverseOrder());
        for (int id : variables) {
            getRenderModule().removeAnimation(id);
        }
    }

    @Override
    protected boolean canDelete() {
        return true;
    }

    @Override
    protected void onPlayItems(@NonNull String[] ids) {
        // With no animation helper nothing is triggered, but the event is still posted.
        AnimationHelper animationHelper = getRenderModule().getAnimationHelper();
        if (animationHelper != null) {
            for (String key : ids) {
                animationHelper.trigger(Integer.parseInt(key));
            }
        }
        EventBus.getInstance().post(ContentFlags.NONE);
    }

    /**
     * Play is offered if any selected animation is time based, e.g. one time-based animation among
     * three selected is enough.
     */
    @Override
    protected boolean canPlay(@NonNull String[] ids) {
        for (String key : ids) {
            JsonObject  json = getRenderModule().getAnimationObject(Integer.parseInt(key));
            AnimationModule module = new AnimationModule(getKContext(), json);
            if (module.getType().isTimeBased()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ClipManager.ClipType type = ClipManager.getInstance(getActivity()).getClipType();
        // The paste item may be missing from the menu, so it is looked up before its visibility is
        // set.
        if (menu.findItem(R.id.action_paste) != null) {
            menu.findItem(R.id.action_paste).setVisible(type == ClipManager.ClipType.KUSTOM_ANIMATION);
        }
    }

}
