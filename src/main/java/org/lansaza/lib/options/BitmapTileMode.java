/*
 * Tiling choices for bitmap fills, mapped to Shader.TileMode values.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Shader;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum BitmapTileMode implements Labeled {
    FIT_CENTER, REPEAT, MIRROR;

    public Shader.TileMode getTileMode() {
        switch (this) {
            case MIRROR: return Shader.TileMode.MIRROR;
            case REPEAT: return Shader.TileMode.REPEAT;
        }
        // FIT_CENTER falls through to CLAMP.
        return Shader.TileMode.CLAMP;
    }

    /**
     * Only the tiling modes, REPEAT and MIRROR, take a width.
     */
    public boolean hasWidth() {
        return this != FIT_CENTER;
    }

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
