/*
 * Declares each editor API method once, with its verb and path, a description, typed parameters
 * and a handler that calls into the editor. The dispatcher scans this list in order. It takes the
 * first definition that is not batch-only and whose verb and path pattern both match. Before a
 * handler runs, the dispatcher merges path captures, query values and body fields into one
 * argument map, and each handler reads its arguments from that map by name. A path segment in
 * braces fills the parameter of the same name and replaces any query or body value with that name.
 */
package org.lansaza.lib.mcpcore

import app.editor.model.AnimationDescriptor
import app.editor.model.EditorResult
import app.editor.model.PaginatedResult
import app.editor.model.TouchEventDescriptor
import com.google.gson.JsonParser
import org.lansaza.lib.editorsdk.model.EditorModuleType
import org.lansaza.lib.editorsdk.model.ErrorCode

/**
 * The editor API: every method with its route, parameters and handler. The REST routes, the
 * MCP tools, the batch actions and the OpenAPI document are all built from this list.
 */
object ApiOperations {

    /**
     * The list is built on first access and reused after that. Its order below is the order the
     * dispatcher tries routes in, so a new route whose pattern also fits an existing path must go
     * after that route unless it is meant to win.
     */
    val methods: List<MethodDef> by lazy {
        buildMethods {
            // --- Queries ---
            get("getModuleTree", "/api/preset/tree") {
                description = "Module tree of the loaded preset"
                // A null from the editor is treated as no preset and becomes a NO_PRESET_LOADED
                // error instead of a null result.
                handler { editor, _ -> editor.getModuleTree() ?: noPreset() }
            }
            get("getPresetInfo", "/api/preset/info") {
                description = "Title, author, size and version of the loaded preset"
                handler { editor, _ -> editor.getPresetInfo() ?: noPreset() }
            }
            get("getLayout", "/api/preset/layout") {
                description = "Root layout of the preset"
                handler { editor, _ -> editor.getLayout() }
            }
            get("getValidationRequirements", "/api/preset/validation") {
                description = "What the preset still needs before it can be saved"
                handler { editor, _ -> editor.getValidationRequirements() }
            }
            get("exportJson", "/api/preset/export") {
                description = "The preset as JSON"
                handler { editor, _ -> editor.exportPreset() }
            }
            get("renderPreview", "/api/preset/render") {
                description = "Preview image of the preset (image/jpeg)"
                param("quality", ParamType.STRING, default = "low", description = "low or high")
                // The quality name is turned into a JPEG quality number before rendering. The
                // dispatcher sends any ByteArray result as image/jpeg and logs only its size.
                handler { editor, args ->
                    val quality = RenderQuality.fromPreset(args.getString("quality"))
                    editor.renderJpeg(quality.jpegQuality)
                }
            }
            // Both json and uri are optional and both are passed on, so the editor's loadPreset
            // decides what happens when both or neither are given. A successful call fires the
            // dispatcher's change callback, as it does for any non-GET call.
            post("loadPreset", "/api/preset/load") {
                description = "Load a preset from its JSON or from a file URI"
                param("json", ParamType.STRING, description = "Preset JSON")
                param("uri", ParamType.STRING, description = "URI of a preset file")
                handler { editor, args -> editor.loadPreset(args.getString("json"), args.getString("uri")) }
            }
            get("getAvailableModuleTypes", "/api/preset/module-types") {
                description = "Module types that can be added"
                param("category", ParamType.STRING, description = "Only types of this category")
                handler { editor, args -> editor.listModuleTypes(args.getString("category")) }
            }
            get("listResources", "/api/preset/resources") {
                description = "Files the preset holds"
                param("category", ParamType.STRING, description = "Only files of this category")
                handler { editor, args -> editor.listFiles(args.getString("category")) }
            }
            get("listImages", "/api/preset/images") {
                description = "Images the preset holds"
                handler { editor, _ -> editor.imageService.listImages() }
            }
            get("getProperties", "/api/preset/modules/{id}/properties") {
                description = "Get properties"
                param("id", ParamType.STRING, required = true, description = "Module id")
                // Over REST the {id} path segment always supplies id, so the !! holds there. A
                // call whose arguments lack id would throw at the !!.
                handler { editor, args -> editor.getProperties(args.getString("id")!!) }
            }
            get("getModuleSpecs", "/api/specs/{moduleId}") {
                description = "Property specs for module"
                param("moduleId", ParamType.STRING, required = true, description = "Module id")
                handler { editor, args -> editor.moduleCatalogService.listPropertySpecs(args.getString("moduleId")!!) }
            }
            get("getFormulaCatalog", "/api/formulas") {
                description = "Formula catalog"
                handler { editor, _ -> editor.formulaService.getFormulaCatalog() }
            }
            get("getFormula", "/api/formulas/{name}") {
                description = "Formula details"
                param("name", ParamType.STRING, required = true, description = "Function name")
                handler { editor, args -> editor.formulaService.getFormula(args.getString("name")!!) }
            }
            get("getGlobals", "/api/preset/globals") {
                description = "List globals"
                handler { editor, _ -> editor.getGlobals() }
            }
            get("getAnimations", "/api/preset/modules/{id}/animations") {
                description = "Animations of a module"
                param("id", ParamType.STRING, required = true, description = "Module id")
                handler { editor, args -> editor.getAnimations(args.getString("id")!!) }
            }
            get("getTouchEvents", "/api/preset/modules/{id}/touch") {
                description = "Touch events of a module"
                param("id", ParamType.STRING, required = true, description = "Module id")
                handler { editor, args -> editor.getEvents(args.getString("id")!!) }
            }
            get("listFonts", "/api/fonts") {
                description = "Fonts that can be set as a text font"
                param("query", ParamType.STRING, description = "Only families whose name starts with this")
                param("category", ParamType.STRING, description = "Only fonts of this category")
                param("source", ParamType.STRING, description = "Only fonts from this source, e.g. SYSTEM or PRESET")
                param("offset", ParamType.INT, default = "0", description = "Index of the first font returned")
                param("limit", ParamType.INT, default = "50", description = "Most fonts returned")
                // offset and limit reach the argument map as strings from the query. When they are
                // absent, the handler falls back to 0 and to PaginatedResult.DEFAULT_LIMIT. That
                // fallback is separate from the "50" written in the declaration above.
                handler { editor, args ->
                    editor.fontService.listFonts(args.getString("query"), args.getString("category"), args.getString("source"),
                        args.getInt("offset", 0), args.getInt("limit", PaginatedResult.DEFAULT_LIMIT))
                }
            }
            get("listIconPacks", "/api/icon-packs") {
                description = "Icon packs that can be used"
                param("source", ParamType.STRING, description = "Only packs whose source starts with this, e.g. ICONIFY")
                param("query", ParamType.STRING, description = "Only packs whose name contains this")
                param("offset", ParamType.INT, default = "0", description = "Index of the first pack returned")
                param("limit", ParamType.INT, default = "50", description = "Most packs returned")
                handler { editor, args ->
                    editor.iconService.listIconPacks(args.getString("source"), args.getString("query"),
                        args.getInt("offset", 0), args.getInt("limit", PaginatedResult.DEFAULT_LIMIT))
                }
            }
            get("getExamples", "/api/examples") {
                description = "Complete widget-building workflows to learn from"
                // The dispatcher answers GET /api/examples itself before any module lookup, so
                // this handler is not reached through that REST path. It still counts for
                // everything else built from this list.
                handler { _, _ -> ClockTemplates.INSTANCE.getTemplates() }
            }
            get("getOpenApi", "/api/openapi.json") {
                description = "OpenAPI specification of the API"
                // The same holds for /api/openapi.json. The JSON text is parsed into a tree so the
                // result serializes as a nested object rather than one quoted string. It is built
                // with ApiContext.default(), not the caller's context.
                handler { _, _ -> JsonParser.parseString(AgentPromptBuilder.buildOpenApiJson("", ApiContext.default())) }
            }

            // --- Modules ---
            post("addModule", "/api/preset/modules") {
                description = "Add a module of the given type; returns the new module"
                param("type", ParamType.STRING, required = true, description = "Module type, e.g. TEXT")
                param("parentId", ParamType.STRING, description = "Parent layer; the root when left out")
                param("index", ParamType.INT, default = "-1", description = "Position in the parent; -1 appends")
                param("properties", ParamType.JSON, description = "Property values to set")
                // type is matched against the enum names without regard to case, so "text" picks
                // TEXT. An unknown or missing type returns INVALID_MODULE_TYPE before the editor
                // is touched.
                handler { editor, args ->
                    val type = EditorModuleType.entries.firstOrNull { it.name.equals(args.getString("type"), ignoreCase = true) }
                        ?: return@handler EditorResult.Error(ErrorCode.INVALID_MODULE_TYPE, "Unknown module type: ${args.getString("type")}")
                    editor.addModule(args.getString("parentId"), type, args.getInt("index", -1), args.getMap("properties"))
                }
            }
            // This path has one more segment than POST /api/preset/modules, so the two never
            // compete, whatever the verb.
            delete("removeModule", "/api/preset/modules/{id}") {
                description = "Remove a module"
                param("id", ParamType.STRING, required = true, description = "Module id")
                handler { editor, args -> editor.removeModule(args.getString("id")!!) }
            }
            // The fixed segment after {id} gives duplicate and move one more segment than
            // removeModule, so they cannot match its pattern.
            post("duplicateModule", "/api/preset/modules/{id}/duplicate") {
                description = "Duplicate a module; returns the copy"
                param("id", ParamType.STRING, required = true, description = "Module id")
                handler { editor, args -> editor.duplicateModule(args.getString("id")!!) }
            }
            post("moveModule", "/api/preset/modules/{id}/move") {
                description = "Move a module to another parent or position"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("parentId", ParamType.STRING, description = "New parent layer")
                param("index", ParamType.INT, default = "-1", description = "Position in the parent; -1 appends")
                handler { editor, args ->
                    editor.moveModule(args.getString("id")!!, args.getString("parentId"), args.getInt("index", -1))
                }
            }

            // --- Properties ---
            put("setProperty", "/api/preset/modules/{id}/properties/{key}") {
                // id and key come from the path, while value must come from the query or the body.
                // A query value wins over a body field with the same name. A JSON body number such
                // as 5.0 reaches the editor as "5" because the dispatcher flattens body fields to
                // strings.
                description = "Set a property value"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("key", ParamType.STRING, required = true, description = "Property key")
                param("value", ParamType.STRING, required = true, description = "New value")
                handler { editor, args ->
                    editor.setValue(args.getString("id")!!, args.getString("key")!!, args.getString("value")!!)
                }
            }
            // The trailing formula segment puts this route one segment longer than setProperty, so
            // both can share the PUT verb without colliding.
            put("setPropertyFormula", "/api/preset/modules/{id}/properties/{key}/formula") {
                description = "Bind a property to a formula"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("key", ParamType.STRING, required = true, description = "Property key")
                param("formula", ParamType.STRING, required = true, description = "Formula text")
                handler { editor, args ->
                    editor.setFormula(args.getString("id")!!, args.getString("key")!!, args.getString("formula")!!)
                }
            }
            // Like setPropertyFormula, this route is told apart from setProperty only by its extra
            // trailing segment.
            put("setPropertyGlobal", "/api/preset/modules/{id}/properties/{key}/global") {
                description = "Bind a property to a global"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("key", ParamType.STRING, required = true, description = "Property key")
                param("global", ParamType.STRING, required = true, description = "Global key")
                handler { editor, args ->
                    editor.bindGlobal(args.getString("id")!!, args.getString("key")!!, args.getString("global")!!)
                }
            }
            delete("clearPropertyMode", "/api/preset/modules/{id}/properties/{key}/mode") {
                description = "Remove a formula or global binding from a property"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("key", ParamType.STRING, required = true, description = "Property key")
                handler { editor, args -> editor.unbindProperty(args.getString("id")!!, args.getString("key")!!) }
            }

            // --- Globals ---
            post("addGlobal", "/api/preset/globals") {
                description = "Add a global"
                param("key", ParamType.STRING, required = true, description = "Global key")
                param("type", ParamType.STRING, required = true, description = "Global type, e.g. TEXT or COLOR")
                param("value", ParamType.STRING, default = "", description = "Default value")
                // The declared default and the handler's elvis both give an empty value, so a
                // global added without value starts empty.
                handler { editor, args ->
                    editor.addGlobal(args.getString("key")!!, args.getString("type")!!, args.getString("value") ?: "")
                }
            }
            // setGlobal and removeGlobal share one path and differ only by verb.
            put("setGlobal", "/api/preset/globals/{key}") {
                description = "Set a global value"
                param("key", ParamType.STRING, required = true, description = "Global key")
                param("value", ParamType.STRING, required = true, description = "New value")
                handler { editor, args -> editor.setGlobal(args.getString("key")!!, args.getString("value")!!) }
            }
            delete("removeGlobal", "/api/preset/globals/{key}") {
                description = "Remove a global"
                param("key", ParamType.STRING, required = true, description = "Global key")
                handler { editor, args -> editor.removeGlobal(args.getString("key")!!) }
            }

            // --- Animations and touch events ---
            post("addAnimation", "/api/preset/modules/{id}/animations") {
                description = "Add an animation to a module"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("type", ParamType.STRING, required = true, description = "Animation type")
                param("properties", ParamType.JSON, description = "Animation settings")
                // A missing properties map becomes empty, so the descriptor always gets a non-null
                // map. A JSON object sent in the body reaches the argument map as its JSON text,
                // since the dispatcher turns non-primitive fields into strings.
                handler { editor, args ->
                    editor.addAnimation(
                        args.getString("id")!!,
                        AnimationDescriptor(args.getString("type")!!, args.getMap("properties") ?: emptyMap()),
                    )
                }
            }
            delete("removeAnimation", "/api/preset/modules/{id}/animations/{index}") {
                description = "Remove an animation by position"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("index", ParamType.INT, required = true, description = "Animation position")
                // index is a path segment, so it arrives as text. -1 is the default handed to
                // getInt.
                handler { editor, args -> editor.removeAnimation(args.getString("id")!!, args.getInt("index", -1)) }
            }
            post("addTouchEvent", "/api/preset/modules/{id}/touch") {
                description = "Add a touch event to a module"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("touchType", ParamType.STRING, required = true, description = "Touch type, e.g. SINGLE_TAP")
                param("action", ParamType.STRING, required = true, description = "Action to run")
                param("target", ParamType.STRING, description = "Action target")
                param("properties", ParamType.JSON, description = "Action settings")
                // touchType and action are required. They are passed with a target that may be
                // null and a settings map that defaults to empty.
                handler { editor, args ->
                    editor.addEvent(
                        args.getString("id")!!,
                        TouchEventDescriptor(
                            args.getString("touchType")!!,
                            args.getString("action")!!,
                            args.getString("target"),
                            args.getMap("properties") ?: emptyMap(),
                        ),
                    )
                }
            }
            delete("removeTouchEvent", "/api/preset/modules/{id}/touch/{index}") {
                description = "Remove a touch event by position"
                param("id", ParamType.STRING, required = true, description = "Module id")
                param("index", ParamType.INT, required = true, description = "Touch event position")
                // As with removeAnimation, the position comes from the path as text, with -1 as
                // the default handed to getInt.
                handler { editor, args -> editor.removeEvent(args.getString("id")!!, args.getInt("index", -1)) }
            }

            // --- Formulas ---
            post("validateFormula", "/api/formulas/validate") {
                description = "Check a formula without changing the preset"
                param("formula", ParamType.STRING, required = true, description = "Formula text")
                // This is a POST, so a successful check fires the dispatcher's change callback
                // like any other non-GET call, even though the preset is not changed.
                handler { editor, args -> editor.formulaService.validateFormula(args.getString("formula")!!) }
            }
        }
    }

    /**
     * Used by getModuleTree and getPresetInfo when the editor returns null.
     */
    private fun noPreset(): EditorResult<Nothing> =
        EditorResult.Error(ErrorCode.NO_PRESET_LOADED, "No preset loaded")
}
