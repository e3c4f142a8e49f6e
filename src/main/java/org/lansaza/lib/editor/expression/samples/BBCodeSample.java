package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

class BBCodeSample extends SampleSection {

    /**
     * Only built when the grid fragment was created with BBCode support.
     */
    BBCodeSample(Context context) {
        super(
                context.getString(R.string.editor_text_function_bbcode),
                context.getString(R.string.editor_text_function_bbcode_desc),
                -2
        );
    }

    @Override
    public Drawable createIcon(Context context) {
        return ThemeUtils.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_format_bold, context);
    }

    @Override
    public Uri getUri() {
        return SampleItem.bbcodeUri();
    }
}
