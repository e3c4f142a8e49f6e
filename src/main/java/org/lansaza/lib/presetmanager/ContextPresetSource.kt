/*
 * Adapts the EditorContext singleton to PresetHolder. getPreset returns the preset only once the
 * editor is available and ready and the preset has a root module, and it starts PresetManager2
 * along that path.
 */
package org.lansaza.lib.presetmanager

import android.content.Context
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.KContext
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.render.Preset

internal class ContextPresetSource(private val appContext: Context) : PresetHolder {

    override fun getKContext(): KContext =
        EditorContext.getInstance(appContext)

    override fun getPresetInfo(): PresetInfo =
        EditorContext.getInstance(appContext).getPreset().getPresetInfo()

    override fun getPreset(): Preset? {
            if (!EditorContext.isAvailable()) return null
            val editorContext = EditorContext.getInstance(appContext)
            if (!editorContext.isReady()) return null
            // This is reached only after the editor is ready, and init returns at once after its
            // first call.
            PresetManager2.init(appContext)
            val preset = editorContext.getPreset()
            if (preset.getRootModule() == null) {
                return null
            }
            return preset
        }
}
