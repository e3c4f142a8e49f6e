/*
 * Shows one AnimationModule as a list row with a check preference. createPreference builds the row
 * with a fixed play icon and the position as a placeholder title, and bindPreference then replaces
 * the title and icon with the module type's own and hands the module and position to the view.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.preference.AnimationPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.utils.UnitHelper;

public class AnimationModuleItem
        extends PrefItem<AnimationModuleItem, AnimationPreference> {

    private final AnimationModule animationModule;
    private final int position;

    public AnimationModuleItem(@NonNull BaseRListPrefFragment prefFragment,
                               @NonNull AnimationModule renderModule,
                               int position) {
        // The key is the position as text, so position 3 gives key "3" and two items at the same
        // position share a key.
        super(prefFragment, String.valueOf(position));
        this.animationModule = renderModule;
        this.position = position;
    }

    @Override
    protected void bindPreference(ItemHolder holder, List<Object> payloads) {
        AnimationPreference preference = holder.preference();
        preference.setTitle2(animationModule.getType().label(holder.itemView.getContext()))
                .setIcon(animationModule.getType().getIcon())
                .setAnimationModule(animationModule)
                .setPosition(position);
    }

    @NonNull
    @Override
    public AnimationPreference createPreference() {
        return factory().addCheckPreference(key())
                .setIcon(CommunityMaterial.Icon.cmd_youtube_play)
                .setTitle2(String.valueOf(position))
                .setTitleWidth(UnitHelper.dpToPixel(130.0F, context()));
    }

    @Override
    public int getType() {
        // A fixed id, so every animation item reports the same view type.
        return AppResources.Ids.action_play;
    }


}
