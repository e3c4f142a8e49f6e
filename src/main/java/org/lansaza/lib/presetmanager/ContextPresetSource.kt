package org.lansaza.lib.presetmanager

import android.content.Context
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.KContext
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.render.Preset

internal class ContextPresetSource(private val appContext: Context) : PresetHolder {

    override val kContext: KContext
        get() = EditorContext.getInstance(appContext)

    override val presetInfo: PresetInfo
        get() = EditorContext.getInstance(appContext).getRenderPreset().getInfo()

    /**
     * Null while the editor is unavailable or not ready, or while the render preset has no render
     * root.
     */
    override val preset: Preset?
        get() {
            if (!EditorContext.isAvailable()) return null
            val editorContext = EditorContext.getInstance(appContext)
            if (!editorContext.isReady()) return null
            // Started here lazily; calls after the first return early.
            PresetManager2.init(appContext)
            val preset = editorContext.getRenderPreset()
            if (preset.getRenderRoot() == null) {
                return null
            }
            return preset
        }
}
