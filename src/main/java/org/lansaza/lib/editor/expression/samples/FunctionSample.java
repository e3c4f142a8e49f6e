/*
 * Wraps one DocumentedFunction as a grid entry, with the function's vector icon tinted in the
 * theme's kustomIcons color and a uri whose last path segment is the function name, which
 * SampleItem.loadFunctionSamples uses to find that function's examples.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.lansaza.lib.R;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.utils.ThemeUtils;

public class FunctionSample extends SampleSection {
    private final DocumentedFunction function;

    FunctionSample(Context context, DocumentedFunction function) {
        super(
            function.getDescription(context),
            function.getLabel(context),
            -1
        );
        this.function = function;
    }

    @Override
    public Drawable createIcon(Context context) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), function.getIcon(), null);
        // VectorDrawableCompat.create returns null when the resource cannot be inflated, so the
        // tint is skipped and null is returned as the icon.
        if (drawable != null) {
            drawable.setTint(ThemeUtils.getThemeColor(context, R.attr.kustomIcons));
        }
        return drawable;
    }

    @Override
    public Uri getUri() {
        return SampleItem.functionUri(function.getName());
    }
}
