/*
 * Picks a document from a folder the user chose, given as a tree URI, and returns its URI, or a
 * JSON list of every match, as text. The BaseParam fields declare the editor inputs and are
 * bundled into the action spec. executeDocumentFlow reads each input from fc.parsedValues, or
 * parses it and caches it there. It then lists the folder through DocumentFileCache, filters first
 * by document type and then by name, and sorts by lastModified unless the output is RANDOM.
 * Finally it picks the result by output type, and if nothing matches it returns ActionValue.Empty
 * instead of failing.
 */
package org.lansaza.lib.render.flows.actions.defs

import android.net.Uri
import androidx.annotation.StringRes
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import app.flow.defs.ActionProvider
import flow.params.BaseParam
import org.lansaza.lib.extensions.DocumentFileCache
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.serialization.toJsonAny
import resources.R

/**
 * Picks one or more documents from a folder
 */
@Suppress("unused")
object RenderFlowActionDocument : ActionProvider {

    /**
     * The stored value is read as a tree URI; if DocumentFile.fromTreeUri gives null for it, the
     * action fails with FileNotFoundException before any listing.
     */
    val folderParam = BaseParam.DocumentFile(
        id = "folder",
        titleResId = R.string.flow_param_document_folder,
        default = Uri.EMPTY
    )

    /**
     * Passed unchanged to DocumentFileCache.list, so it decides whether subfolders are listed too.
     */
    val recursiveParam = BaseParam.Switch(
        id = "recursive",
        titleResId = R.string.flow_param_document_recursive,
        default = false
    )

    /**
     * Entry keys are enum constant names, and the executor maps the stored string back with
     * DocumentType.valueOf, which throws IllegalArgumentException for a string that names no
     * constant.
     */
    val typeParam = BaseParam.Option(
        id = "type",
        titleResId = R.string.flow_param_document_type,
        entries = DocumentType.entries.associate { it.toString() to it.titleResId },
        default = DocumentType.IMAGE.toString()
    )

    /**
     * IMAGE keeps entries whose MIME type starts with "image/", so entries with a null MIME type
     * are dropped; FILE keeps every entry that is not a directory, whatever its type.
     */
    enum class DocumentType(
        @StringRes val titleResId: Int
    ) {
        IMAGE(R.string.flow_param_document_type_image),
        FILE(R.string.flow_param_document_type_file)
    }

    val nameFilterTypeParam = BaseParam.Option(
        id = "name_filter_type",
        titleResId = R.string.flow_param_document_output_name_filter,
        entries = DocumentNameFilterType.entries.associate { it.toString() to it.titleResId },
        default = DocumentNameFilterType.NONE.toString()
    )

    /**
     * CONTAINS does a case-insensitive substring test and REGEX a regular-expression search on the
     * file name; with either one, a blank filter text keeps every file.
     */
    enum class DocumentNameFilterType(
        @StringRes val titleResId: Int
    ) {
        NONE(R.string.action_none),
        CONTAINS(R.string.flow_param_document_filter_name_type_contains),
        REGEX(R.string.option_replace_regex)
    }

    /**
     * Shown in the editor only when a filter type other than NONE is picked, and because formulas
     * are allowed, the executor evaluates its text on each run.
     */
    val nameFilterParam = BaseParam.Text(
        id = "name_filter",
        titleResId = R.string.action_filter,
        default = "",
        visible = {
            isNameFilterSet(it)
        },
        allowFormula = true
    )

    /**
     * Compares the raw stored option string with the NONE constant's name, so choosing CONTAINS or
     * REGEX makes the filter field visible.
     */
    private fun isNameFilterSet(state: FlowEditorTaskData): Boolean {
        return state.findValue(nameFilterTypeParam.id) != DocumentNameFilterType.NONE.toString()
    }

    val outputParam = BaseParam.Option(
        id = "output",
        titleResId = R.string.flow_param_document_output,
        entries = OutputType.entries.associate { it.toString() to it.titleResId },
        default = OutputType.RANDOM.toString()
    )

    /**
     * RANDOM, NEWEST and OLDEST each return one URI, while JSON returns every match.
     */
    enum class OutputType(
        @StringRes val titleResId: Int
    ) {
        RANDOM(R.string.flow_param_document_output_rnd),
        NEWEST(R.string.flow_param_document_output_newest),
        OLDEST(R.string.flow_param_document_output_oldest),
        JSON(R.string.flow_param_document_output_json)
    }

    /**
     * The output is declared as TEXT because every non-empty result is an ActionValue.Text.
     */
    private val definition = RenderFlowActionSpec(
        titleRes = R.string.flow_action_file_picker,
        iconRes = R.drawable.ic_folder,
        output = RenderFlowActionOutput.TEXT,
        params = listOf(
            folderParam, recursiveParam, typeParam, outputParam,
            nameFilterTypeParam, nameFilterParam
        )
    )

    private val executor = ActionExecutor { fc, action ->
        executeDocumentFlow(fc, action)
    }

    override fun getAction() = definition

    override fun getDefinition() = executor

    private fun executeDocumentFlow(
        fc: RenderFlowTaskContext,
        @Suppress("UNUSED_PARAMETER")
        actionData: ParamValue<*>
    ): Result<ParamValue<*>> {
        // The parsed folder is cached in fc.parsedValues so later reads in the same flow skip
        // parsing. Every parameter below follows this same pattern.
        val uri = fc.parsedValues[folderParam.id] as? Uri
            ?: folderParam.parseValue(fc.getParamValue(folderParam.id)).also { fc.parsedValues[folderParam.id] = it }
        // The folder must resolve as a tree document; otherwise the flow gets a failed Result
        // rather than an exception.
        val folder = DocumentFile.fromTreeUri(fc.appContext, uri)
            ?: return Result.failure(FileNotFoundException("Invalid file"))
        val recursive = fc.parsedValues[recursiveParam.id] as? Boolean
            ?: recursiveParam.parseValue(fc.getParamValue(recursiveParam.id)).also { fc.parsedValues[recursiveParam.id] = it }

        // Keeps a listing up to ten minutes: 10 * 60 * 1000 = 600000 ms.
        DocumentFileCache.cacheTimeout = 10 * 60 * 1000L
        val allFiles = DocumentFileCache.list(fc.appContext, folder.uri, recursive)

        val type = fc.parsedValues[typeParam.id] as? String
            ?: typeParam.parseValue(fc.getParamValue(typeParam.id)).also { fc.parsedValues[typeParam.id] = it }

        // valueOf throws if the stored string is not a DocumentType name.
        val documentType = DocumentType.valueOf(type)

        val nameFilterType = fc.parsedValues[nameFilterTypeParam.id] as? String
            ?: nameFilterTypeParam.parseValue(fc.getParamValue(nameFilterTypeParam.id)).also { fc.parsedValues[nameFilterTypeParam.id] = it }
        val documentNameFilterType = DocumentNameFilterType.valueOf(nameFilterType)

        var nameFilter = fc.parsedValues[nameFilterParam.id] as? String
            ?: nameFilterParam.parseValue(fc.getParamValue(nameFilterParam.id)).also { fc.parsedValues[nameFilterParam.id] = it }
        if (nameFilterParam.allowFormula) {
            // Resolve formulas in the filter text before using it
            fc.logger.debug("Parsing '$nameFilter'")
            // Only the unevaluated text is cached in parsedValues, so the formula is evaluated
            // again on every run and can give a different filter each time.
            val parsed = fc.evaluate(nameFilter, false)
            fc.logger.debug("Parsed '$nameFilter' => '$parsed'")
            nameFilter = parsed
        }

        // Only compiled when the regex filter is actually used
        val nameFilterRegex by lazy { Regex(nameFilter) }

        var files = allFiles
            .filter { file ->
                when (documentType) {
                    DocumentType.IMAGE -> (file.mimeType?.startsWith("image/") == true)
                    DocumentType.FILE -> !file.isDirectory
                }
            }
            .filter { file ->
                when (documentNameFilterType) {
                    DocumentNameFilterType.NONE -> true
                    // For example, the filter "img" matches "IMG_001.jpg" because case is ignored.
                    DocumentNameFilterType.CONTAINS -> if (nameFilter.isNotBlank()) file.name.contains(
                        nameFilter,
                        ignoreCase = true
                    ) else true

                    // Regex.contains searches for a partial match and is case-sensitive, so
                    // "\.png$" matches "a.png" but not "a.PNG".
                    DocumentNameFilterType.REGEX -> if (nameFilter.isNotBlank()) file.name.contains(
                        nameFilterRegex
                    ) else true
                }
            }

        val outputType = fc.parsedValues[outputParam.id] as? String
            ?: outputParam.parseValue(fc.getParamValue(outputParam.id)).also { fc.parsedValues[outputParam.id] = it }

        // The sort is ascending, so the first element is the oldest and the last is the newest,
        // and the JSON list comes out in that chronological order too.
        if (OutputType.valueOf(outputType) != OutputType.RANDOM) {
            // Sort in chronological order
            files = files.sortedBy { it.lastModified }
        }

        fc.logger.debug("Matched ${files.size}/${allFiles.size} files in folder ${folder.uri}")

        // No match is not an error: the action returns Empty so the flow can carry on.
        if (files.isEmpty()) {
            return Result.success(ActionValue.Empty())
        }

        when (OutputType.valueOf(outputType)) {
            OutputType.RANDOM -> {
                val selected = files.random()
                fc.logger.debug("Selected: ${selected.name}")
                return Result.success(ActionValue.Text(selected.uri.toString()))
            }

            OutputType.OLDEST -> {
                val selected = files.first()
                fc.logger.debug("Selected: ${selected.name}")
                return Result.success(ActionValue.Text(selected.uri.toString()))
            }

            OutputType.NEWEST -> {
                val selected = files.last()
                fc.logger.debug("Selected: ${selected.name}")
                return Result.success(ActionValue.Text(selected.uri.toString()))
            }

            // For example, two matches give a map with count 2 and items holding the two URI
            // strings, oldest first.
            OutputType.JSON -> {
                val dataset = files.map { it.uri.toString() }
                    .also {
                        fc.logger.debug("Returning JSON for ${it.size} entries")
                    }
                return Result.success(
                    ActionValue.Text(
                        mapOf("count" to dataset.size, "items" to dataset).toJsonAny()
                    )
                )
            }
        }
    }
}
