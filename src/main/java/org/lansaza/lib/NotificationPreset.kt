/*
 * Keeps one process-wide EditorPrefs for notification presets, fixed to the notification preview
 * background and with preview disabled.
 */
package org.lansaza.lib

import android.content.Context
import org.lansaza.lib.options.PreviewBg
import org.lansaza.lib.render.PresetStyle

class NotificationPreset(context: Context) : EditorPrefs(context) {
    companion object {
        @Volatile
        private var instance: NotificationPreset? = null

        /**
         * Double-checked locking on the volatile field builds only one instance; later calls
         * ignore their context.
         */
        fun getInstance(context: Context): NotificationPreset = instance ?: synchronized(this) {
            instance ?: NotificationPreset(context).also { instance = it }
        }
    }

    override fun getPreviewBg(): PreviewBg = PresetStyle.NOTIFICATION.defaultPreviewBg

    val isPreviewEnabled: Boolean
        get() = false
}
