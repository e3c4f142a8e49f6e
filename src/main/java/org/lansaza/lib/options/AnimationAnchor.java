/*
 * Eighteen anchor points, nine measured against a module's view and nine against the whole screen,
 * resolved to pixel coordinates. getAnchor measures the view, using either its rotated bounds or
 * its padded content box. It hands left, top, width and height, plus the render state's width and
 * height, to translateWidth and translateHeight. These pick an edge or the midpoint on each axis,
 * and the result is written into the caller's Point instead of being returned.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import org.lansaza.lib.KContext;
import org.lansaza.lib.render.view.RotatableView;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum AnimationAnchor implements Labeled {
    MODULE_CENTER, MODULE_LEFT, MODULE_RIGHT, MODULE_TOP,
    MODULE_TOP_LEFT, MODULE_TOP_RIGHT, MODULE_BOTTOM, MODULE_BOTTOM_LEFT, MODULE_BOTTOM_RIGHT,
    SCREEN_CENTER, SCREEN_LEFT, SCREEN_RIGHT, SCREEN_TOP,
    SCREEN_TOP_LEFT, SCREEN_TOP_RIGHT, SCREEN_BOTTOM, SCREEN_BOTTOM_LEFT, SCREEN_BOTTOM_RIGHT;


    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }

    /**
     * MODULE_* constants add 0, half or all of viewWidth to mLeft, while SCREEN_* constants use 0,
     * half or all of wpWidth and ignore the module. Halving uses integer division, so mLeft 10
     * with viewWidth 25 gives MODULE_TOP 10 + 12 = 22. Every constant has a case, so the final
     * return 0 is not reached.
     */
    public int translateWidth(int wpWidth, int mLeft, int viewWidth) {
        switch (this) {
            case MODULE_CENTER: return mLeft + (viewWidth/2);
            case MODULE_LEFT: return mLeft;
            case MODULE_RIGHT: return mLeft + viewWidth;
            case MODULE_TOP: return mLeft + (viewWidth/2);
            case MODULE_TOP_LEFT: return mLeft;
            case MODULE_TOP_RIGHT: return mLeft + viewWidth;
            case MODULE_BOTTOM: return mLeft + (viewWidth/2);
            case MODULE_BOTTOM_LEFT: return mLeft;
            case MODULE_BOTTOM_RIGHT: return mLeft + viewWidth;
            case SCREEN_CENTER: return wpWidth/2;
            case SCREEN_LEFT: return 0;
            case SCREEN_RIGHT: return wpWidth;
            case SCREEN_TOP: return wpWidth/2;
            case SCREEN_TOP_LEFT: return 0;
            case SCREEN_TOP_RIGHT: return wpWidth;
            case SCREEN_BOTTOM: return wpWidth/2;
            case SCREEN_BOTTOM_LEFT: return 0;
            case SCREEN_BOTTOM_RIGHT: return wpWidth;
        }
        return 0;
    }

    /**
     * Works like translateWidth on the vertical axis. *_TOP names take the top edge, *_BOTTOM
     * names the bottom edge, and CENTER, LEFT and RIGHT take the midpoint, so SCREEN_LEFT with
     * wpHeight 1920 gives 960.
     */
    public int translateHeight(int wpHeight, int mTop, int viewHeight) {
        switch(this) {
            case MODULE_CENTER: return mTop + (viewHeight/2);
            case MODULE_LEFT: return mTop + (viewHeight/2);
            case MODULE_RIGHT: return mTop + (viewHeight/2);
            case MODULE_TOP: return mTop;
            case MODULE_TOP_LEFT: return mTop;
            case MODULE_TOP_RIGHT: return mTop;
            case MODULE_BOTTOM: return mTop + viewHeight;
            case MODULE_BOTTOM_LEFT: return mTop + viewHeight;
            case MODULE_BOTTOM_RIGHT: return mTop + viewHeight;
            case SCREEN_CENTER: return wpHeight/2;
            case SCREEN_LEFT: return wpHeight/2;
            case SCREEN_RIGHT: return wpHeight/2;
            case SCREEN_TOP: return 0;
            case SCREEN_TOP_LEFT: return 0;
            case SCREEN_TOP_RIGHT: return 0;
            case SCREEN_BOTTOM: return wpHeight;
            case SCREEN_BOTTOM_LEFT: return wpHeight;
            case SCREEN_BOTTOM_RIGHT: return wpHeight;
        }
        return 0;
    }

    public void getAnchor(KContext.RenderState info, @NonNull View view, @NonNull Point anchor, boolean ignoreRotation) {
        int mLeft;
        int mTop;
        int mWidth;
        int mHeight;
        // Rotated bounds are used only when rotation is not ignored and the view is a
        // RotatableView; the int casts truncate the RectF values.
        if (!ignoreRotation && view instanceof RotatableView) {
            RectF rect = ((RotatableView) view).getRotationHelper().getRotatedBounds();
            mLeft = (int)rect.left;
            mTop = (int)rect.top;
            mWidth = (int)rect.width();
            mHeight = (int)rect.height();
        } else {
            // Otherwise the box is the view's position in its parent, shrunk by padding. For
            // example, left 100, width 200 and 8 of padding on each side give mLeft 108 and mWidth
            // 184.
            mLeft = view.getLeft() + view.getPaddingLeft();
            mTop = view.getTop() + view.getPaddingTop();
            mWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            mHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        }
        anchor.set(
                translateWidth(info.getWidth(), mLeft, mWidth),
                translateHeight(info.getHeight(), mTop, mHeight)
        );
    }
}
