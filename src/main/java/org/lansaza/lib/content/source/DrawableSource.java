/*
 * Empty source that returns a fixed placeholder drawable, built once in the constructor. When the
 * context is in preview mode, the placeholder is a 48dp light-gray icon on black with 2dp padding.
 * Otherwise, including when the context is null, it is an invisible 1x1 drawable. fetch returns
 * that same instance on every call.
 */
package org.lansaza.lib.content.source;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.lansaza.lib.KContext;

public class DrawableSource extends EmptySource<Drawable> {

    private final Drawable placeholder;

    public DrawableSource(@Nullable KContext ctx, @NonNull CommunityMaterial.Icon icon) {
        super("drawable");
        // A null ctx leads to the invisible placeholder.
        if (ctx != null && ctx.isPreview()) {
            IconicsDrawable imgIcon = new IconicsDrawable(ctx.getContext());
            imgIcon.icon(icon);
            imgIcon.color(Color.LTGRAY);
            imgIcon.paddingDp(2);
            imgIcon.backgroundColor(Color.BLACK);
            imgIcon.sizeDp(48);
            this.placeholder = imgIcon;
        } else {
            this.placeholder = new EmptyDrawable();
        }
    }

    @NonNull
    @Override
    public Class<Drawable> getOutputClass() {
        return Drawable.class;
    }

    @Override
    protected Drawable fetch(@NonNull Context context, @NonNull SourceOptions options) {
        // Every caller gets this same Drawable instance, so a change to its state, such as its
        // bounds, is seen by all of them.
        return placeholder;
    }

    /**
     * Draws nothing and ignores alpha and color filters. Its 1x1 intrinsic size gives layouts a
     * non-zero size to measure.
     */
    public static class EmptyDrawable extends Drawable {
        @Override
        public void draw(@NonNull Canvas canvas) {

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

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
