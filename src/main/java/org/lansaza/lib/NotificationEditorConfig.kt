/*
 * Notification editor settings with no editor preview and the notification preset style's preview
 * background, served from one lazily created instance.
 */
package org.lansaza.lib

import android.content.Context
import org.lansaza.lib.options.PreviewBg
import org.lansaza.lib.render.PresetStyle

class NotificationEditorConfig(context: Context) : KEditorConfig(context) {

    override val supportsEditorPreview: Boolean
        get() = false

    override val previewBg: PreviewBg
        get() = PresetStyle.NOTIFICATION.getPreviewBg()

    companion object {

        @Volatile
        private var instance: NotificationEditorConfig? = null

        // Uses double-checked locking on a volatile field; the context of the first call builds
        // the instance, and contexts passed later are ignored.
        fun getOrCreate(context: Context): NotificationEditorConfig {
            return instance ?: synchronized(this) {
                instance ?: {
                    NotificationEditorConfig(context)
                        .also { instance = it }
                }.invoke()
            }
        }

    }

}
