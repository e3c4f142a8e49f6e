/*
 * Produces the text and JSON that describe the widget editor's HTTP API to an AI agent: two prompt
 * builders, an OpenAPI 3.1 generator and a fixed guide. Part of the content comes from shared
 * registries. ApiOperations.methods supplies the operations that become OpenAPI paths, and
 * ActionDispatcher supplies the action rows inlined into the system prompt. Spec generation runs
 * buildOpenApiJson → buildPaths → buildOperation → pathParameter, queryParameter or requestBody,
 * and each of these asks jsonType for schema type names. Nothing is cached, so every call rebuilds
 * its output and reflects the registries as they are at that moment.
 */
package org.lansaza.lib.mcpcore

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale

/**
 * A stateless singleton whose public entry points only read from other registries, so callers may
 * invoke them in any order and as often as needed.
 */
object AgentPromptBuilder {

    // ========================================================================
    // Agent prompts: identity, connection, rules, endpoints, batch, errors
    // ========================================================================

    /** System prompt describing the Editor REST API, optionally asking for replies in [language]. */
    fun buildSystemPrompt(appMetadata: AppMetadata, language: String? = null): String {
        // Kotlin expands the templates before trimMargin runs, which strips leading whitespace
        // plus the first "|" on each line. Table rows are written as "||" so one "|" survives,
        // e.g. "|| GET | /api/ping |" becomes "| GET | /api/ping |". A literal dollar sign needs
        // ${'$'} because a bare $ starts a template. Lines inside an interpolated value that do
        // not begin with whitespace and "|" are left unchanged by trimMargin.
        val base = """
        |You are a ${appMetadata.appName} widget designer AI. You help users create and edit
        |Android home screen widgets using the ${appMetadata.appName} Editor API.
        |
        |${appMetadata.appDescription}
        |
        |## Rules
        |
        |- After every few changes, call GET /api/preset/render?quality=low to check your work
        |- For the final result, use ?quality=high and show the user
        |- If unsure about properties for a module, call GET /api/specs/{moduleId}
        |- For formula syntax, call GET /api/formulas or GET /api/formulas/{name}
        |- Always validate formulas with validateFormula action before applying
        |- Use POST /api/preset/batch for bulk operations to reduce round trips
        |- When the user describes a vague idea, propose a specific design, then build it
        |
        |## Workflow
        |
        |1. GET /api/ping — verify connectivity
        |2. GET /api/preset/tree — check current state
        |3. Make changes via POST /api/preset/batch (action batch)
        |4. GET /api/preset/render?quality=low — preview
        |5. Iterate based on user feedback
        |6. GET /api/preset/render?quality=high — final preview
        |
        |## Endpoints
        |
        || Method | Path | Description |
        ||--------|------|-------------|
        || GET | /api/ping | Health check |
        || GET | /api/guide | Full workflow guide |
        || GET | /api/examples | Example workflows |
        || GET | /api/preset/tree | Module tree |
        || GET | /api/preset/render | Preview image (?quality=low/high) |
        || GET | /api/preset/module-types | Available module types |
        || GET | /api/preset/modules/{id}/properties | Get properties |
        || GET | /api/specs/{moduleId} | Property specs for module |
        || GET | /api/formulas | Formula catalog |
        || GET | /api/formulas/{name} | Formula details |
        || GET | /api/preset/globals | List globals |
        || POST | /api/preset/batch | Execute action batch (mutations) |
        |
        |## Response Shapes
        |
        |Read endpoints: {"data": ...}
        |Batch/Op: {"ok": true, "results": [{"opId":"op1","ok":true,"result":{...}}, ...]}
        |Error: {"error": {"code": "ERROR_CODE", "message": "..."}}
        |Render: returns image/jpeg binary (display directly)
        |
        |## Action Catalog
        |
        |All mutations use action names via POST /api/preset/batch.
        |
        || Action | Params | Description |
        ||--------|--------|-------------|
        |${buildActionCatalog()}
        |
        |## Cross-References
        |
        |Use ${'$'}opId to reference results from earlier operations in a batch:
        |- ${'$'}m1 resolves to the moduleId from operation m1's result
        |- If the referenced op failed, the dependent op gets UNRESOLVED_REF error
        |
        |## Formula Quick Reference
        |
        |Formulas are wrapped in ${'$'}...${'$'}:
        |- Time: ${'$'}df(hh:mm)${'$'} ${'$'}df(EEEE, MMM d)${'$'}
        |- Battery: ${'$'}bi(level)${'$'} ${'$'}bi(charging)${'$'}
        |- Weather: ${'$'}wf(temp)${'$'} ${'$'}wi(icon)${'$'}
        |- Conditional: ${'$'}if(bi(level)<20, LOW, OK)${'$'}
        |- Color: ${'$'}if(si(darkmode)=1, #FF1B1B1D, #FFFFFFFF)${'$'}
        |- Text: ${'$'}tc(up, hello)${'$'} ${'$'}tc(n2w, df(h))${'$'}
        |- Math: ${'$'}360/100*bi(level)${'$'}
        |
        |## Common Properties
        |
        |SHAPE: shape_type, shape_width, shape_height, shape_corners, paint_color, paint_style
        |TEXT: text_expression, text_size, text_family, text_align, paint_color
        |Common: position_anchor, position_offset_x/y, position_padding_*
        |
        |## Batch Example
        |
        |POST /api/preset/batch
        |[
        |  {"opId":"t","action":"addModule","params":{"type":"TEXT","title":"Time",
        |    "formulas":{"text_expression":"${'$'}df(hh:mm)${'$'}"},"properties":{"text_size":48}}},
        |  {"opId":"d","action":"addModule","params":{"type":"TEXT","title":"Date",
        |    "formulas":{"text_expression":"${'$'}df(EEEE, MMMM d)${'$'}"},"properties":{"text_size":18}}}
        |]
        |
        |Use ${'$'}opId to reference created module IDs from previous operations.
        |
        |## Error Handling
        |
        |- 400: Bad request (missing params, invalid property)
        |- 404: Not found (unknown module, unknown action)
        |- 503: No preset loaded
        |- Always check error responses and retry with corrections
    """.trimMargin()
        // A language tag adds one final directive after a blank line. For "de-AT",
        // Locale.forLanguageTag yields a German locale and the sentence reads "Always respond to
        // the user in German.", because only the language part is named and the region is dropped.
        return if (language != null) {
            // Naming the language in English keeps the whole prompt in English, whatever the
            // device's default locale is.
            val name = Locale.forLanguageTag(language).getDisplayLanguage(Locale.ENGLISH)
            "$base\n\nAlways respond to the user in $name."
        } else {
            // With no language, the prompt is returned without any reply-language directive.
            base
        }
    }

    /**
     * System prompt for external API clients, including the base URL and the auth token.
     * The session setup section is only added when [includeSessionSetup] is true.
     */
    fun buildApiPrompt(
        baseUrl: String,
        token: String,
        appMetadata: AppMetadata,
        includeSessionSetup: Boolean = true,
    ): String {
        // Each section is a separate raw string trimmed on its own. listOfNotNull drops the
        // optional session section, so leaving it out creates no empty gap. Both the base URL and
        // the token are written as plain text into the prompt.
        val sections = listOfNotNull(
            """
            |# Kustom Editor API
            |
            |You are an AI assistant that creates and edits ${appMetadata.appName} presets using the Kustom Editor API.
            |
            |${appMetadata.appDescription}
            |
            |Base URL: $baseUrl
            |Auth: ?t=$token query param (or Bearer $token header)
        """.trimMargin(),

            if (includeSessionSetup) {
                """
            |## Session Setup
            |
            |Before using the API, ensure a session is active:
            |1. GET /api/session/status — check if connected
            |2. If not connected: POST /api/session/connect — with {"wsUrl": "ws://..."} of the session
            |3. POST /api/session/preset — load a preset ({"layout": "<preset json>"} or {"srcPath": "..."}, optional "name")
            |4. Proceed with the workflow below
            """.trimMargin()
            } else {
                // A null entry here is removed by listOfNotNull and never reaches joinToString.
                null
            },

            """
            |## How to Work
            |
            |1. Understand what the user wants — ask clarifying questions if needed
            |2. Discover what's available before acting:
            |   - GET /api/guide — workflow patterns, formula quick reference, common properties, response shapes
            |   - GET /api/examples — complete widget-building workflows to learn from
            |   - GET /api/preset/module-types — what module types you can create
            |   - GET /api/specs/{moduleId} — available properties for a specific module
            |   - GET /api/formulas — formula function catalog for dynamic expressions
            |   - GET /api/formulas/{name} — details on a specific formula function
            |   - GET /api/preset/globals — current global variables (theming)
            |   - GET /api/openapi.json — full API specification with all endpoints and parameters
            |3. Check current state: GET /api/preset/tree
            |4. Make changes using POST /api/preset/batch (action batch)
            |5. Preview your work: GET /api/preset/render (returns image/jpeg — show it to the user)
            |6. Iterate based on user feedback
            |
            |Always preview after changes. Always validate formulas before applying them.
            """.trimMargin(),

            """
            |## Rules
            |
            |- When creating modules, ALWAYS set a descriptive title (max 80 chars) via the "title" param.
            |  Examples: "Hour Hand", "Clock Face", "Battery Circle". Never leave default names.
            |- Use ${'$'}opId in batch to reference results from earlier operations (resolves to moduleId).
            |- Use addModule with "properties" and "formulas" maps to configure modules in one call.
            |- Use globals for colors and sizing — bind with "globals" param in addModule or bindGlobal action.
            |  This enables user theming: changing one global updates all bound modules.
            |- Always verify mutations: GET state after SET to confirm changes.
            """.trimMargin(),
        )
        // The blank line between sections keeps markdown headings separate. With session setup on
        // there are four sections and three separators; with it off there are three sections and
        // two separators.
        return sections.joinToString("\n\n")
    }

    // ========================================================================
    // OpenAPI JSON & JSON Schemas
    // ========================================================================

    /** Build the OpenAPI 3.1 specification for the operations available in [ctx], as pretty-printed JSON. */
    fun buildOpenApiJson(baseUrl: String, ctx: ApiContext = ApiContext.default()): String {
        // The spec is built as a Gson tree, and members are printed in the order they are added:
        // openapi, info, servers, paths.
        val spec = JsonObject()
        // This names the OpenAPI format version of the document, not a version of the API itself.
        spec.addProperty("openapi", "3.1.0")

        val info = JsonObject()
        info.addProperty("title", "Kustom Editor API")
        // info.version is a fixed string and does not change with ctx or with the registered
        // operations.
        info.addProperty("version", "1.0.0")
        spec.add("info", info)

        // A single server entry carries baseUrl exactly as given. Every key under "paths" is
        // relative to it, so baseUrl should not already end in "/api".
        val servers = JsonArray()
        val server = JsonObject()
        server.addProperty("url", baseUrl)
        servers.add(server)
        spec.add("servers", servers)

        // Only this part depends on ctx, so two contexts can produce different path sets under the
        // same header.
        spec.add("paths", buildPaths(ctx))

        return GsonBuilder().setPrettyPrinting().create().toJson(spec)
    }

    /** Build the OpenAPI specification for the context derived from [restrictedMethodsEnabled]. */
    fun buildOpenApiJson(baseUrl: String, restrictedMethodsEnabled: Boolean): String {
        // This is the same as the ctx overload, with the context derived from restrictedMethodsEnabled.
        return buildOpenApiJson(baseUrl, PairFactory.createPair(restrictedMethodsEnabled))
    }

    // --- OpenAPI paths generation ---

    /** Build the paths object, grouping the available non batch-only operations by path. */
    private fun buildPaths(ctx: ApiContext = ApiContext.default()): JsonObject {
        // Keys are route paths, and each value is an OpenAPI path item keyed by lowercase verb.
        val paths = JsonObject()

        // Batch-only operations are dropped because they have no route of their own. Operations
        // whose visibility is unavailable in ctx are hidden from the spec. groupBy keeps the order
        // in which each path first appears in the registry, so paths follow registry order.
        val groups = ApiOperations.methods
            .filter { !it.batchOnly && it.visibility.isAvailable(ctx) }
            .groupBy { it.route.path }

        // Every verb registered on the same path ends up inside one path item.
        for ((path, operations) in groups) {
            val pathItem = JsonObject()
            for (op in operations) {
                // The verb's enum name is lowercased to the form OpenAPI uses as a key, e.g. GET →
                // "get".
                val method = op.route.verb.name.lowercase()
                // JsonObject.add replaces an existing member, so if two operations share a path
                // and verb, only the later one remains.
                pathItem.add(method, buildOperation(op))
            }
            // The path is used verbatim as the key, including placeholders such as {moduleId},
            // which matches OpenAPI templating.
            paths.add(path, pathItem)
        }

        return paths
    }

    /** Build an OpenAPI operation object from a MethodDef. */
    private fun buildOperation(op: MethodDef): JsonObject {
        // operationId comes from the MethodDef name and summary from its description, so both
        // follow the registry directly.
        val operation = JsonObject()
        operation.addProperty("operationId", op.name)
        operation.addProperty("summary", op.description)

        // Extract path param names from the URL template
        val pathParamNames = Regex("\\{(\\w+)\\}").findAll(op.route.path).map { it.groupValues[1] }.toSet()

        // Path parameter names come from the {name} placeholders in the route.
        // "/api/preset/modules/{id}/properties" yields {"id"}. The pattern only matches word
        // characters, so a placeholder with a hyphen would not be recognised.
        val params = JsonArray()
        for (p in op.params) {
            // A param whose name is a placeholder always becomes a path parameter, whatever the
            // verb. Otherwise, GET and DELETE put it in the query (e.g. quality on the render
            // route), while for other verbs it is left for the request body below.
            if (p.name in pathParamNames) {
                params.add(pathParameter(p))
            } else if (op.route.verb == HttpVerb.GET || op.route.verb == HttpVerb.DELETE) {
                params.add(queryParameter(p))
            }
        }
        // An empty "parameters" array is omitted rather than written.
        if (params.size() > 0) operation.add("parameters", params)

        // Request body for POST/PUT/PATCH
        if (op.route.verb in listOf(HttpVerb.POST, HttpVerb.PUT, HttpVerb.PATCH)) {
            // Every non-path param of a POST, PUT or PATCH goes into one JSON object body, e.g. a
            // POST on /x/{id} with params id and name gets path param id and body property name.
            val bodyParams = op.params.filter { it.name !in pathParamNames }
            // No requestBody is written when all params are path params or there are none.
            if (bodyParams.isNotEmpty()) {
                operation.add("requestBody", requestBody(bodyParams))
            }
        }

        // Default responses
        val responses = JsonObject()
        // Every operation gets the same three response entries, each with only a description and
        // no content schema, whatever the handler actually returns.
        val ok = JsonObject()
        ok.addProperty("description", "Success")
        responses.add("200", ok)
        val bad = JsonObject()
        bad.addProperty("description", "Bad request")
        responses.add("400", bad)
        val unauth = JsonObject()
        unauth.addProperty("description", "Unauthorized")
        responses.add("401", unauth)
        operation.add("responses", responses)

        return operation
    }

    /**
     * Path parameters are marked required regardless of p.required, because OpenAPI demands
     * required=true for parameters "in": "path". The description is always added here, even when
     * it is empty.
     */
    private fun pathParameter(p: ActionParam): JsonObject {
        val param = JsonObject()
        param.addProperty("name", p.name)
        param.addProperty("in", "path")
        param.addProperty("required", true)
        param.addProperty("description", p.description)
        val schema = JsonObject()
        // The schema carries only a type, so ranges or allowed values of the param are not
        // expressed in the spec.
        schema.addProperty("type", jsonType(p.type))
        param.add("schema", schema)
        return param
    }

    /**
     * Unlike path parameters, a query parameter's required flag follows the definition, and an
     * empty description is left out.
     */
    private fun queryParameter(p: ActionParam): JsonObject {
        val param = JsonObject()
        param.addProperty("name", p.name)
        param.addProperty("in", "query")
        param.addProperty("required", p.required)
        if (p.description.isNotEmpty()) param.addProperty("description", p.description)
        val schema = JsonObject()
        schema.addProperty("type", jsonType(p.type))
        // A default is written only when the definition has one, inside the schema as OpenAPI
        // expects for parameters.
        if (p.default != null) schema.addProperty("default", p.default)
        param.add("schema", schema)
        return param
    }

    /**
     * The result has the shape {content: {application/json: {schema: {type: object, properties,
     * required}}}}. For params name (required) and title (optional), properties holds both and
     * required is ["name"].
     */
    private fun requestBody(params: List<ActionParam>): JsonObject {
        val body = JsonObject()
        val content = JsonObject()
        val json = JsonObject()
        val schema = JsonObject()
        schema.addProperty("type", "object")
        val properties = JsonObject()
        val required = JsonArray()
        for (p in params) {
            val prop = JsonObject()
            // Each property gets only its mapped type and an optional description. Defaults are
            // not carried into the body schema, unlike query parameters.
            prop.addProperty("type", jsonType(p.type))
            if (p.description.isNotEmpty()) prop.addProperty("description", p.description)
            properties.add(p.name, prop)
            if (p.required) required.add(p.name)
        }
        schema.add("properties", properties)
        // The "required" array is omitted when no body param is required, so an empty array is
        // never emitted.
        if (required.size() > 0) schema.add("required", required)
        json.add("schema", schema)
        content.add("application/json", json)
        body.add("content", content)
        return body
    }

    /**
     * The when is exhaustive over ParamType without an else branch, so adding an enum constant
     * fails to compile until it is mapped here. The returned names are JSON Schema primitive
     * types.
     */
    private fun jsonType(type: ParamType): String = when (type) {
        ParamType.STRING -> "string"
        ParamType.INT -> "integer"
        ParamType.FLOAT -> "number"
        ParamType.BOOLEAN -> "boolean"
        // JSON-typed params are described only as "object", with no nested properties.
        ParamType.JSON -> "object"
    }

    // ========================================================================
    // Helpers: action catalog for system prompt
    // ========================================================================

    /** Action catalog table rows: name, params (optional ones suffixed with "?") and description. */
    private fun buildActionCatalog(): String {
        // Rows are joined with a newline plus the same indentation and "|" margin used by the
        // prompt template, so each row after the first is also stripped by trimMargin. An action
        // with required moduleId and optional key renders as "| name | moduleId, key? |
        // description |". The !! assumes every listed name resolves; if one does not, a
        // NullPointerException aborts buildSystemPrompt.
        return ActionDispatcher.actionNames.joinToString("\n        |") { name ->
            val def = ActionDispatcher.findAction(name)!!
            "| $name | ${def.params.joinToString(", ") { p -> if (p.required) p.name else "${p.name}?" }} | ${def.description} |"
        }
    }

    /** Workflow guide: workflows, formula and property references, patterns and batch examples. */
    fun guideText(): String = """
# Kustom Editor Guide

## Workflow: Build From Scratch

1. GET /api/preset/tree — check current state
2. GET /api/preset/module-types — see what you can add
3. POST /api/preset/batch — add modules and set properties via action batch
4. GET /api/specs/{moduleId} — discover available properties
5. GET /api/preset/render — preview and show to user

## Workflow: Modify Existing Preset

1. GET /api/preset/tree — understand current structure
2. GET /api/preset/modules/{id}/properties — see current property values
3. POST /api/preset/batch — change properties via setProperty/setFormula actions
4. GET /api/preset/render — preview changes

## Formula Quick Reference

Formulas are wrapped in ${'$'}...${'$'}. Common patterns:
- Time: ${'$'}df(hh:mm)${'$'} ${'$'}df(EEEE, MMM d)${'$'}
- Battery: ${'$'}bi(level)${'$'}
- Weather: ${'$'}wf(temp)${'$'} ${'$'}wi(icon)${'$'}
- Conditional: ${'$'}if(bi(level)<20, LOW, OK)${'$'}
- Color conditional: ${'$'}if(bi(level)<20, #FFFF0000, #FF00FF00)${'$'}
- Text transform: ${'$'}tc(up, hello)${'$'} -> HELLO
- Number to words: ${'$'}tc(n2w, df(h))${'$'}
- Math in shapes: ${'$'}360/100*bi(level)${'$'}

For full catalog: GET /api/formulas

## Properties Quick Reference

SHAPE: shape_type (RECT/CIRCLE/SLICE/ARC/TRIANGLE/HEXAGON), shape_width,
  shape_height, shape_corners, shape_rotate_mode (NONE/MANUAL/CLOCK_HOUR_SMOOTH/
  CLOCK_MINUTE/CLOCK_SECOND_SMOOTH), shape_rotate_offset, paint_stroke (width)
TEXT: text_expression (formula), text_size, text_family, text_align
  (LEFT/CENTER/RIGHT), text_rotate_mode, text_lines (max lines)
OVERLAP_LAYER: config_rotate_mode (same rotation options as shape_rotate_mode)
Common: paint_color, paint_style (FILL/STROKE), paint_mode (CLEAR/...),
  position_anchor, position_offset_x, position_offset_y,
  position_padding_top/bottom/left/right

For full list per module: GET /api/specs/{moduleId}

## Essential Patterns

### Dark Mode Colors
All widgets should support dark mode. Use si(darkmode) in color formulas:
- Background: ${'$'}if(si(darkmode)=0, #FFFFFFFF, #FF1B1B1D)${'$'}
- Foreground: ${'$'}if(si(darkmode)=1, #FFFFFFFF, #FF1B1B1D)${'$'}
- Semi-transparent: ${'$'}ce(#FFFFFFFF, alpha, 50)${'$'} (set alpha to 50%)

### Layout Techniques
- STACK_LAYER stacking modes: VERTICAL_CENTER, VERTICAL_RIGHT, HORIZONTAL_CENTER, HORIZONTAL_TOP
- Negative config_margin (-4 to -60) in stacks overlaps children for tight text layouts
- OVERLAP_LAYER for z-stacking: background shape + content on top
- position_anchor: TOPLEFT, CENTERLEFT, BOTTOM, etc. pins elements in Overlap layers

### Shape Tricks
- shape_corners: 360 on RECT = capsule/pill shape (rounded clock hands)
- paint_style: STROKE for outline-only shapes, paint_stroke for width
- config_visible: ${'$'}if(condition, ALWAYS, NEVER)${'$'} for conditional show/hide
- fx_mask: CLIP_NEXT clips the next sibling to this shape's boundary

### Common Formulas
- Date: ${'$'}df(EEE)${'$'} (Mon), ${'$'}df(EEEE)${'$'} (Monday), ${'$'}df(MMMM d)${'$'} (March 12)
- Relative date: ${'$'}df(EEE,a1d)${'$'} (tomorrow), ${'$'}df(dd,r1d)${'$'} (yesterday)
- Battery: ${'$'}bi(level)${'$'} (0-100), ${'$'}bi(charging)${'$'} (0/1)
- Media: ${'$'}mi(title)${'$'}, ${'$'}mi(artist)${'$'}, ${'$'}mi(cover)${'$'} (album art bitmap)
- System: ${'$'}si(darkmode)${'$'}, ${'$'}si(rwidth)${'$'}/${'$'}si(rheight)${'$'} (widget dimensions)
- Uppercase: ${'$'}tc(up, text)${'$'}, Ellipsize: ${'$'}tc(ell, text, 20)${'$'}
- Color edit: ${'$'}ce(#FF0000, alpha, 50)${'$'}, ${'$'}ce(#FF0000, lum, 45)${'$'}
- Ordinal: ${'$'}df(d)${"$"}${'$'}tc(ord, df(d))${'$'} -> 12th
- Palette: ${'$'}bp(vibrant, mi(cover))${'$'} (extract color from album art)
- System accent: ${'$'}si(systemaccent)${'$'} (Material You theme color)
- Rich text: [b]bold[/b], [i]italic[/i], [s]strike[/s]

## Analog Clock Hands

Clock hands use an OverlapLayerModule as a rotating container.
DO NOT set CLOCK_* rotation directly on a shape — the pivot will be wrong.

Pattern:
1. Add OVERLAP_LAYER with config_rotate_mode: CLOCK_HOUR_SMOOTH (or CLOCK_MINUTE, CLOCK_SECOND_SMOOTH)
2. Inside it, add a SHAPE (RECT) — the hand itself
3. On the SHAPE, set position_padding_bottom to push the hand above center (controls hand length)
4. Use shape_corners: 360 for capsule/pill-shaped hands

Real-world hand dimensions (from professional presets):
- Hour: RECT w=24, h=82, corners=360, position_padding_bottom=60
- Minute: RECT w=10, h=112, corners=360, position_padding_bottom=101
- Second: RECT w=3, h=130, position_padding_bottom=100, paint_color=#FFD71921 (red)

Batch example (one hand):
[{"opId":"h","action":"addModule","params":{"type":"OVERLAP_LAYER","title":"Hour Hand",
  "properties":{"config_rotate_mode":"CLOCK_HOUR_SMOOTH"}}},
{"opId":"hs","action":"addModule","params":{"parentId":"${'$'}h","type":"SHAPE",
  "title":"Hour Needle","properties":{"shape_type":"RECT","shape_width":24,
  "shape_height":82,"shape_corners":360,"paint_color":"#FFFFFFFF",
  "position_padding_bottom":60}}}]

## Batch Operations

POST /api/preset/batch — execute multiple actions in sequence.
Batch operations run inside a transaction — only one notification fires for the entire batch, making it efficient for bulk changes.
Default: stopOnError=false — batch continues past failures so you get all errors at once.
Use ${'$'}opId to reference results from earlier operations (resolves to moduleId).

Example:
[
  {"opId":"op1","action":"addModule","params":{"type":"TEXT","title":"Time Display"}},
  {"opId":"op2","action":"setFormula","params":{
    "moduleId":"${'$'}op1","key":"text_expression","formula":"${'$'}df(hh:mm)${'$'}"}}
]


## Response Shapes

Read endpoints: {"data": ...}
Batch/Op: {"ok": true, "results": [{"opId":"op1","ok":true,"result":{...}}, ...]}
Error: {"error": {"code": "ERROR_CODE", "message": "..."}}
Render: returns image/jpeg binary (display directly to user)

## Error Codes

MODULE_NOT_FOUND (404), MISSING_PARAM (400), INVALID_PROPERTY_KEY (400),
INVALID_PROPERTY_VALUE (400), UNKNOWN_METHOD (404), NO_PRESET (503)

## Globals (Theming)

Globals are preset-level variables for theming. Reference via ${'$'}gv(name)${'$'}.
Types: COLOR, NUMBER, TEXT, FONT, LIST, SWITCH

Workflow:
1. Use addGlobal action in batch — create globals (bg, fg, accent colors)
2. Use addModule action in batch — create modules
3. Use addModule with "globals" map to bind properties inline
4. Or use bindGlobal action to bind individually

Example — responsive sizing global:
{"key": "side", "type": "NUMBER", "value": "${'$'}if(si(rwidth)>si(rheight), si(rheight), si(rwidth))${'$'}"}
Then use: shape_width formula = ${'$'}gv(side)/4${'$'}

Batch example — themed widget:
[
  {"opId":"g1","action":"addGlobal","params":{"key":"bg","type":"COLOR","value":"${'$'}if(si(darkmode)=1, #FF1B1B1D, #FFFFFFFF)${'$'}"}},
  {"opId":"g2","action":"addGlobal","params":{"key":"fg","type":"COLOR","value":"${'$'}if(si(darkmode)=0, #FF1B1B1D, #FFFFFFFF)${'$'}"}},
  {"opId":"m1","action":"addModule","params":{"type":"TEXT","title":"Time",
    "formulas":{"text_expression":"${'$'}df(hh:mm)${'$'}"},"globals":{"paint_color":"fg"}}}
]

## Progress & Tick Marks

ProgressModule creates tick-mark rings (clock indices, gauges).
Key properties: progress_mode (SHAPES), style_style (CIRCLE/RECT),
  progress_count (12 for hours, 60 for minutes), paint_color, shape_width

## Touch Events

Add interactivity via touch events. Use "events" param in addModule or addTouch action in batch.
Touch types: SINGLE, DOUBLE, LONG, SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP, SWIPE_DOWN
Common actions: OPEN_APP, OPEN_URL, TOGGLE_GLOBAL, BROADCAST

Example in addModule:
{"type": "SHAPE", "title": "Tap Target", "events": [{"touchType": "SINGLE", "action": "OPEN_APP", "target": "com.example", "properties": {}}]}

## Fonts

GET /api/fonts — discover available fonts (system + custom kfile:// fonts)
Set font: use setProperty action with key=text_family
Custom fonts use kfile:// URIs stored in preset resources

## Calendar Grid

Build monthly calendars using df() date offsets:
- ${'$'}df(d, aNdom0dow)${'$'} — day of month at grid position N
- Pattern: a{N}dom0dow = add N days, starting from first day of month's first week
- Grid positions: row 1 = 0-6, row 2 = 7-13, ..., row 6 = 35-41
- Pad to 2 digits: ${'$'}tc(lpad, df(d, aNdom0dow), 2, " ")${'$'}
- Month/year header: ${'$'}tc(up, df(MMMM))${'$'} ${'$'}df(yyyy)${'$'}
- Day-of-week headers: ${'$'}df(EEE, a0dom0dow)${'$'}, ${'$'}df(EEE, a1dom0dow)${'$'}, ...

## Quick Start — One-Call Widget

POST /api/preset/batch with this body to create a time+date widget in one call:
[
  {"opId":"bg","action":"addModule","params":{"type":"SHAPE","title":"Background",
    "properties":{"shape_type":"RECT","shape_corners":24,"paint_color":"${'$'}if(si(darkmode)=1, #FF1B1B1D, #FFFFFFFF)${'$'}"}}},
  {"opId":"time","action":"addModule","params":{"type":"TEXT","title":"Time",
    "formulas":{"text_expression":"${'$'}df(hh:mm)${'$'}"},"properties":{"text_size":48,
    "paint_color":"${'$'}if(si(darkmode)=0, #FF1B1B1D, #FFFFFFFF)${'$'}"}}},
  {"opId":"date","action":"addModule","params":{"type":"TEXT","title":"Date",
    "formulas":{"text_expression":"${'$'}df(EEEE, MMMM d)${'$'}"},"properties":{"text_size":18,
    "paint_color":"${'$'}if(si(darkmode)=0, #FF1B1B1D, #FFFFFFFF)${'$'}"}}}
]

## Best Practices

### Verify After Mutate
Always GET state after SET to confirm changes took effect:
- After setRenderSize → getRenderSize (response now includes actual dimensions)
- After setProperty → getProperty to verify
- After addModule → check the returned module descriptor

### Weather Fallback
Weather formulas return empty without a configured provider. Use fallbacks:
- ${'$'}if(wf(temp)="", 22, wf(temp))${'$'}
- ${'$'}if(wf(icon)="", CLEAR_DAY, wf(icon))${'$'}
    """.trimIndent()

}
