/*
 * Chainable Notification.Builder helpers that apply one setting and return the same builder.
 */
package org.lansaza.lib.extensions

import android.app.Notification
import android.widget.RemoteViews

fun Notification.Builder.withActions(actions: Array<Notification.Action>): Notification.Builder{
    setActions(*actions)
    return this
}

fun Notification.Builder.withColorized(colorized : Boolean) : Notification.Builder {
    setColorized(colorized)
    return this
}

/**
 * The same view serves as both the collapsed and the expanded content, and null is passed to both
 * setters.
 */
fun Notification.Builder.withCustomViews(view: RemoteViews?) = apply {
    setCustomContentView(view)
    setCustomBigContentView(view)
}
