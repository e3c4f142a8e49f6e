package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.WorkerThread
import java.util.EnumSet
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.logTag

/**
 * A pack of presets, can be loaded/reloaded from a [Context] and
 * linked to any parent pack.
 */
abstract class ContentPack(
    open val parent: ContentPack?,
    val license: PackLicense,
) : BaseItem() {

    /**
     * Set on the first refreshPresets call, so that call always loads presets; later calls reload
     * only while isAvailable reports true.
     */
    private var loaded = false
    var presets: List<BasePresetData> = emptyList()

    /**
     * Reloads the pack, returns true if its content has been replaced
     */
    @WorkerThread
    fun refreshPresets(context: Context, filter: BasePresetData.PresetFilter): Boolean {
        // Reload only if it hasn't been loaded or if the pack is available
        if (!loaded || isAvailable(context)) {
            loaded = true
            val newPresets = loadPresets(context, filter)
            if (newPresets != presets) {
                AppLogger.debug(logTag(), "Loaded ${newPresets.size} presets from $uri")
                this.presets = newPresets
                return true
            }
        }
        return false
    }

    /**
     * Union of every preset's features, rebuilt on each read and empty when no presets
     * are loaded.
     */
    override fun getFeatures(): EnumSet<PresetFeatureEnum> =
        EnumSet.noneOf(PresetFeatureEnum::class.java).also {
            presets.forEach { preset ->
                it.addAll(preset.getFeatures())
            }
        }

    protected abstract fun isAvailable(context: Context): Boolean

    abstract fun getDisplayName(context: Context): String

    protected abstract fun loadPresets(context: Context, filter: BasePresetData.PresetFilter): List<BasePresetData>

    val hasParent: Boolean
        get() = parent != null

}
