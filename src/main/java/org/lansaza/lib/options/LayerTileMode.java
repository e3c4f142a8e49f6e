package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Shader;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Tile mode for image layers, mapped to a shader tile mode on each axis.
 */
public enum LayerTileMode implements Labeled {
    /** No tiling - single instance of the bitmap */
    NORMAL,
    /** Repeat tiled only horizontally */
    REPEAT_HORIZONTAL,
    /** Repeat tiled only vertically */
    REPEAT_VERTICAL,
    /** Repeat tiled in both directions, left variant */
    REPEAT_LEFT,
    /** Repeat tiled in both directions, right variant */
    REPEAT_RIGHT,
    /** Full repeat tiling in both directions */
    REPEAT,
    /** Mirror tiled only horizontally */
    MIRROR_HORIZONTAL,
    /** Mirror tiled only vertically */
    MIRROR_VERTICAL,
    /** Mirror tiled in both directions, left variant */
    MIRROR_LEFT,
    /** Mirror tiled in both directions, right variant */
    MIRROR_RIGHT,
    /** Full mirror tiling in both directions */
    MIRROR;

    /**
     * X tiles for the full modes, including the LEFT and RIGHT variants, and for the horizontal
     * modes. NORMAL and the vertical-only modes clamp. For example, REPEAT_VERTICAL gives CLAMP
     * here and REPEAT on Y.
     */
    public Shader.TileMode getTileModeX() {
        if (isFull() || isHorizontal()) {
            if (isMirror()) {
                return Shader.TileMode.MIRROR;
            } else if (isRepeat()) {
                return Shader.TileMode.REPEAT;
            }
        }
        return Shader.TileMode.CLAMP;
    }

    /**
     * This mirrors getTileModeX() with the vertical-only modes in place of the horizontal ones.
     * NORMAL clamps on both axes.
     */
    public Shader.TileMode getTileModeY() {
        if (isFull() || isVertical()) {
            if (isMirror()) {
                return Shader.TileMode.MIRROR;
            } else if (isRepeat()) {
                return Shader.TileMode.REPEAT;
            }
        }
        return Shader.TileMode.CLAMP;
    }

    public boolean isRepeat() {
        return this == REPEAT
                || this == REPEAT_HORIZONTAL
                || this == REPEAT_VERTICAL
                || this == REPEAT_LEFT
                || this == REPEAT_RIGHT;
    }

    public boolean isMirror() {
        return this == MIRROR
                || this == MIRROR_HORIZONTAL
                || this == MIRROR_VERTICAL
                || this == MIRROR_LEFT
                || this == MIRROR_RIGHT;
    }

    /**
     * LEFT and RIGHT variants tile like REPEAT or MIRROR on both axes. Only callers of isLeft() or
     * isRight() can tell them apart.
     */
    public boolean isLeft() {
        return this == REPEAT_LEFT || this == MIRROR_LEFT;
    }

    public boolean isRight() {
        return this == REPEAT_RIGHT || this == MIRROR_RIGHT;
    }

    /**
     * LEFT and RIGHT count as full tiling, so they get a tile mode on both axes.
     */
    public boolean isFull() {
        return this == MIRROR
                || this == REPEAT
                || isLeft() || isRight();
    }

    public boolean isHorizontal() {
        return this == MIRROR_HORIZONTAL || this == REPEAT_HORIZONTAL;
    }

    public boolean isVertical() {
        return this == MIRROR_VERTICAL || this == REPEAT_VERTICAL;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
