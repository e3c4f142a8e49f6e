/*
 * Wraps an intent in an activity PendingIntent, using FLAG_UPDATE_CURRENT so a matching one gets
 * the new extras.
 */
package org.lansaza.lib.extensions

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * With randomCode the request code is a pseudo-random value from 0 to 99999; otherwise it is fixed
 * at 1, so equal intents share one PendingIntent.
 */
fun Intent.toPendingIntent(context: Context, randomCode: Boolean = true): PendingIntent =
        PendingIntent.getActivity(
                context,
                if (randomCode) Math.random().times(100000).toInt() else 1,
                this,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
