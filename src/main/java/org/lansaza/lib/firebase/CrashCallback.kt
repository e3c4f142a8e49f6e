/*
 * Receives the context, thread and throwable of an uncaught application crash.
 */
package org.lansaza.lib.firebase

import android.content.Context

interface CrashCallback {
    fun onCrash(context: Context, thread: Thread, throwable: Throwable)
}
