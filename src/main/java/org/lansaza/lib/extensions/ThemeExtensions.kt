package org.lansaza.lib.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The color the current theme gives [attr]; 0 when the theme does not set it.
 */
@ColorInt
fun Context.themeColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/**
 * The drawable tinted with [color]; null stays null.
 */
fun Drawable?.tint(@ColorInt color: Int): Drawable? = this?.tintDrawable(color)
