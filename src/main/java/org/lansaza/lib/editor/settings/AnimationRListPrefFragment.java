package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnimationItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * The Animations section of a module (AnimationsSection): one row per animation of the module,
 * keyed by its position in the animation array; a row opens that animation's settings. Rows can
 * be added, pasted, copied, deleted and played.
 */
public class AnimationRListPrefFragment extends BaseRListPrefFragment {

    private final static String TAG = AppLogger.tagFor(AnimationRListPrefFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.list_empty_hint_aminations;
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();
        JsonArray animations = getRenderModule().getAnimations();
        // A null or empty array gives no rows; i is the animation's position in the array.
        if (animations != null) {
            for (int i = 0; i < animations.size(); i++) {
                AnimationModule animation = new AnimationModule(getKContext(), animations.get(i).getAsJsonObject());
                items.add(new AnimationItem(this, animation, i));
            }
        }
        return items;
    }

    @Override
    protected void onRenderValueChanged(@NonNull String key) {
        super.onRenderValueChanged(key);
        if ("internal_animations".equals(key)) {
            refreshItems(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);
        menuBuilder.addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
        menuBuilder.addIconItem(R.id.action_paste, R.string.action_paste, CommunityMaterial.Icon.cmd_content_paste);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Paste is offered only while the clipboard holds an animation clip.
        ClipManager.ClipType type = ClipManager.getInstance(getEditorActivity()).getClipType();
        if (menu.findItem(R.id.action_paste) != null) {
            menu.findItem(R.id.action_paste).setVisible(type == ClipManager.ClipType.KUSTOM_ANIMATION);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_add) {
            getRenderModule().addAnimation(new AnimationModule(getKContext(), null));
            refreshItems(true);
            return true;
        } else if (itemId == R.id.action_paste) {
            try {
                JsonObject objects = ClipManager.getInstance(getEditorActivity()).getClip(ClipManager.ClipType.KUSTOM_ANIMATION);
                // Each clipboard entry is appended as a new animation in entry order; the keys
                // are not used.
                for (Map.Entry<String, JsonElement> entry : objects.entrySet()) {
                    getRenderModule().addAnimation(new AnimationModule(getKContext(), entry.getValue().getAsJsonObject()));
                }
                refreshItems(true);
                getEditorActivity().invalidateOptionsMenu();
            } catch (ClipManager.ClipException e) {
                AppLogger.errorWithException(TAG, "Unable to paste ClipBoard", e);
                AppEnvironment.showErrorToast(getContext(), e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean supportsGlobal() {
        return false;
    }

    @Override
    protected boolean supportsLock() {
        return false;
    }

    @Override
    protected boolean supportsFormula() {
        return false;
    }

    @Override
    protected boolean canDelete() {
        return true;
    }

    @Override
    protected void onDeleteItems(String[] keys) {
        List<Integer> positions = new ArrayList<>();
        for (String key : keys) {
            positions.add(Integer.parseInt(key));
        }
        // Removal goes from the highest position down, so earlier removals don't shift the
        // positions still to be removed.
        Collections.sort(positions, Collections.reverseOrder());
        for (int position : positions) {
            getRenderModule().removeAnimation(position);
        }
        refreshItems(false);
    }

    /**
     * All selected animations go into one JSON object keyed by their position, placed on the
     * clipboard as a single animation clip.
     */
    @Override
    protected void copyToClipboard(String[] keys, boolean cut) {
        try {
            JsonObject obj = new JsonObject();
            for (String key : keys) {
                obj.add(key, getRenderModule().getAnimationObject(Integer.parseInt(key)));
            }
            ClipManager.getInstance(getEditorActivity()).copyTyped(ClipManager.ClipType.KUSTOM_ANIMATION, obj);
        } catch (ClipManager.ClipException e) {
            AppLogger.errorWithException(TAG, "Unable to create ClipBoard", e);
            AppEnvironment.showErrorToast(getContext(), e);
        } finally {
            AppEnvironment.showToast(getContext(), R.string.action_copied);
        }
    }

    /**
     * Play is offered as soon as any selected animation is time based.
     */
    @Override
    protected boolean canPlay(@NonNull String[] keys) {
        for (String key : keys) {
            AnimationModule animation = new AnimationModule(getKContext(), getRenderModule().getAnimationObject(Integer.parseInt(key)));
            if (animation.getType().isTimeBased()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPlayItems(@NonNull String[] keys) {
        AnimationHelper animationHelper = getRenderModule().getAnimationHelper();
        if (animationHelper != null) {
            for (String key : keys) {
                animationHelper.trigger(Integer.parseInt(key));
            }
        }
        // The preview redraws even when nothing was triggered.
        ContentUpdater.getInstance().dispatchUpdate(new ContentFlags());
    }
}
