/*
 * Parses a color string through UnitHelper, falling back to a default color, transparent unless
 * one is given.
 */
package org.lansaza.lib.extensions

import android.graphics.Color

import org.lansaza.lib.utils.UnitHelper

fun String.argbColor(defaultColor: Int = Color.TRANSPARENT) = UnitHelper.parseColorOrDefault(this, defaultColor)
