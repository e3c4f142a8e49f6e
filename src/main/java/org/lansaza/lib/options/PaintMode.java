/*
 * Blend modes a layer can be drawn with, each applying itself to an Android Paint by setting the
 * Paint's transfer mode. Callers pick a value and call apply on the Paint before drawing. The
 * label is built from the constant name rather than from a localized resource.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.StringUtils;

public enum PaintMode implements Labeled {

    NORMAL {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            // Clearing the transfer mode returns the Paint to ordinary source-over drawing, which
            // matters when the same Paint was earlier set to another mode.
            paint.setXfermode(null);
        }
    },
    CLEAR {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            // Each apply overwrites the Paint's previous transfer mode and allocates a fresh
            // PorterDuffXfermode, so the last mode applied wins.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    },
    SRC {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
    },
    DST {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        }
    },
    XOR {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        }
    },
    DARKEN {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        }
    },
    LIGHTEN {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        }
    },
    SCREEN {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        }
    },
    ADD {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
    },
    OVERLAY {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        }
    },
    MULTIPLY {
        @SuppressWarnings("deprecation")
        @Override
        public void apply(Paint paint) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    };

    /**
     * Every constant must supply its own body; a new value without apply does not compile.
     */
    public abstract void apply(Paint paint);

    @Override
    public String label(Context context) {
        // The context is not consulted. The name is lower-cased, its underscores are turned into
        // spaces, and the result is passed to StringUtils.capitalizeWords, so MULTIPLY starts from
        // multiply.
        return StringUtils.capitalizeWords(toString().replaceAll("_", " ").toLowerCase());
    }

}
