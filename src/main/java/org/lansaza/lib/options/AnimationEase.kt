/*
 * Turns an animation's progress into an eased value for each easing choice, and apply dispatches
 * on the constant. NORMAL, INVERTED, BOUNCE, OVERSHOOT, STRAIGHT and the two-way kinds treat
 * progress as a percentage from 0 to 100; where they use a framework interpolator, they scale the
 * percentage to 0..1 and scale the result back. LINEAR, ACCELERATE, DECELERATE, ANTICIPATE and
 * ANTICIPATE_OVERSHOOT pass the value to their interpolator unscaled. Each constant builds its
 * interpolators lazily on first use and reuses them.
 */
package org.lansaza.lib.options

import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import org.lansaza.lib.serialization.Labeled
import org.lansaza.lib.utils.EnumOptions
import org.lansaza.lib.utils.NumberUtils

enum class AnimationEase : Labeled {
    NORMAL,
    INVERTED,
    BOUNCE,
    OVERSHOOT,
    STRAIGHT,
    NORMAL_2W,
    STRAIGHT_2W,
    LINEAR,
    ACCELERATE,
    DECELERATE,
    ANTICIPATE,
    ANTICIPATE_OVERSHOOT,
    ;

    private val accelerateDecelerateInterpolator: AccelerateDecelerateInterpolator by lazy {
        AccelerateDecelerateInterpolator()
    }

    private val bounceInterpolator: BounceInterpolator by lazy {
        BounceInterpolator()
    }

    private val overshootInterpolator: OvershootInterpolator by lazy {
        OvershootInterpolator()
    }

    private val linearInterpolator: LinearInterpolator by lazy {
        LinearInterpolator()
    }

    private val accelerateInterpolator: AccelerateInterpolator by lazy {
        AccelerateInterpolator()
    }

    private val decelerateInterpolator: DecelerateInterpolator by lazy {
        DecelerateInterpolator()
    }

    private val anticipateInterpolator: AnticipateInterpolator by lazy {
        AnticipateInterpolator()
    }

    private val anticipateOvershootInterpolator: AnticipateOvershootInterpolator by lazy {
        AnticipateOvershootInterpolator()
    }

    /**
     * A zero input returns 0 without touching the interpolator. Otherwise 50 becomes 0.5, which
     * AccelerateDecelerateInterpolator maps to 0.5, giving 50 back, while 25 gives about 14.6.
     */
    private fun accelerate(f: Float): Float =
        if (f == 0f) {
            f
        } else {
            accelerateDecelerateInterpolator.getInterpolation(f * 0.01f) * 100f
        }

    private fun accelerateOnly(f: Float): Float =
            accelerateInterpolator.getInterpolation(f)

    private fun anticipate(f: Float): Float =
            anticipateInterpolator.getInterpolation(f)

    private fun anticipateOvershoot(f: Float): Float =
            anticipateOvershootInterpolator.getInterpolation(f)


    /**
     * A dir of 1 eases forward; any other dir mirrors the curve as 100 - bounce(1 - f/100) * 100,
     * so f of 100 reads the interpolator at 0 and gives 100.
     */
    private fun bounce(f: Float, dir: Int): Float =
        if (f == 0f) {
            f
        } else if (dir == 1) {
            bounceInterpolator.getInterpolation(f * 0.01f) * 100f
        } else {
            (100f - bounceInterpolator.getInterpolation(1f - f * 0.01f) * 100f)
        }

    private fun decelerate(f: Float): Float =
            decelerateInterpolator.getInterpolation(f)

    private fun linear(f: Float): Float = linearInterpolator.getInterpolation(f)

    /**
     * Uses the same scaling and dir mirroring as bounce; OvershootInterpolator passes 1 before
     * settling, so the result can exceed 100 going forward, or fall below 0 when mirrored.
     */
    private fun overshoot(f: Float, dir: Int): Float =
        if (f == 0f) {
            f
        } else if (dir == 1) {
            overshootInterpolator.getInterpolation(f * 0.01f) * 100f
        } else {
            100f - overshootInterpolator.getInterpolation(1f - f * 0.01f) * 100f
        }

    /**
     * Only BOUNCE and OVERSHOOT read dir, and only INVERTED clamps to 0..100, so INVERTED at 25
     * gives 100 - 14.6, about 85.4. The two-way kinds fold first, so NORMAL_2W at 75 folds to 50
     * and then eases to 50.
     */
    fun apply(f: Float, dir: Int): Float = when (this) {
        NORMAL -> accelerate(f)
        INVERTED -> NumberUtils.clamp(0f, 100f, 100f - accelerate(f))
        BOUNCE -> bounce(f, dir)
        OVERSHOOT -> overshoot(f, dir)
        STRAIGHT -> f
        NORMAL_2W -> accelerate(fold(f))
        STRAIGHT_2W -> fold(f)
        LINEAR -> linear(f)
        ACCELERATE -> accelerateOnly(f)
        DECELERATE -> decelerate(f)
        ANTICIPATE -> anticipate(f)
        ANTICIPATE_OVERSHOOT -> anticipateOvershoot(f)
    }

    /**
     * EnumOptions finds the label from the constant itself, instead of a per-constant branch as in
     * the other option enums.
     */
    override fun label(context: Context): String = EnumOptions.getLocalizedLabel(context, this)

    /**
     * fold does not clamp, so 75 gives (100 - 75) * 2 = 50, while an input above 100 comes out
     * negative.
     */
    companion object {
        // Maps 0..50..100 to 0..100..0 for two-way animations
        private fun fold(f: Float): Float = if (f <= 50f) f * 2 else (100f - f) * 2
    }
}
