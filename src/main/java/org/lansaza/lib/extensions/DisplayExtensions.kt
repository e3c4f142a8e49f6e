package org.lansaza.lib.extensions

import android.content.res.Resources

/**
 * Scales by the system display density, not a Context's; at density 2.0, 16 dp gives 32.0 px.
 */
fun Int.dpToPx(): Float {
    return this * Resources.getSystem().displayMetrics.density
}

/**
 * Divides by the same system density; at density 2.0, 32 px gives 16.0 dp.
 */
fun Int.pxToDp(): Float {
    return this / Resources.getSystem().displayMetrics.density
}
