/*
 * Builds animation modules from a JSON array, sorts them into scroll, gyro, visualizer and regular
 * groups, and drives them as one unit. apply runs the groups in that fixed order on the same
 * transform and view. addUsedFlags reports which content updates and features the groups need, and
 * usesFlags refreshes the state of the regular modules and keeps the result in needsUpdate.
 * trigger reaches only regular modules, by their position in the original array.
 */
package org.lansaza.lib.render

import android.view.View
import com.google.gson.JsonArray
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.options.AnimationType
import org.lansaza.lib.render.view.ViewTransform

class AnimationHelper(kContext: KContext, animations: JsonArray) {

    /**
     * Keys are positions in the source array, so they have gaps where other kinds sit; for an
     * array of [scroll, regular], only key 1 exists and trigger(0) does nothing.
     */
    private val modulesByIndex = mutableMapOf<Int, AnimationModule>()
    private val scrollModules: Array<AnimationModule>
    private val gyroModules: Array<AnimationModule>
    private val visualizerModules: Array<AnimationModule>
    private val regularModules: Array<AnimationModule>
    var needsUpdate: Boolean = false
        private set

    init {
        val marqueeList = ArrayList<AnimationModule>()
        val gyroList = ArrayList<AnimationModule>()
        val regularList = ArrayList<AnimationModule>()
        val visualizerList = ArrayList<AnimationModule>()
        for (i in 0 until animations.size()) {
            val animJson = animations.get(i).asJsonObject
            val module = AnimationModule(kContext, animJson)
            // The first matching branch wins, so the isScroll test is made before the gyro and
            // visualizer comparisons.
            when {
                module.type.isScroll -> marqueeList.add(module)
                module.type == AnimationType.GYRO -> gyroList.add(module)
                module.type == AnimationType.VISUALIZER -> visualizerList.add(module)
                else -> {
                    // Only regular animations can be looked up by their position
                    modulesByIndex[i] = module
                    regularList.add(module)
                }
            }
        }

        scrollModules = marqueeList.toTypedArray()
        gyroModules = gyroList.toTypedArray()
        visualizerModules = visualizerList.toTypedArray()
        regularModules = regularList.toTypedArray()
    }

    fun apply(transform: ViewTransform?, view: View?) {
        scrollModules.forEach { it.applyAnimation(transform, view) }
        gyroModules.forEach { it.applyAnimation(transform, view) }
        visualizerModules.forEach { it.applyAnimation(transform, view) }
        regularModules.forEach { it.applyAnimation(transform, view) }
    }

    fun addUsedFlags(updateFlags: ContentFlags, featureFlags: FeatureFlags) {
        // Scroll, gyro and visualizer groups each add their flags once however many modules they
        // hold, while regular modules report their own requirements one by one below.
        if (scrollModules.isNotEmpty()) {
            updateFlags.addFlags(ContentFlags.FLAG_OFFSET)
        }

        if (gyroModules.isNotEmpty()) {
            updateFlags.addFlags(ContentFlags.FLAG_GYRO)
            featureFlags.addFeature(32)
        }

        if (visualizerModules.isNotEmpty()) {
            updateFlags.addFlags(ContentFlags.FLAG_VISUALIZER)
            featureFlags.addFeature(262144)
        }

        regularModules.forEach {
            it.addRequirements(updateFlags, featureFlags)
        }
    }

    fun isTimeBased(): Boolean {
        // Stops at the first running module found.
        return scrollModules.any { it.isRunning } ||
                gyroModules.any { it.isRunning } ||
                visualizerModules.any { it.isRunning } ||
                regularModules.any { it.isRunning }
    }

    /**
     * Only regular modules are asked; a shader needs the device checked.
     */
    fun requiresValidation(): Boolean {
        return regularModules.any { it.hasShader() }
    }

    fun trigger(index: Int) {
        // Positions of non-regular modules, or positions outside the array, are ignored without
        // error.
        modulesByIndex[index]?.let { module ->
            module.onTouch()
        }
    }

    fun usesFlags(flags: ContentFlags?): Boolean {
        // Every module is checked, no short-circuit
        needsUpdate = regularModules.fold(false) { acc, module -> acc or module.updateState(flags) }
        return needsUpdate
    }
}
