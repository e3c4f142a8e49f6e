/*
 * Fades views in and out with the view's property animator, changing only alpha and visibility. A
 * fade-out animates alpha to 0 and then sets GONE or INVISIBLE. A fade-in sets VISIBLE and then
 * animates alpha to 1. With animation off, only visibility is set and alpha is left as it is.
 */
package org.lansaza.lib.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

fun View.fadeOutGone(animate: Boolean = true, duration: Long = 500) {
    setVisibilityAnimated(View.GONE, animate, duration)
}

private fun View.setVisibilityAnimated(visibility: Int, animate: Boolean = true, duration: Long = 500) {
    if (animate) {
        // Visibility is set only in onAnimationEnd, so the view stays laid out and visible while
        // its alpha drops.
        this.animate().alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                this@setVisibilityAnimated.visibility = visibility
            }
        })
    } else {
        this.visibility = visibility
    }
}

fun View.fadeOutInvisible(animate: Boolean = true, duration: Long = 500) {
    setVisibilityAnimated(View.INVISIBLE, animate, duration)
}

fun View.fadeIn(animate: Boolean = true, duration: Long = 500) {
    if (animate) {
        this.animate().alpha(1f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                visibility = View.VISIBLE
            }
        })
    } else {
        this.visibility = View.VISIBLE
    }
}

/**
 * The duration also decides whether to animate: 0, the default, switches visibility at once, while
 * 300 fades over 300 ms.
 */
fun View.fadeInOrOut(visible: Boolean, duration: Long = 0) {
    if (visible) {
        fadeIn(duration > 0, duration)
    } else {
        fadeOutGone(duration > 0, duration)
    }
}

fun View.fadeInOrInvisible(visible: Boolean, animate: Boolean = true, duration: Long = 500) {
    if (visible) {
        fadeIn(animate, duration)
    } else {
        fadeOutInvisible(animate, duration)
    }
}
