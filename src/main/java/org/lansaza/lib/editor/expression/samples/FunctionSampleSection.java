/*
 * Wraps one documented registered function as a sample section. Its id is the title and its
 * description the subtitle. Its own icon is themed, and its URI makes SampleEntry load that
 * function's examples.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.utils.ThemeUtils;

public class FunctionSampleSection extends SampleSection {

    private final DocumentedFunction function;

    FunctionSampleSection(Context context, DocumentedFunction function) {
        // Passes -1 as the third argument, against -2 for BBCode and -3 for faves.
        super(
                function.getId(),
                function.getDescription(context), 
                -1);

        this.function = function;
    }

    @Override
    public Uri getUri() {
        return SampleEntry.getFunctionUri(function.getId());
    }

    @Override
    public Drawable createIcon(Context context) {
        return ThemeUtils.instance.createIcon(function.getIcon(), context);
    }
}
