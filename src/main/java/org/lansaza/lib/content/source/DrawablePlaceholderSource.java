package org.lansaza.lib.content.source;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import b.h.c.c_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KContext;

public class DrawablePlaceholderSource extends PlaceholderSource<Drawable>
{

    private final Drawable drawable;

    public DrawablePlaceholderSource(KContext ctx, CommunityMaterial.a_2 icon) {
        super("drawable");
        // Both the wrapper and its Context must be non-null. If either is null, EmptyDrawable is
        // used instead, so construction never fails for lack of a context.
        if ( ctx != null && ctx.getContext() != null) {
            c_2 placeholder = new c_2(ctx.getContext());
            placeholder.a(icon);
            placeholder.e(Color.LTGRAY);
            placeholder.h(2);
            placeholder.g(Color.BLACK);
            placeholder.q(48);
            drawable = placeholder;
        } else {
            drawable = new EmptyDrawable();
        }
    }

    @Override
    public Class<Drawable> getOutputType() {
        return Drawable.class;
    }

    @Override
    protected Drawable loadContent(Context context, ContentFetchOptions options) {
        return drawable;
    }

    /**
     * Draws nothing, ignores alpha and colour filters, and reports a 1x1 intrinsic size.
     */
    public static class EmptyDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public int getIntrinsicWidth() {
            return 1;
        }

        @Override
        public int getIntrinsicHeight() {
            return 1;
        }

    }
}
