/*
 * Describes the favourites entry of the sample grid, with a star icon and a uri whose authority
 * SampleItem treats as faves, so loading reads the saved favourites and an empty result shows the
 * faves-specific hint.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

class FavesSample extends SampleSection {

    /**
     * LoadAllSamplesTask adds this entry first and without any condition.
     */
    FavesSample(@NonNull Context context) {
        super(
                context.getString(R.string.editor_text_function_faves),
                context.getString(R.string.editor_text_function_faves_desc),
                -3
        );
    }

    @Override
    public Drawable createIcon(Context context) {
        return ThemeUtils.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_star, context);
    }

    @Override
    public Uri getUri() {
        return SampleItem.favesUri();
    }
}
