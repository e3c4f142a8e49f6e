/*
 * Declares the editing contract over a loaded preset, grouped into preset, module, property,
 * global, animation and touch event, and layout and rendering calls. Modules are addressed by
 * string id, properties by module id plus key, and animations and touch events by module id plus a
 * list index. Most calls wrap their outcome in EditorResult, while getSnapshot, getModuleTree,
 * getPresetInfo and getModuleBounds return plain values.
 */
package org.lansaza.lib.editorsdk

import app.editor.model.AnimationDescriptor
import app.editor.model.EditorResult
import app.editor.model.EditorSignals
import app.editor.model.GlobalDescriptor
import app.editor.model.LayoutModuleDescriptor
import app.editor.model.ModuleDescriptor
import app.editor.model.PropertyDescriptor
import app.editor.model.PropertyMode
import app.editor.model.RenderSize
import app.editor.model.ResourceDescriptor
import app.editor.model.TouchEventDescriptor
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.editorsdk.model.EditorModuleType
import org.lansaza.lib.editorsdk.services.CatalogService
import org.lansaza.lib.editorsdk.services.FontService
import org.lansaza.lib.editorsdk.services.IconService
import org.lansaza.lib.editorsdk.services.ImageService
import org.lansaza.lib.editorsdk.services.PackService

/**
 * Edits the loaded preset: its module tree, properties, globals, animations, touch events and
 * renders. Failures come back as EditorResult.Error. EditorSdkImpl is the implementation.
 */
interface Editor {
    /**
     * The font and icon services declare suspend functions, so their calls must run inside a
     * coroutine.
     */
    val formulaService: CatalogService
    val moduleCatalogService: PackService
    val imageService: ImageService
    val fontService: FontService
    val iconService: IconService

    /**
     * Returns EditorSignals directly rather than in an EditorResult.
     */
    fun getSnapshot(): EditorSignals

    // --- Preset ---
    fun getModuleTree(): ModuleDescriptor?
    fun getPresetInfo(): PresetInfo?
    fun getValidationRequirements(): EditorResult<String>
    fun reloadPreset(): EditorResult<Unit>
    fun loadPreset(json: String?, uri: String?): EditorResult<Unit>
    fun exportPreset(): EditorResult<String>
    fun listFiles(category: String?): EditorResult<List<ResourceDescriptor>>

    // --- Modules ---
    fun listModuleTypes(category: String?): EditorResult<List<EditorModuleType>>
    /**
     * parentId and properties are nullable. The result describes the module that was added.
     */
    fun addModule(
        parentId: String?,
        type: EditorModuleType,
        index: Int,
        properties: Map<String, Any>?,
    ): EditorResult<ModuleDescriptor>
    fun removeModule(moduleId: String): EditorResult<Unit>
    /**
     * The result describes the new copy.
     */
    fun duplicateModule(moduleId: String): EditorResult<ModuleDescriptor>
    /**
     * Takes the same parentId and index pair as addModule.
     */
    fun moveModule(sourceId: String, parentId: String?, index: Int): EditorResult<Unit>

    // --- Properties ---
    fun getProperty(moduleId: String, key: String): EditorResult<PropertyDescriptor>
    fun getProperties(moduleId: String): EditorResult<List<PropertyDescriptor>>
    /**
     * A property takes a plain value here, a formula string through setFormula, or a global key
     * through bindGlobal. getPropertyValue reports its current mode.
     */
    fun setValue(moduleId: String, key: String, value: Any): EditorResult<Unit>
    fun getPropertyValue(moduleId: String, key: String): EditorResult<PropertyMode>
    fun setFormula(moduleId: String, key: String, formula: String): EditorResult<Unit>
    fun unbindProperty(moduleId: String, key: String): EditorResult<Unit>

    // --- Globals ---
    fun getGlobals(): EditorResult<List<GlobalDescriptor>>
    fun bindGlobal(moduleId: String, key: String, globalKey: String): EditorResult<Unit>
    /**
     * Globals are keyed by string, and their type and values are passed as strings.
     */
    fun addGlobal(key: String, type: String, defaultValue: String): EditorResult<Unit>
    fun removeGlobal(key: String): EditorResult<Unit>
    fun setGlobal(key: String, value: String): EditorResult<Unit>

    // --- Animations and touch events ---
    fun getAnimations(moduleId: String): EditorResult<List<AnimationDescriptor>>
    fun addAnimation(moduleId: String, animation: AnimationDescriptor): EditorResult<Unit>
    /**
     * The index is a position in the list that getAnimations returns for the same module.
     */
    fun removeAnimation(moduleId: String, index: Int): EditorResult<Unit>
    fun getEvents(moduleId: String): EditorResult<List<TouchEventDescriptor>>
    fun addEvent(moduleId: String, event: TouchEventDescriptor): EditorResult<Unit>
    /**
     * The index is a position in the list that getEvents returns for the same module.
     */
    fun removeEvent(moduleId: String, index: Int): EditorResult<Unit>

    // --- Layout and rendering ---
    fun getLayout(): EditorResult<LayoutModuleDescriptor>
    /**
     * Maps each key to a list of ints, with no EditorResult wrapper.
     */
    fun getModuleBounds(): Map<String, List<Int>>
    fun renderPng(): EditorResult<ByteArray>
    /**
     * Unlike renderPng, the JPEG render takes a quality argument.
     */
    fun renderJpeg(quality: Int): EditorResult<ByteArray>
    /**
     * Returns the size as a RenderSize.
     */
    fun setRenderSize(width: Int, height: Int): EditorResult<RenderSize>
    fun getRenderSize(): EditorResult<RenderSize>

    /** Edits between beginTransaction and endTransaction request one redraw at the end. */
    fun beginTransaction()
    fun endTransaction()
}
