/*
 * Describes the favourites section: text from string resources, a star icon, and a URI that
 * SampleEntry maps to the faves file. That file is the only kind of samples that can be saved
 * back.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

class FavesSampleSection extends SampleSection {

    FavesSampleSection(Context context) {
        // Passes -3 as the third argument, against -2 for BBCode and -1 for function sections.
        super(
                context.getString(R.string.editor_text_function_faves), 
                context.getString(R.string.editor_text_function_faves_desc), -3);
    }

    @Override
    public Drawable createIcon(Context context) {
        return ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_star, context);
    }

    @Override
    public Uri getUri() {
        return SampleEntry.getFavesUri();
    }

}
