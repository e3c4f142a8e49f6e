/*
 * Applies custom views, actions and colorization to a notification builder through whichever API
 * the running platform level offers, each returning the builder for chaining.
 */
package org.lansaza.lib.extensions

import android.app.Notification
import android.os.Build
import android.widget.RemoteViews

fun Notification.Builder.setContentViewCompat(views: RemoteViews?) =  apply {
        // Before N one content view is set; from N on the same views serve both the collapsed and
        // expanded layouts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                setContent(views)
        } else {
                setCustomContentView(views)
                setCustomBigContentView(views)
        }
}

fun Notification.Builder.setActionsCompat(actions: Array<Notification.Action>) = apply{
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before N the actions are written into the builder's private mActions field by
                // reflection, and any failure is ignored.
                try {
                        val mActions = javaClass.getDeclaredField("mActions")
                        mActions.isAccessible = true
                        mActions.set(this, actions)
                } catch (ignore: Exception) {
                }

        } else {
                setActions(*actions)
        }
}

fun Notification.Builder.setColorizedCompat(colorized: Boolean) = apply {
        // Below O this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setColorized(colorized)
        }
}
