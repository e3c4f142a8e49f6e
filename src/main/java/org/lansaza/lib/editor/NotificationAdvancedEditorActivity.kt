/*
 * Editor activity for notification presets that uses NotificationPreset settings and the
 * notification variant. When a preset loads, the root module gets the NOTIFICATION style and this
 * activity as its data listener. A change to notify_style then recomputes the render size from
 * that style. The listener is removed on pause and added again on resume. On first launch with no
 * preset extras and no saved config, the preset loader opens.
 */
package org.lansaza.lib.editor

import android.os.Bundle
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppSettings
import org.lansaza.lib.EditorPrefs
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.NotificationPreset
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.utils.DisplayUtils

class NotificationAdvancedEditorActivity: EditorActivity(), RenderModule.DataChangeListener {


    /**
     * Falls back to space index 1 when the intent carries no space.
     */
    private val spaceId: Int
        get() = PresetSpace.fromIntent(intent)?.index ?: 1

    fun getEditorType(): String {
        return EDITOR_TYPE
    }

    override fun getEditorConfig(): EditorPrefs {
        return NotificationPreset.getInstance(this)
    }


    fun getPresetVariant(): PresetVariant {
        return PresetVariant.notification()
    }

    /**
     * The style and listener are set, and the render context refreshed, before the base class
     * handles the load.
     */
    override fun onPresetLoaded(file: KFile?, reload: Boolean) {
        renderPreset.getRootModule()?.setPresetStyle(PresetStyle.NOTIFICATION)
        renderPreset.getRootModule()?.addOnDataChangeListener(this)
        refreshRenderContext()
        super.onPresetLoaded(file, reload)
    }

    /**
     * Width comes from the style for the screen width and height from the style, each times the
     * scale and truncated. For example, a width of 1080 and a height of 137 at scale 0.5 give 540
     * by 68.
     */
    override fun applyRenderState(ri: KContext.RenderState) {
        val size = DisplayUtils.fetchScreenSize(this, true)
        // FULL_NORMAL is used when there is no root module or no stored style.
        val overlayStyle = renderPreset.getRootModule()?.getEnum(NotifyStyle::class.java, "notify_style")
            ?: NotifyStyle.FULL_NORMAL
        ri.setVariantId(spaceId)
        ri.updateSize((overlayStyle.getWidth(size.x) * ri.getScale()).toInt(), (overlayStyle.height * ri.getScale()).toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && !intent.hasExtra("org.lansaza.extra.PRESET_LOADED") &&
                !intent.hasExtra("kustom.extra.PRESET_URI")) {
            // A timestamp of zero or less means no config is saved for this render state, so the
            // user must pick a preset.
            if (AppSettings.getInstance(this).getConfigTimestamp(kContext.renderState) <= 0) {
                openPresetLoader()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so the module does not call back into a paused activity.
        renderPreset.getRootModule()?.removeOnDataChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        renderPreset.getRootModule()?.addOnDataChangeListener(this)
    }

    override fun onModuleDataChanged(type: RenderModule?, key: String?) {
        // Only the style key matters, since it alone changes the render size.
        if ("notify_style" == key) {
            refreshRenderContext()
        }
    }


    companion object {
        private val EDITOR_TYPE = "editor_notification"
    }

}
