package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.p1_2
import java.util.EnumSet
import org.lansaza.lib.extensions.logLoaded

/**
 * A pack of presets, can be loaded/reloaded from a [Context] and
 * linked to any parent pack.
 */
abstract class ContentPack(
    open val parent: ContentPack?,
    val license: License,
) : LoaderItem() {

    /**
     * Set on the first reload call, so that call always builds features; later calls rebuild only
     * while isAvailable reports true.
     */
    private var loaded = false
    var features: List<Feature> = emptyList()

    /**
     * Reloads the pack, returns true if its content has been replaced
     */
    @p1_2
    fun reload(context: Context, filter: Feature.FeatureFilter): Boolean {
        // Reload only if it hasn't been loaded or if the pack is available
        if (!loaded || isAvailable(context)) {
            loaded = true
            val newFeatures = buildFeatures(context, filter)
            if (this != features) {
                logLoaded()
                this.features = newFeatures
                return true
            }
        }
        return false
    }

    /**
     * Union of every feature's preset features, rebuilt on each read and empty when no features
     * are loaded.
     */
    override val presetFeatures: EnumSet<PresetFeatureEnum>
        get() = EnumSet.noneOf(PresetFeatureEnum::class.java).also {
            features.forEach { feature ->
                it.addAll(feature.presetFeatures)
            }
        }

    protected abstract fun isAvailable(context: Context): Boolean

    abstract fun getTitle(context: Context): String

    protected abstract fun buildFeatures(context: Context, filter: Feature.FeatureFilter): List<Feature>

    val hasParent: Boolean
        get() = parent != null

}
