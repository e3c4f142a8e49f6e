package org.lansaza.lib.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Resolve a theme's drawable attribute into a Drawable instance.
 *
 * @receiver Context whose theme is used for resolution.
 * @param attr Theme attribute constant that references a drawable resource.
 * @return The drawable referenced by the attribute or null when it cannot be resolved.
 */
fun Context.resolveThemeDrawable(@AttrRes attr: Int): Drawable? {
    // Index 0 is the single attribute requested. The array is recycled after reading.
    val ta = obtainStyledAttributes(intArrayOf(attr))
    val drawable = ta.getDrawable(0)
    ta.recycle()
    return drawable
}

/**
 * Apply a solid tint to the drawable and return the wrapped drawable.
 *
 * @receiver Drawable to tint. It is mutated first so its state is not shared with other instances.
 * @param color Color that should be applied as a tint.
 * @return The tinted drawable instance.
 */
fun Drawable.tintDrawable(@ColorInt color: Int): Drawable {
    // mutate() keeps the tint from reaching other drawables that share the same resource state.
    // SRC_IN paints the color only where the drawable has pixels, keeping its shape.
    val wrapped = DrawableCompat.wrap(mutate())
    DrawableCompat.setTint(wrapped, color)
    DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
    return wrapped
}
