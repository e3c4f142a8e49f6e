package org.lansaza.lib.extensions;

import android.content.res.Resources;

public final class DisplayExtensionsKt {
    /**
     * Scales by the system display density, not a Context's; at density 2.0, 16 dp gives 32.0 px.
     */
    public static final float dpToPx(int i) {
        return i * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Divides by the same system density; at density 2.0, 32 px gives 16.0 dp.
     */
    public static final float pxToDp(int i) {
        return i / Resources.getSystem().getDisplayMetrics().density;
    }
}
