/*
 * Shows one animation of an animation module as a row in a settings list. The constructor keys the
 * row by its index, and createPrefView builds an AnimationPreference with a placeholder play icon
 * and the index as title. onBindPrefView then replaces the title and icon with those of the
 * module's animation type and hands the module and index to the view.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.AnimationPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.utils.UnitHelper;

public class AnimationItem extends PrefItem<AnimationItem,AnimationPreference> {

    private final AnimationModule animationModule;
    private final int index;

    public AnimationItem(@NonNull BaseRListPrefFragment fragment, @NonNull AnimationModule animationModule, int index) {
        // The key is the index as text, e.g. index 3 gives key "3".
        super(fragment, String.valueOf(index));
        this.animationModule = animationModule;
        this.index = index;
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((AnimationPreference) holder
            .getPrefView())
            .setTitle(animationModule.getType().label(holder.itemView.getContext()))
            .setIcon(animationModule.getType().getIcon())
            .setAnimation(animationModule)
            .setAnimationIndex(index);
    }

    @NonNull
    @Override
    public AnimationPreference createPrefView() {
        AnimationPreference preference = createPrefBuilder()
                .createAnimation(getKey())
                .setIcon(CommunityMaterial.Icon.cmd_youtube_play)
                .setTitle(String.valueOf(index));
        // The row gets a fixed minimum height of 130 dp, converted to pixels for the current
        // context's density.
        preference.setMinimumHeight(UnitHelper.dpToPx(130.0F, getContext()));
        return preference;
    }

    @Override
    public int getType() {
        return R.id.action_play;
    }

}
