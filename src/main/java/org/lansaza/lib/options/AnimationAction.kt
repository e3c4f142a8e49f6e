/*
 * Lists the animation kinds a user can pick and tells, for each kind, which extra settings apply
 * to it and which family it belongs to. Each predicate is a fixed membership test on the constant.
 * The label method's when has no else branch, so a new constant will not compile until it gets a
 * string. The predicates give a new constant false without any error, except hasAmount and
 * hasGravity, which give true.
 */
package org.lansaza.lib.options

import android.content.Context
import androidx.annotation.Keep
import org.lansaza.lib.serialization.Labeled
import uc.R

@Keep
enum class AnimationAction : Labeled {
    SCROLL,
    SCROLL_INVERTED,
    SCALE,
    SCALE_X,
    SCALE_Y,
    SCALE_INVERTED,
    SKEW_X,
    SKEW_Y,
    FADE,
    FADE_INVERTED,
    ROTATE,
    ROTATE_INVERTED,
    ADVANCED,
    COLOR,
    COLOR_INVERTED,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    SHADER,
    SHADER_INVERTED,
    ;

    /**
     * Only the two scroll kinds take an angle; every other constant falls to else and gives false.
     */
    fun hasAngle(): Boolean {
        return when (this) {
            SCROLL,
            SCROLL_INVERTED,
                -> true
            else -> false
        }
    }

    fun isFade(): Boolean {
        return this == FADE || this == FADE_INVERTED
    }

    fun isScale(): Boolean {
        return this == SCALE
                || this == SCALE_X
                || this == SCALE_Y
                || this == SCALE_INVERTED
    }

    fun isScroll(): Boolean {
        return this == SCROLL
                || this == SCROLL_INVERTED
    }

    fun isSkew(): Boolean {
        return this == SKEW_X
                || this == SKEW_Y
    }

    /**
     * Distance applies only to the two flips, which are also the kinds that hasAmount excludes
     * along with the scrolls.
     */
    fun hasDistance(): Boolean {
        return this == FLIP_HORIZONTAL || this == FLIP_VERTICAL
    }

    /**
     * Amount is the default setting: every kind except the scrolls and flips has one, so a scroll
     * carries an angle and a flip carries a distance instead.
     */
    fun hasAmount(): Boolean {
        return when (this) {
            SCROLL,
            SCROLL_INVERTED,
            FLIP_HORIZONTAL,
            FLIP_VERTICAL,
                -> false
            else -> true
        }
    }

    /**
     * Gravity is withheld from scrolls, fades, colors and shaders; scales, skews, rotations,
     * ADVANCED, the flips and any unlisted constant keep it.
     */
    fun hasGravity(): Boolean {
        return when (this) {
            SCROLL,
            SCROLL_INVERTED,
            FADE,
            FADE_INVERTED,
            COLOR,
            COLOR_INVERTED,
            SHADER,
            SHADER_INVERTED,
                -> false
            else -> true
        }
    }

    /**
     * Gives true for every constant, as hasSpeed does.
     */
    fun hasRules(): Boolean {
        return true
    }

    fun hasSpeed(): Boolean {
        return true
    }

    /**
     * Only COLOR and COLOR_INVERTED get a color filter setting, in the same way that hasShader
     * pairs SHADER and SHADER_INVERTED.
     */
    fun hasFilter(): Boolean {
        return this == COLOR || this == COLOR_INVERTED
    }

    fun hasShader(): Boolean {
        return this == SHADER || this == SHADER_INVERTED
    }

    /**
     * Resolves one string resource per constant from the given context, so the text follows that
     * context's locale.
     */
    override fun label(context: Context): String = when (this) {
        SCROLL -> context.getString(R.string.option_animationaction_scroll)
        SCROLL_INVERTED -> context.getString(R.string.option_animationaction_scroll_inverted)
        SCALE -> context.getString(R.string.option_animationaction_scale)
        SCALE_X -> context.getString(R.string.option_animationaction_scale_x)
        SCALE_Y -> context.getString(R.string.option_animationaction_scale_y)
        SCALE_INVERTED -> context.getString(R.string.option_animationaction_scale_inverted)
        SKEW_X -> context.getString(R.string.option_animationaction_skew_x)
        SKEW_Y -> context.getString(R.string.option_animationaction_skew_y)
        FADE -> context.getString(R.string.option_animationaction_fade)
        FADE_INVERTED -> context.getString(R.string.option_animationaction_fade_inverted)
        ROTATE -> context.getString(R.string.option_animationaction_rotate)
        ROTATE_INVERTED -> context.getString(R.string.option_animationaction_rotate_inverted)
        ADVANCED -> context.getString(R.string.option_animationaction_advanced)
        COLOR -> context.getString(R.string.option_animationaction_color)
        COLOR_INVERTED -> context.getString(R.string.option_animationaction_color_inverted)
        FLIP_HORIZONTAL -> context.getString(R.string.option_animationaction_flip_horizontal)
        FLIP_VERTICAL -> context.getString(R.string.option_animationaction_flip_vertical)
        SHADER -> context.getString(R.string.option_animationaction_shader)
        SHADER_INVERTED -> context.getString(R.string.option_animationaction_shader_inverted)
    }
}
