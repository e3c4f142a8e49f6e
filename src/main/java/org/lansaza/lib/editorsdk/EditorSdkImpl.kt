/*
 * Exposes the loaded preset of a PresetManager through the Editor interface, so callers can read
 * and edit its module tree, module properties, formula and global bindings, globals, animations
 * and touch events, and render it to images. Edits find modules by id through presetManager,
 * change them, then call requestRedraw. requestRedraw either submits a
 * PresetManagerUpdateRequest(ContentFlags.ALL) at once or, while a beginTransaction/endTransaction
 * block is open, saves one request for the outermost endTransaction. Loading and saving are queued
 * as presetManager requests. The render size lives in renderWidth/renderHeight and is pushed into
 * the root's render state before each layout, falling back to the preset's own size when unset.
 * Most failures come back as EditorResult.Error values carrying an ErrorCode.
 */
package org.lansaza.lib.editorsdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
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
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerLoadRequest
import app.presetmanager.request.PresetManagerSaveRequest
import app.presetmanager.request.PresetManagerUpdateRequest
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.InputStream
import java.lang.ref.SoftReference
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.KContext
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.editorsdk.model.EditorModuleType
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.editorsdk.services.CatalogService
import org.lansaza.lib.editorsdk.services.Downloader
import org.lansaza.lib.editorsdk.services.IconService as EditorIconService
import org.lansaza.lib.editorsdk.services.FileBitmapRepository
import org.lansaza.lib.editorsdk.services.FontImportService
import org.lansaza.lib.editorsdk.services.FontService
import org.lansaza.lib.editorsdk.services.FormulaService
import org.lansaza.lib.editorsdk.services.IconPackAggregator
import org.lansaza.lib.editorsdk.services.ImageService
import org.lansaza.lib.editorsdk.services.ModuleCatalogService
import org.lansaza.lib.editorsdk.services.PackService
import org.lansaza.lib.fontpicker.data.FontDataSource
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.GlobalsLayerModule
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.PresetSerializer
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RenderModuleHelper
import org.lansaza.lib.render.RenderModuleInflater
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.SettingContext
import org.lansaza.storage.ResourceStorage
import kotlin.text.Charsets

/**
 * fontRepository and iconSources pick which font and icon services the lazy properties build: when
 * either is null, the matching service answers every call with an error. contentProvider is only
 * handed on to FontImportService.
 */
class EditorSdkImpl(
    private val presetManager: PresetManager,
    private val fontRepository: FontDataSource? = null,
    private val iconSources: List<IconPack>? = null,
    private val contentProvider: Downloader? = null,
) : Editor {

    /**
     * Holds the last render bitmap so that obtainBitmap can reuse it for the next render of the
     * same size. Because it is a soft reference, the garbage collector may clear it, and
     * obtainBitmap then just allocates a new one.
     */
    private var cachedBitmap: SoftReference<Bitmap>? = null
    /**
     * Number of beginTransaction calls not yet matched by endTransaction. While it is above zero,
     * requestRedraw only sets updatePending.
     */
    private var transactionDepth = 0
    /**
     * Set by requestRedraw inside a transaction. Only the endTransaction that brings the depth
     * back to zero reads it, clears it and submits the single deferred update.
     */
    private var updatePending = false

    /**
     * A value of zero or less means "not set". Readers then fall back to the preset's render
     * state, or to 720x360 in loadPreset. setRenderSize writes both fields.
     */
    @Volatile
    private var renderWidth = 0

    @Volatile
    private var renderHeight = 0

    /**
     * Each service is built on first access by a companion factory that reads this instance's
     * constructor arguments, and the same object is returned for the rest of this instance's life.
     */
    override val formulaService: CatalogService by lazy { createFormulaService(this) }
    override val moduleCatalogService: PackService by lazy { createModuleCatalogService(this) }
    override val imageService: ImageService by lazy { createImageService(this) }
    override val fontService: FontService by lazy { createFontService(this) }
    override val iconService: EditorIconService by lazy { createIconService(this) }

    // --- Snapshot ---

    override fun getSnapshot(): EditorSignals = EditorSignals(
        lastDrawSeq = presetManager.updateCount,
        presetIdentity = presetManager.presetId,
    )

    // --- Preset ---

    override fun getModuleTree(): ModuleDescriptor? =
        getRootModule()?.let { toModuleTree(it) }

    /**
     * Null both when no preset is loaded and when the preset has no info.
     */
    override fun getPresetInfo(): PresetInfo? =
        presetManager.preset?.getPresetInfo()

    /**
     * Serializes the root module's validation requirements to a JSON string. Any exception thrown
     * while computing or serializing them becomes INTERNAL_ERROR with the exception message, so
     * callers never see it thrown.
     */
    override fun getValidationRequirements(): EditorResult<String> {
        val preset = presetManager.preset
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        return try {
            EditorResult.Success(preset.getRootModule().getValidationRequirements().toJson())
        } catch (e: Exception) {
            error(ErrorCode.INTERNAL_ERROR, "Failed to compute validation requirements: ${e.message}")
        }
    }

    /**
     * Queues a PresetManagerSaveRequest for the current variant with storeBackup = false. Success
     * only means the request was submitted; this method does not wait for it to finish. It fails
     * only when no root module or variant is available.
     */
    override fun reloadPreset(): EditorResult<Unit> {
        val config = getRootModule()?.getRenderState()?.getVariant()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        presetManager.submitRequest(PresetManagerSaveRequest(config, storeBackup = false))
        return EditorResult.Success(Unit)
    }

    override fun loadPreset(json: String?, uri: String?): EditorResult<Unit> {
        val ioMode = when {
            !json.isNullOrBlank() -> PresetManagerIOMode.JsonDataMode(json)
            !uri.isNullOrBlank() -> {
                // openInputStream may either throw or return null. An exception becomes
                // INTERNAL_ERROR, while a null stream becomes INVALID_PROPERTY_VALUE, so the two
                // cases give different codes for the same message prefix.
                val stream: InputStream = try {
                    presetManager.getContext().contentResolver.openInputStream(Uri.parse(uri))
                } catch (e: Exception) {
                    return error(ErrorCode.INTERNAL_ERROR, "Cannot open uri: ${e.message}")
                } ?: return error(ErrorCode.INVALID_PROPERTY_VALUE, "Cannot open uri: $uri")
                PresetManagerIOMode.JsonStreamMode(stream)
            }
            else -> return error(ErrorCode.INVALID_ARGUMENT, "Provide either json or uri")
        }
        // Use the current preset's space id, or a default one when nothing is loaded
        val currentConfig = getRootModule()?.getRenderState()?.getVariant()
            ?: PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 9999)
        // The size is read into locals now, so the load step uses the size that was current when
        // loadPreset was called. With nothing set, the load uses 720 by 360.
        val w = if (renderWidth > 0) renderWidth else 720
        val h = if (renderHeight > 0) renderHeight else 360
        // The load runs through the preset manager's request queue. The Success returned below
        // only means the request was queued, not that the preset has been replaced.
        presetManager.submitRequest(
            PresetManagerLoadRequest(
                currentConfig,
                ioMode,
                { step -> configurePresetLoad(w, h, step) },
            ),
        )
        return EditorResult.Success(Unit)
    }

    /**
     * Needs a root module, a preset and its info; any of them missing gives NO_PRESET_LOADED. The
     * preset is written into memory with internal ids removed and indentation on, then decoded as
     * UTF-8.
     */
    override fun exportPreset(): EditorResult<String> {
        val rootModule = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val preset = presetManager.preset
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val presetInfo = preset.getPresetInfo()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        return try {
            val output = java.io.ByteArrayOutputStream()
            val serializer = PresetSerializer.Builder(rootModule, presetInfo, output)
                .withRemoveInternalId(true)
                .withIndent(true)
                .build()
            serializer.write()
            EditorResult.Success(output.toString(Charsets.UTF_8.name()))
        } catch (e: Exception) {
            EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Export failed: ${e.message}")
        }
    }

    /**
     * A null category lists the four standard sub-folders. Folders that do not exist are skipped,
     * and each remaining folder is walked recursively, so files in nested folders are included.
     */
    override fun listFiles(category: String?): EditorResult<List<ResourceDescriptor>> {
        val preset = presetManager.preset
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val config = preset.getRootModule()?.getRenderState()?.getVariant()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val storage = ResourceStorage.create(config)
        val subFolders = if (category != null) {
            listOf(category)
        } else {
            listOf("fonts", "bitmaps", "icons", "flows")
        }
        // Resolving with a null sub-folder gives the storage root. Every reported path is relative
        // to this root and so starts with the sub-folder name.
        val rootFile = storage.resolveFile(presetManager.getContext(), null)
        val allFiles = subFolders.map { sub ->
            storage.resolveFile(presetManager.getContext(), sub)
        }.filter { it.exists() }.flatMap { dir ->
            dir.walkTopDown().filter { it.isFile }.toList()
        }
        // Example: a file at <root>/fonts/a/b.ttf gives path "fonts/a/b.ttf", folder "fonts/a" and
        // a kfile uri whose authority ends in the variant's folderName. A file directly under the
        // root would get folder "" because substringBeforeLast has "" as its fallback.
        val resources = allFiles.map { file ->
            val relativePath = file.relativeTo(rootFile).path
            val name = relativePath.substringAfterLast('/')
            val uri = android.net.Uri.Builder()
                .scheme("kfile")
                .authority("org.lansaza.space.${config.folderName}")
                .encodedPath(relativePath)
                .build()
                .toString()
            ResourceDescriptor(
                path = relativePath,
                uri = uri,
                folder = relativePath.substringBeforeLast('/', ""),
                sizeBytes = file.length(),
            )
        }
        return EditorResult.Success(resources)
    }

    // --- Module CRUD ---

    override fun listModuleTypes(category: String?): EditorResult<List<EditorModuleType>> =
        EditorResult.Success(EditorModuleType.entries.toList())

    /**
     * A null parentId inserts into the root layer. Otherwise the parent must exist
     * (MODULE_NOT_FOUND) and be a LayerModule (PARENT_NOT_A_LAYER). The new module is inflated
     * from type.className, and a null result becomes INVALID_MODULE_TYPE.
     */
    override fun addModule(
        parentId: String?,
        type: EditorModuleType,
        index: Int,
        properties: Map<String, Any>?,
    ): EditorResult<ModuleDescriptor> {
        val rootLayer = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val parentLayer = if (parentId == null) {
            rootLayer
        } else {
            val parent = findModule(parentId)
                ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
            if (parent !is LayerModule) {
                return error(ErrorCode.PARENT_NOT_A_LAYER, ErrorCode.PARENT_NOT_A_LAYER.name)
            }
            parent
        }

        val newModule = RenderModuleInflater(parentLayer)
            .withParent(parentLayer)
            .withClassName(type.className)
            .inflate()
            ?: return error(ErrorCode.INVALID_MODULE_TYPE, "Failed to create ${type.className}")

        // The module is placed in its parent first, and initial properties are written afterwards.
        // Each one goes through module.setValue as given, without the spec lookup and isValid
        // check that the public setValue performs.
        parentLayer.insertModuleAt(newModule, index)

        // Set initial property values if provided
        properties?.forEach { (key, value) ->
            newModule.setValue(key, value)
        }

        // The returned descriptor is built after the redraw request. Inside a transaction, that
        // redraw is still pending when the caller receives the descriptor.
        requestRedraw()
        return EditorResult.Success(toModuleTree(newModule))
    }

    /**
     * A module whose parent is not a LayerModule, including one with no parent at all, cannot be
     * removed and yields INTERNAL_ERROR.
     */
    override fun removeModule(moduleId: String): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val parentLayer = module.getParent() as? LayerModule
            ?: return error(ErrorCode.INTERNAL_ERROR, "Module has no parent")
        parentLayer.removeModule(module)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * Duplicates by serializing the module's settings to JSON and rebuilding them through the
     * parent's addModulesFromSettings. The copy is therefore placed at the end of the parent, not
     * next to the original.
     */
    override fun duplicateModule(moduleId: String): EditorResult<ModuleDescriptor> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val parentLayer = module.getParent() as? LayerModule
            ?: return error(ErrorCode.INTERNAL_ERROR, "Module has no parent")

        try {
            val module = RenderModuleHelper.getSettingsJson(module)
            val arr = JsonArray()
            arr.add(module)

            // The child count before and after the add is how success is detected. If the count
            // did not grow, control falls through to the generic "Failed to duplicate module"
            // error below.
            val childCount = parentLayer.getModuleCount()
            parentLayer.addModulesFromSettings(arr)
            if (parentLayer.getModuleCount() > childCount) {
                // The newest child is taken to be the copy, which relies on addModulesFromSettings
                // appending. Example: with three children, success leaves four, and index 3 is
                // returned.
                val duplicate = parentLayer.getModules()[parentLayer.getModuleCount() - 1]
                requestRedraw()
                return EditorResult.Success(toModuleTree(duplicate))
            }
        } catch (e: Exception) {
            return error(ErrorCode.INTERNAL_ERROR, "Duplicate failed: ${e.message}")
        }

        return error(ErrorCode.INTERNAL_ERROR, "Failed to duplicate module")
    }

    /**
     * A null parentId targets the root layer. The target must be a LayerModule, and the move is
     * rejected if the target lies inside the source.
     */
    override fun moveModule(
        sourceId: String,
        parentId: String?,
        index: Int,
    ): EditorResult<Unit> {
        val rootLayer = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val source = findModule(sourceId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val sourceParent = source.getParent() as? LayerModule
            ?: return error(ErrorCode.INTERNAL_ERROR, "Module has no parent")
        val targetParent = if (parentId == null) {
            rootLayer
        } else {
            val parent = findModule(parentId)
                ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
            if (parent !is LayerModule) {
                return error(ErrorCode.PARENT_NOT_A_LAYER, ErrorCode.PARENT_NOT_A_LAYER.name)
            }
            parent
        }

        // A layer cannot be moved into itself or into one of its own descendants.
        var ancestor: RenderModule? = targetParent
        while (ancestor != null) {
            if (ancestor === source) {
                return error(ErrorCode.INVALID_ARGUMENT, "Cannot move a layer into itself or its children")
            }
            ancestor = ancestor.getParent() as? RenderModule
        }

        // Within the same parent the move is a reorder. A negative index means the last slot: with
        // three children, index -1 becomes 2. No call is made when the module is already at the
        // requested position.
        if (sourceParent === targetParent) {
            val currentIndex = sourceParent.getModuleIndex(source)
            val targetIndex = if (index < 0) sourceParent.getModuleCount() - 1 else index
            if (currentIndex != targetIndex) {
                sourceParent.moveModule(currentIndex, targetIndex)
            }
        } else {
            // Across parents the module is removed first and then inserted. The index is passed to
            // insertModuleAt unchanged, including negative values.
            sourceParent.removeModule(source)
            targetParent.insertModuleAt(source, index)
        }
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    // --- Properties ---

    override fun getProperty(moduleId: String, key: String): EditorResult<PropertyDescriptor> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val spec = module.getSpec()
        // This check comes first because toPropertyInfo asserts the same lookup is non-null with
        // !! and would throw for an unknown key.
        if (spec.getProperty(module, key) == null) {
            return error(ErrorCode.INVALID_PROPERTY_KEY, "Unknown property: $key")
        }
        return EditorResult.Success(toPropertyInfo(module, key))
    }

    /**
     * Properties are listed in spec section order and include only settings readable in the
     * current SettingContext. Internal setting types are skipped, which is the same filter
     * toModuleLayout uses.
     */
    override fun getProperties(moduleId: String): EditorResult<List<PropertyDescriptor>> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val spec = module.getSpec()
        val context = SettingContext(module)
        val sections = spec.getSections(module)
        val results = mutableListOf<PropertyDescriptor>()
        for (section in sections) {
            for (setting in section.getReadableSettings(module, context)) {
                if (!setting.type.isInternal) {
                    results.add(toPropertyInfo(module, setting.key))
                }
            }
        }
        return EditorResult.Success(results)
    }

    /**
     * The value is checked with the setting's isValid before it is written. Formula and global
     * toggles are left as they are, so a property that is already bound keeps its binding.
     */
    override fun setValue(moduleId: String, key: String, value: Any): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val spec = module.getSpec()
        val setting = spec.getProperty(module, key)
            ?: return error(ErrorCode.INVALID_PROPERTY_KEY, "Unknown property: $key")
        if (!setting.isValid(SettingContext(module), value)) {
            return error(ErrorCode.INVALID_PROPERTY_VALUE, "Invalid value for $key: $value")
        }
        module.setValue(key, value)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * Returns only the binding mode from resolveBinding (Static, Formula or Global), not the
     * stored value.
     */
    override fun getPropertyValue(moduleId: String, key: String): EditorResult<PropertyMode> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val spec = module.getSpec()
        if (spec.getProperty(module, key) == null) {
            return error(ErrorCode.INVALID_PROPERTY_KEY, ErrorCode.INVALID_PROPERTY_KEY.name)
        }
        return EditorResult.Success(resolveBinding(module, key))
    }

    // --- Formulas ---

    override fun setFormula(moduleId: String, key: String, formula: String): EditorResult<Unit> {
        // The property must exist and allow formulas before any toggle is touched, so a rejected
        // call leaves the module unchanged.
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val spec = module.getSpec()
        val setting = spec.getProperty(module, key)
            ?: return error(ErrorCode.INVALID_PROPERTY_KEY, ErrorCode.INVALID_PROPERTY_KEY.name)
        if (!setting.canBeFormula) {
            return error(ErrorCode.INVALID_PROPERTY_VALUE, "Property $key does not support formulas")
        }
        // Turning off the global toggle before turning on the formula toggle means the property
        // never has both bindings on when this method returns.
        if (module.isToggleEnabled(key, RenderModule.TOGGLE_GLOBAL)) {
            module.setToggle(key, RenderModule.TOGGLE_GLOBAL, false)
        }
        module.setToggle(key, RenderModule.TOGGLE_FORMULA, true)
        module.setFormula(key, formula)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * The key is not looked up in the spec. Both binding toggles are cleared, but the formula text
     * and any internal_globals entry remain stored. A redraw is requested even if neither toggle
     * was on.
     */
    override fun unbindProperty(moduleId: String, key: String): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        if (module.isToggleEnabled(key, RenderModule.TOGGLE_FORMULA)) {
            module.setToggle(key, RenderModule.TOGGLE_FORMULA, false)
        }
        if (module.isToggleEnabled(key, RenderModule.TOGGLE_GLOBAL)) {
            module.setToggle(key, RenderModule.TOGGLE_GLOBAL, false)
        }
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    // --- Globals ---

    override fun getGlobals(): EditorResult<List<GlobalDescriptor>> {
        // A preset without globals gives an empty list. Each value is the stored value's toString,
        // or null when no value is set.
        val globals = getGlobalsModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val vars = globals.getGlobalVars() ?: emptyArray()
        return EditorResult.Success(vars.map { gv ->
            GlobalDescriptor(
                key = gv.getKey(),
                type = gv.getType().name,
                value = globals.getValue(gv.getKey())?.toString(),
                title = gv.getTitle(),
            )
        })
    }

    /**
     * The property must exist and allow globals. The formula toggle is cleared first, then the
     * global toggle is set, and the global's name is recorded in the module's internal_globals
     * object under the property key.
     */
    override fun bindGlobal(moduleId: String, key: String, globalKey: String): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val spec = module.getSpec()
        val setting = spec.getProperty(module, key)
            ?: return error(ErrorCode.INVALID_PROPERTY_KEY, ErrorCode.INVALID_PROPERTY_KEY.name)
        if (!setting.canBeGlobal) {
            return error(ErrorCode.INVALID_PROPERTY_VALUE, "Property $key does not support globals")
        }
        if (module.isToggleEnabled(key, RenderModule.TOGGLE_FORMULA)) {
            module.setToggle(key, RenderModule.TOGGLE_FORMULA, false)
        }
        module.setToggle(key, RenderModule.TOGGLE_GLOBAL, true)
        // The existing internal_globals object is changed in place and then written back.
        // addProperty replaces an earlier entry for the same key, so re-binding swaps the global.
        // globalKey is not checked against the defined globals.
        val internalGlobals = module.getJsonObject("internal_globals") ?: JsonObject()
        internalGlobals.addProperty(key, globalKey)
        module.setValue("internal_globals", internalGlobals)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * Rejects a duplicate key with GLOBAL_ALREADY_EXISTS before parsing the type. The new global's
     * title is the key itself, and defaultValue is stored as the given string.
     */
    override fun addGlobal(key: String, type: String, defaultValue: String): EditorResult<Unit> {
        val globals = getGlobalsModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        if (globals.hasGlobal(key)) {
            return error(ErrorCode.GLOBAL_ALREADY_EXISTS, "Global '$key' already exists")
        }
        // valueOf needs the exact enum constant name, case included. Any other string throws, and
        // that becomes INVALID_PROPERTY_VALUE.
        val globalType = try {
            GlobalType.valueOf(type)
        } catch (_: Exception) {
            return error(ErrorCode.INVALID_PROPERTY_VALUE, "Unknown global type: $type")
        }
        val builder = GlobalVar.Builder(key)
        builder.setTitle(key)
        builder.setType(globalType)
        builder.setValue(defaultValue)
        globals.addGlobal(builder.build())
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * Only the global definition is removed. Properties bound to it through internal_globals are
     * not changed by this method.
     */
    override fun removeGlobal(key: String): EditorResult<Unit> {
        val globals = getGlobalsModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        if (!globals.hasGlobal(key)) {
            return error(ErrorCode.GLOBAL_NOT_FOUND, "Global '$key' not found")
        }
        globals.removeGlobal(key)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * The value is passed to setGlobalValue as a string, without checking it against the global's
     * type here.
     */
    override fun setGlobal(key: String, value: String): EditorResult<Unit> {
        val globals = getGlobalsModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        if (!globals.hasGlobal(key)) {
            return error(ErrorCode.GLOBAL_NOT_FOUND, "Global '$key' not found")
        }
        globals.setGlobalValue(key, value)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    // --- Animations ---

    override fun getAnimations(moduleId: String): EditorResult<List<AnimationDescriptor>> {
        // A module without animations gives an empty list, not an error. A missing "type" key
        // reads as "UNKNOWN", and every other key becomes a property converted by toValue.
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val animations = module.getAnimations() ?: return EditorResult.Success(emptyList())
        return EditorResult.Success(animations.map { element ->
            val obj = element.asJsonObject
            AnimationDescriptor(
                type = obj.get("type")?.asString ?: "UNKNOWN",
                properties = obj.entrySet()
                    .filter { it.key != "type" }
                    .associate { it.key to toValue(it.value) },
            )
        })
    }

    override fun addAnimation(moduleId: String, animation: AnimationDescriptor): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        // The new animation is appended, so it takes the next index that removeAnimation would
        // use. The whole array is written back through setValue.
        val arr = module.getJsonArray("internal_animations") ?: JsonArray()
        val obj = JsonObject()
        // "type" is written before the properties. A "type" entry in animation.properties
        // therefore overrides type. Numbers and booleans keep their JSON type, and anything
        // else is stored as its toString().
        obj.addProperty("type", animation.type)
        for ((key, value) in animation.properties) {
            when (value) {
                is Number -> obj.addProperty(key, value)
                is Boolean -> obj.addProperty(key, value)
                else -> obj.addProperty(key, value.toString())
            }
        }
        arr.add(obj)
        module.setValue("internal_animations", arr)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    /**
     * The index goes straight to module.removeAnimation; this method does not check its range.
     */
    override fun removeAnimation(moduleId: String, index: Int): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        module.removeAnimation(index)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    // --- Touch Events ---

    override fun getEvents(moduleId: String): EditorResult<List<TouchEventDescriptor>> {
        // Missing fields get defaults: type "SINGLE", action "" and target null. The keys type,
        // action and target are left out of properties, so they appear only in their own fields.
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val events = module.getJsonArray("internal_events")
            ?: return EditorResult.Success(emptyList())
        return EditorResult.Success(events.map { element ->
            val obj = element.asJsonObject
            TouchEventDescriptor(
                touchType = obj.get("type")?.asString ?: "SINGLE",
                action = obj.get("action")?.asString ?: "",
                target = obj.get("target")?.asString,
                properties = obj.entrySet()
                    .filter { it.key !in listOf("type", "action", "target") }
                    .associate { it.key to toValue(it.value) },
            )
        })
    }

    /**
     * Properties are written after type, action and target, so a property named like one of those
     * replaces it. For example, properties {"action": "open"} overwrite event.action, and
     * getEvents then reports "open" as the action.
     */
    override fun addEvent(moduleId: String, event: TouchEventDescriptor): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        val arr = module.getJsonArray("internal_events") ?: JsonArray()
        val obj = JsonObject()
        obj.addProperty("type", event.touchType)
        obj.addProperty("action", event.action)
        if (event.target != null) {
            obj.addProperty("target", event.target)
        }
        for ((key, value) in event.properties) {
            when (value) {
                is Number -> obj.addProperty(key, value)
                is Boolean -> obj.addProperty(key, value)
                else -> obj.addProperty(key, value.toString())
            }
        }
        arr.add(obj)
        module.setValue("internal_events", arr)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    override fun removeEvent(moduleId: String, index: Int): EditorResult<Unit> {
        val module = findModule(moduleId)
            ?: return error(ErrorCode.MODULE_NOT_FOUND, ErrorCode.MODULE_NOT_FOUND.name)
        // The index is handed to module.removeTouchEvent without a range check here.
        module.removeTouchEvent(index)
        requestRedraw()
        return EditorResult.Success(Unit)
    }

    // --- Layout & Rendering ---

    override fun getLayout(): EditorResult<LayoutModuleDescriptor> {
        // renderView is called first so that every view has been measured and laid out at the
        // current size. The bounds read by toModuleLayout therefore match that size.
        val root = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        return try {
            val rootView = renderView(root)
            if (rootView == null) {
                error(ErrorCode.INTERNAL_ERROR, "Root module has no view")
            } else {
                EditorResult.Success(toModuleLayout(root))
            }
        } catch (e: Exception) {
            EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Layout failed: ${e.message}")
        }
    }

    /**
     * Does not lay anything out itself, so the bounds are those of the last layout. Modules
     * without a view are left out. Each value is left, top, width and height, with left and top
     * relative to the view's parent.
     */
    override fun getModuleBounds(): Map<String, List<Int>> {
        val root = getRootModule() ?: return emptyMap()
        val result = mutableMapOf<String, List<Int>>()
        collectBounds(root, result)
        return result
    }

    /**
     * PNG is lossless, and Android ignores the quality argument for it.
     */
    override fun renderPng(): EditorResult<ByteArray> =
        renderImage(Bitmap.CompressFormat.PNG, 100)

    /**
     * quality is passed unchanged to Bitmap.compress, which expects a value from 0 to 100.
     */
    override fun renderJpeg(quality: Int): EditorResult<ByteArray> =
        renderImage(Bitmap.CompressFormat.JPEG, quality)

    /**
     * The fields are stored before the preset check. A size set while nothing is loaded is
     * therefore kept and used by the next loadPreset, even though this call returns
     * NO_PRESET_LOADED.
     */
    override fun setRenderSize(width: Int, height: Int): EditorResult<RenderSize> {
        renderWidth = width
        renderHeight = height
        val module = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        module.getRenderState().updateSize(width, height)
        module.getView()?.requestLayout()
        return EditorResult.Success(RenderSize(width = renderWidth, height = renderHeight))
    }

    /**
     * The stored size is used only when both fields are positive. Example: width 1080 with height
     * 0 falls back to the preset's width and height together, not 1080 with the preset's height.
     */
    override fun getRenderSize(): EditorResult<RenderSize> {
        if (renderWidth > 0 && renderHeight > 0) {
            return EditorResult.Success(RenderSize(width = renderWidth, height = renderHeight))
        }
        val module = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        val info = module.getRenderState()
        return EditorResult.Success(
            RenderSize(
                width = info.getWidth(),
                height = info.getHeight(),
            ),
        )
    }

    // --- Transactions ---

    override fun beginTransaction() {
        // Each call must be paired with endTransaction. Until the depth returns to zero, redraws
        // from edits are collected into one request.
        transactionDepth++
    }

    /**
     * Only the outermost endTransaction can flush. Any number of requestRedraw calls inside nested
     * transactions become one ContentFlags.ALL request. An unmatched call throws before the depth
     * can go negative.
     */
    override fun endTransaction() {
        if (transactionDepth <= 0) {
            throw IllegalStateException("endTransaction called without matching beginTransaction")
        }
        transactionDepth--
        if (transactionDepth == 0 && updatePending) {
            // The flag is cleared before submitting, so the next transaction starts with nothing
            // pending.
            updatePending = false
            presetManager.submitRequest(PresetManagerUpdateRequest(ContentFlags.ALL))
        }
    }

    // --- Helpers ---

    private fun requestRedraw() {
        // Outside a transaction, each edit submits its own full update request. Inside one, edits
        // only mark that an update is owed.
        if (transactionDepth > 0) {
            updatePending = true
        } else {
            presetManager.submitRequest(PresetManagerUpdateRequest(ContentFlags.ALL))
        }
    }

    /**
     * Lays the root out at the render size, draws its view into a reusable ARGB_8888 bitmap and
     * compresses that. Exceptions during layout, drawing or compression become INTERNAL_ERROR.
     */
    private fun renderImage(format: Bitmap.CompressFormat, quality: Int): EditorResult<ByteArray> {
        val module = getRootModule()
            ?: return error(ErrorCode.NO_PRESET_LOADED, ErrorCode.NO_PRESET_LOADED.name)
        return try {
            val view = renderView(module)
                ?: return error(ErrorCode.INTERNAL_ERROR, "Render size not set or root has no view")
            // After renderView, the view's width and height equal the w and h it was laid out
            // with, so the bitmap matches the render size.
            val bitmap = obtainBitmap(view.width, view.height)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            val out = java.io.ByteArrayOutputStream()
            bitmap.compress(format, quality, out)
            EditorResult.Success(out.toByteArray())
        } catch (e: Exception) {
            EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Render failed: ${e.message}")
        }
    }

    /**
     * Numeric primitives stay Numbers and booleans stay Booleans. Everything else goes through
     * asString, so JSON strings come back as plain Strings.
     */
    private fun toValue(element: JsonElement): Any = when {
        element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asNumber
        element.isJsonPrimitive && element.asJsonPrimitive.isBoolean -> element.asBoolean
        else -> element.asString
    }

    /**
     * Applies the target render size while the preset is being loaded.
     */
    private fun configurePresetLoad(
        w: Int,
        h: Int,
        step: KContext.RenderState.RenderStateBuilder,
    ) {
        // Called by the preset manager during the load, with the width and height captured when
        // loadPreset ran.
        step.updateSize(w, h)
    }

    /**
     * Null whenever no preset is loaded. Almost every public method turns that into
     * NO_PRESET_LOADED.
     */
    private fun getRootModule(): RootLayerModule? = presetManager.preset?.getRootModule()

    /**
     * Render the root module into its calculated view layout.
     * Returns the measured+laid-out view, or null if the size is unknown or the root has no view.
     * Width/height come from renderWidth/renderHeight if set,
     * otherwise falls back to preset dimensions.
     */
    private fun renderView(module: RootLayerModule): android.view.View? {
        // The render state is brought in line with the stored size before the module updates, so
        // the update sees the same size that is used for measuring.
        applyRenderSize()
        val w = if (renderWidth > 0) renderWidth else module.getRenderState().getWidth()
        val h = if (renderHeight > 0) renderHeight else module.getRenderState().getHeight()
        // A missing size gives null, and getLayout and renderImage report that as INTERNAL_ERROR.
        if (w <= 0 || h <= 0) return null

        // After a full update, content requests that have piled up in ContentRequestQueue are
        // drained into a flag set and applied in a second update, so they reach the view before it
        // is measured and drawn.
        module.update(ContentFlags.ALL)
        val requests = ContentFlags()
        ContentRequestQueue.drainItems(presetManager.getContext(), requests)
        if (!requests.isEmpty()) {
            module.update(requests)
        }

        val view = module.getView() ?: return null
        // EXACTLY specs force the root view to w by h whatever size it asks for, and layout places
        // it at the origin.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, w, h)
        return view
    }

    /**
     * Push the current renderWidth/renderHeight into the module info.
     */
    private fun applyRenderSize() {
        // Does nothing unless both dimensions are set, so a half-set size never overwrites the
        // preset's own dimensions.
        if (renderWidth <= 0 || renderHeight <= 0) return
        val root = getRootModule() ?: return
        val info = root.getRenderState() ?: return
        info.updateSize(renderWidth, renderHeight)
    }

    /**
     * The lookup covers the whole loaded preset, not only the root's direct children, and gives
     * null for an unknown id.
     */
    private fun findModule(id: String): RenderModule? = presetManager.getModule(id)

    /**
     * The root module itself serves as the globals module, so globals are unavailable exactly when
     * no preset is loaded.
     */
    private fun getGlobalsModule(): GlobalsLayerModule? = getRootModule()

    /**
     * Reuses the cached bitmap only if it is still alive, not recycled and exactly width by
     * height; it is then cleared to transparent. Example: rendering 720x360 and then 1080x540
     * recycles the first bitmap and caches the new one. The returned bitmap is shared by later
     * renders.
     */
    private fun obtainBitmap(width: Int, height: Int): Bitmap {
        val cached = cachedBitmap?.get()
        if (cached != null && !cached.isRecycled && cached.width == width && cached.height == height) {
            cached.eraseColor(0)
            return cached
        }
        cached?.recycle()
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        cachedBitmap = SoftReference(newBitmap)
        return newBitmap
    }

    /**
     * Builds the tree recursively, depth first, in child order. The type is the runtime class's
     * simple name, and that name is also the title when the module has none.
     */
    private fun toModuleTree(module: RenderModule): ModuleDescriptor {
        val children = if (module is LayerModule) {
            module.getModules().map { toModuleTree(it) }
        } else {
            emptyList()
        }
        return ModuleDescriptor(
            moduleId = module.getId(),
            type = module.javaClass.simpleName,
            title = module.getTitle() ?: module.javaClass.simpleName,
            children = children,
        )
    }

    /**
     * A module without a view gets all-zero bounds. The properties map holds only non-null values,
     * and modes lists only keys bound to a formula or a global; a key missing from modes is
     * Static.
     */
    private fun toModuleLayout(module: RenderModule): LayoutModuleDescriptor {
        val bounds = module.getView()?.let {
            LayoutModuleDescriptor.Bounds(it.left, it.top, it.width, it.height)
        } ?: LayoutModuleDescriptor.Bounds(0, 0, 0, 0)

        val properties = mutableMapOf<String, Any>()
        val boundTo = mutableMapOf<String, PropertyMode>()
        val spec = module.getSpec()
        val context = SettingContext(module)
        for (section in spec.getSections(module)) {
            for (setting in section.getReadableSettings(module, context)) {
                val settingType = setting.type
                if (settingType.isInternal) continue
                val key = setting.key
                // A null reading leaves the key out of properties rather than storing null.
                readValue(module, key, settingType)?.let { properties[key] = it }
                val mode = resolveBinding(module, key)
                if (mode !is PropertyMode.Static) {
                    boundTo[key] = mode
                }
            }
        }

        val children = if (module is LayerModule) {
            module.getModules().map { toModuleLayout(it) }
        } else {
            emptyList()
        }

        return LayoutModuleDescriptor(
            moduleId = module.getId(),
            type = module.javaClass.simpleName,
            bounds = bounds,
            properties = properties,
            modes = boundTo,
            children = children,
        )
    }

    /**
     * The key must already exist in the spec; getProperty and getProperties make sure of that
     * before calling. defaultValue is always null, and options are reported through their
     * toString.
     */
    private fun toPropertyInfo(module: RenderModule, key: String): PropertyDescriptor {
        val spec = module.getSpec()
        val setting = spec.getProperty(module, key)!!
        val binding = resolveBinding(module, key)
        val value = readValue(module, key, setting.type)
        return PropertyDescriptor(
            key = key,
            type = setting.type.name,
            name = setting.getTitle(RenderModuleHelper.getModuleContext(module), SettingContext(module)),
            value = value,
            defaultValue = null,
            mode = binding,
            canBeFormula = setting.canBeFormula,
            canBeGlobal = setting.canBeGlobal,
            options = setting.getOptions(SettingContext(module)).map { it.toString() },
        )
    }

    // Toggle 10 marks a formula binding, toggle 100 a global binding
    private fun resolveBinding(module: RenderModule, key: String): PropertyMode = when {
        // The formula toggle is checked first, so a key with both toggles on reports as Formula.
        module.isToggleEnabled(key, RenderModule.TOGGLE_FORMULA) -> {
            val formula = module.getFormula(key)
            PropertyMode.Formula(formula)
        }
        module.isToggleEnabled(key, RenderModule.TOGGLE_GLOBAL) -> {
            val globalName = module.getGlobalName(key)
            PropertyMode.Global(globalName)
        }
        else -> PropertyMode.Static
    }

    /**
     * SWITCH reads true only for the strings "1" or "true". NUMBER and PROGRESS give an Int when
     * the float is whole (12.0 becomes 12) and the Float otherwise (12.5 stays 12.5). Every other
     * type is returned as its stored string.
     */
    private fun readValue(module: RenderModule, key: String, type: ModuleSettingType): Any? = when (type) {
        ModuleSettingType.SWITCH -> module.getString(key) == "1" || module.getString(key) == "true"
        ModuleSettingType.NUMBER, ModuleSettingType.PROGRESS -> module.getFloat(key).let {
            if (it == it.toInt().toFloat()) {
                it.toInt()
            } else {
                it
            }
        }
        else -> module.getString(key)
    }

    /**
     * Pre-order walk: a layer's own bounds are recorded before its children's. Modules without a
     * view add no entry, but their children are still visited.
     */
    private fun collectBounds(module: RenderModule, result: MutableMap<String, List<Int>>) {
        module.getView()?.let {
            result[module.getId()] = listOf(it.left, it.top, it.width, it.height)
        }
        if (module is LayerModule) {
            for (child in module.getModules()) {
                collectBounds(child, result)
            }
        }
    }

    /**
     * Generic so that one helper fits every EditorResult type returned above.
     */
    private fun <T> error(code: ErrorCode, message: String): EditorResult<T> =
        EditorResult.Error(code, message)

    /**
     * Factories for the lazy service properties. Each receives the owning instance so it can read
     * its preset manager and optional dependencies.
     */
    companion object {
        private fun createFormulaService(sdk: EditorSdkImpl): FormulaService = FormulaService(sdk.presetManager)
        private fun createModuleCatalogService(sdk: EditorSdkImpl): ModuleCatalogService = ModuleCatalogService(sdk.presetManager)
        // The configuration is passed as a lambda, so the image service reads the preset's variant
        // at each call and follows preset changes after it was created.
        private fun createImageService(sdk: EditorSdkImpl): FileBitmapRepository {
            return FileBitmapRepository(sdk.presetManager.getContext()) { sdk.presetManager.currentConfig() }
        }
        // A real font service is built only when a font repository was supplied. It also gets the
        // current configuration as a lambda and the optional content provider.
        private fun createFontService(sdk: EditorSdkImpl): FontService {
            val repo = sdk.fontRepository
            return if (repo != null) {
                FontImportService(
                    sdk.presetManager.getContext(),
                    repo,
                    { sdk.currentPresetConfig() },
                    sdk.contentProvider,
                )
            } else {
                UnavailableFontService()
            }
        }
        // A real icon service needs icon packs; without them every call fails.
        private fun createIconService(sdk: EditorSdkImpl): EditorIconService {
            val sources = sdk.iconSources
            return if (sources != null) IconPackAggregator(sources) else UnavailableIconService()
        }

        // Stands in when no font repository was given. Each call returns INTERNAL_ERROR and does
        // no work.
        private class UnavailableFontService : FontService {
            override suspend fun listFonts(
                query: String?,
                category: String?,
                variant: String?,
                page: Int,
                pageSize: Int,
            ): EditorResult.Error =
                EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Font service not available")

            override suspend fun importFont(
                familyName: String,
                downloadUrl: String,
                variantId: String,
            ): EditorResult.Error =
                EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Font service not available")
        }

        // Stands in when no icon packs were given. Each call returns INTERNAL_ERROR and does no
        // work.
        private class UnavailableIconService : EditorIconService {
            override suspend fun listIconPacks(
                query: String?,
                style: String?,
                page: Int,
                pageSize: Int,
            ): EditorResult.Error =
                EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Icon service not available")

            override suspend fun listIcons(
                packId: String,
                section: String?,
                query: String?,
                page: Int,
                pageSize: Int,
            ): EditorResult.Error =
                EditorResult.Error(ErrorCode.INTERNAL_ERROR, "Icon service not available")
        }

        // Null when no preset, root module, render state or variant is available.
        private fun PresetManager.currentConfig(): PresetSpace? =
            preset?.getRootModule()?.getRenderState()?.getVariant()

        // Lets the font service factory read the same configuration through the instance.
        private fun EditorSdkImpl.currentPresetConfig(): PresetSpace? =
            presetManager.currentConfig()
    }
}
