/*
 * Names the axis an animation acts on and picks which margin of a KContext.RenderState stands for
 * it. Each label adds the axis letters in parentheses, except COMPASS.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.KContext
import org.lansaza.lib.serialization.Labeled
import uc.R

@Suppress("unused")
enum class AnimationAxis : Labeled {
    XY,
    X,
    Y,
    Z,
    COMPASS,
    ;

    /**
     * XY averages the left and top margins, so 10 and 20 give 15; each other axis reads a single
     * margin, with Z mapped to the right margin and COMPASS to the bottom.
     */
    fun getAverage(ri: KContext.RenderState): Float = when (this) {
        XY -> ((ri.marginLeft + ri.marginTop) / 2)
        X -> ri.marginLeft
        Y -> ri.marginTop
        Z -> ri.marginRight
        COMPASS -> ri.marginBottom
    }

    override fun label(context: Context): String = when (this) {
        XY -> context.getString(R.string.option_animationaxis_x_y) + " (X+Y)"
        X -> context.getString(R.string.option_animationaxis_x) + " (X)"
        Y -> context.getString(R.string.option_animationaxis_y) + " (Y)"
        Z -> context.getString(R.string.option_animationaxis_z) + " (Z)"
        COMPASS -> context.getString(R.string.option_animationaxis_compass)
    }
}
