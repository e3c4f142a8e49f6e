/*
 * Describes the BBCode samples section. Its title and description come from string resources and
 * its icon is the bold-format glyph. Its URI makes SampleEntry.loadSamples build entries from the
 * BBCode parser's spans.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

class BBCodeSampleSection extends SampleSection {

    BBCodeSampleSection(Context context) {
        // Passes -2 as the third argument, where the faves section passes -3 and function sections
        // -1.
        super(
                context.getString(R.string.editor_text_function_bbcode), 
                context.getString(R.string.editor_text_function_bbcode_desc), -2);

    }

    @Override
    public Drawable createIcon(Context context) {
        return ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_format_bold, context);
    }

    @Override
    public Uri getUri() {
        return SampleEntry.getBBCodeUri();
    }


}
