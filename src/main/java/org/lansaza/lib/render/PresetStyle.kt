/*
 * Maps a preset style to preview and export defaults. NOTIFICATION answers each query with fixed
 * values, while NORMAL and KOMPONENT defer to the current environment type from ApiUtils. The
 * exception is that KOMPONENT has its own fixed export extension and folder.
 */
package org.lansaza.lib.render

import org.lansaza.lib.ApiUtils
import org.lansaza.lib.KEnvType
import org.lansaza.lib.options.PreviewBg

@Deprecated("Should be moved to PresetVariant!")
enum class PresetStyle {
    NORMAL,
    KOMPONENT,
    NOTIFICATION;

    /**
     * Notification presets preview on white, and the other styles use dark gray.
     */
    val defaultPreviewBg: PreviewBg
        get() = if (this == NOTIFICATION) {
            PreviewBg.WHITE
        } else {
            PreviewBg.DK_GRAY
        }

    fun hasRootTouch(): Boolean {
        return if (this == NOTIFICATION) {
            true
        } else {
            ApiUtils.getEnvType().hasRootTouch()
        }
    }

    fun hasOpenGLBackend(): Boolean {
        return if (this == NOTIFICATION) {
            false
        } else {
            ApiUtils.getEnvType().hasOpenGLBackend()
        }
    }

    fun hasRootVisibility(): Boolean {
        return if (this == NOTIFICATION) {
            false
        } else {
            ApiUtils.getEnvType().hasRootVisibility()
        }
    }

    fun hasTransparentBg(): Boolean {
        return if (this == NOTIFICATION) {
            true
        } else {
            ApiUtils.getEnvType().hasTransparentBg()
        }
    }

    fun getDefaultBgColor(): String {
        return if (this == NOTIFICATION) {
            KEnvType.NOTIFICATION.getDefaultPresetBgColor()
        } else {
            ApiUtils.getEnvType().getDefaultPresetBgColor()
        }
    }

    /**
     * These two colors are fixed per style and, unlike the methods above, do not consult the
     * environment type.
     */
    fun getDefaultModuleBgColor(): String {
        return if (this == NOTIFICATION) {
            "#FF666666"
        } else {
            "#FFAAAAAA"
        }
    }

    fun getDefaultModuleTextColor(): String {
        return if (this == NOTIFICATION) {
            "#FF000000"
        } else {
            "#FFFFFFFF"
        }
    }

    /**
     * NORMAL falls to the else branch and follows the running environment, so its extension
     * changes with the environment type; the other two styles are fixed.
     */
    val exportExtension: String
        get() = when (this) {
            NOTIFICATION -> KEnvType.NOTIFICATION.getExtension()
            KOMPONENT -> KEnvType.KOMPONENT.getExtension()
            else -> ApiUtils.getEnvType().getExtension()
        }

    /**
     * The folder is chosen by the same rule as exportExtension.
     */
    val exportFolder: String
        get() =
            when (this) {
                NOTIFICATION -> KEnvType.NOTIFICATION.getFolder()
                KOMPONENT -> KEnvType.KOMPONENT.getFolder()
                else -> ApiUtils.getEnvType().getFolder()
            }

    /**
     * @return TRUE, if its a notification preset
     */
    internal val isNotification: Boolean
        get() = this == NOTIFICATION
}
