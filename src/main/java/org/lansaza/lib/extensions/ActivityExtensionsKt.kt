/*
 * Detects soft-keyboard visibility by comparing, on each layout pass of the content root, the root
 * view's height with the visible window frame, and calls back only when visibility changes.
 */
package org.lansaza.lib.extensions

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver

fun Activity.addKeyboardVisibilityListener(onKeyboardVisibilityListener: (Boolean) -> Unit) {
    val rootView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        private var wasVisible : Boolean = false
        private val KEYBOARD_VISIBLE_THRESHOLD = 100
        private val visibleFrame = Rect()

        override fun onGlobalLayout() {
            val heightDiffThreshold = dpToPx(KEYBOARD_VISIBLE_THRESHOLD)
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            // A root 2000 px tall with a 1300 px visible frame gives a difference of 700, which
            // meets the threshold, so the keyboard counts as visible.
            val heightDiff = rootView.rootView.height - visibleFrame.height()
            val isVisible = heightDiff >= heightDiffThreshold
            if(isVisible != wasVisible) {
                wasVisible = isVisible
                onKeyboardVisibilityListener(isVisible)
            }
        }
    })
}
