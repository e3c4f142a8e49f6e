package org.lansaza.lib.render.flows.actions.defs

import android.net.Uri
import androidx.annotation.StringRes
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import org.lansaza.lib.extensions.DocumentScanner
import org.lansaza.lib.render.flows.FlowContext
import org.lansaza.lib.render.flows.FlowState
import org.lansaza.lib.render.flows.actions.ActionResult
import org.lansaza.lib.render.flows.actions.FlowAction
import org.lansaza.lib.render.flows.actions.FlowActionDefinition
import org.lansaza.lib.render.flows.actions.FlowActionFactory
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.serialization.toJsonAny
import flowactions.RenderFlowAction2
import flowparams.FlowParam
import resources.R

/**
 * Picks one or more documents from a folder
 */
@Suppress("unused")
object RenderFlowActionDocument : RenderFlowAction2 {

    val folderParam = FlowParam.UriParam(
        id = "folder",
        title = R.string.flow_param_document_folder,
        default = Uri.EMPTY
    )

    val recursiveParam = FlowParam.BooleanParam(
        id = "recursive",
        title = R.string.flow_param_document_recursive,
        default = false
    )

    val typeParam = FlowParam.ChoiceParam(
        id = "type",
        title = R.string.flow_param_document_type,
        mapEntries = DocumentType.entries.associate { it.toString() to it.titleResId },
        default = DocumentType.IMAGE.toString()
    )

    enum class DocumentType(
        @StringRes val titleResId: Int
    ) {
        IMAGE(R.string.flow_param_document_type_image),
        FILE(R.string.flow_param_document_type_file)
    }

    val nameFilterTypeParam = FlowParam.ChoiceParam(
        id = "name_filter_type",
        title = R.string.flow_param_document_output_name_filter,
        mapEntries = DocumentNameFilterType.entries.associate { it.toString() to it.titleResId },
        default = DocumentNameFilterType.NONE.toString()
    )

    enum class DocumentNameFilterType(
        @StringRes val titleResId: Int
    ) {
        NONE(R.string.action_none),
        CONTAINS(R.string.flow_param_document_filter_name_type_contains),
        REGEX(R.string.option_replace_regex)
    }

    val nameFilterParam = FlowParam.FilterParam(
        id = "name_filter",
        title = R.string.action_filter,
        default = "",
        visible = {
            isNameFilterSet(it)
        },
        evaluate = true
    )

    private fun isNameFilterSet(state: FlowState): Boolean {
        return state[nameFilterTypeParam.id] != DocumentNameFilterType.NONE.toString()
    }

    val outputParam = FlowParam.ChoiceParam(
        id = "output",
        title = R.string.flow_param_document_output,
        mapEntries = OutputType.entries.associate { it.toString() to it.titleResId },
        default = OutputType.RANDOM.toString()
    )

    enum class OutputType(
        @StringRes val titleResId: Int
    ) {
        RANDOM(R.string.flow_param_document_output_rnd),
        NEWEST(R.string.flow_param_document_output_newest),
        OLDEST(R.string.flow_param_document_output_oldest),
        JSON(R.string.flow_param_document_output_json)
    }

    override val definition: FlowActionDefinition = FlowActionDefinition(
        title = R.string.flow_action_file_picker,
        icon = R.drawable.ic_folder,
        output = RenderFlowActionOutput.TEXT,
        params = listOf(
            folderParam, recursiveParam, typeParam, outputParam,
            nameFilterTypeParam, nameFilterParam
        )
    )

    override val executor: FlowActionFactory = FlowActionFactory.create { fc, action ->
        executeDocumentFlow(fc, action)
    }

    private fun executeDocumentFlow(
        fc: FlowContext,
        @Suppress("UNUSED_PARAMETER")
        actionData: FlowAction
    ): Result<ActionResult> {
        // The parsed folder is cached in fc.variables so later reads in the same flow skip
        // parsing. Every parameter below follows this same pattern.
        val uri = fc.variables[folderParam.id] as? Uri
            ?: folderParam.parse(fc.paramValue(folderParam.id)).also { fc.variables[folderParam.id] = it }
        // A null result ends the action with a FileNotFoundException failure before any scan
        // starts.
        val folder = DocumentFile.j(fc.context, uri)
            ?: return Result.failure(FileNotFoundException("Invalid file"))
        val recursive = fc.variables[recursiveParam.id] as? Boolean
            ?: recursiveParam.parse(fc.paramValue(recursiveParam.id)).also { fc.variables[recursiveParam.id] = it }

        // Gives the scan up to ten minutes: 10 * 60 * 1000 = 600000 ms.
        DocumentScanner.setTimeout(10 * 60 * 1000L)
        val allFiles = DocumentScanner.scan(fc.context, folder.uri, recursive)

        val type = fc.variables[typeParam.id] as? String
            ?: typeParam.parse(fc.paramValue(typeParam.id)).also { fc.variables[typeParam.id] = it }

        // Choice values are stored as the enum's toString(). valueOf throws
        // IllegalArgumentException for a string that matches no DocumentType name.
        val documentType = DocumentType.valueOf(type)

        val nameFilterType = fc.variables[nameFilterTypeParam.id] as? String
            ?: nameFilterTypeParam.parse(fc.paramValue(nameFilterTypeParam.id)).also { fc.variables[nameFilterTypeParam.id] = it }
        // Same rule as above: an unknown filter type string throws instead of falling back to
        // NONE.
        val documentNameFilterType = DocumentNameFilterType.valueOf(nameFilterType)

        var nameFilter = fc.variables[nameFilterParam.id] as? String
            ?: nameFilterParam.parse(fc.paramValue(nameFilterParam.id)).also { fc.variables[nameFilterParam.id] = it }
        if (nameFilterParam.evaluate) {
            // Resolve formulas in the filter text before using it
            fc.logger.debug("Parsing '$nameFilter'")
            // The result must be a String, or the cast below throws ClassCastException.
            val parsed = fc.parseExpression(nameFilter, false)
            fc.logger.verbose("Parsed '$nameFilter' => '$parsed'")
            nameFilter = parsed as String
        }

        // Only compiled when the regex filter is actually used
        val nameFilterRegex by lazy { Regex(nameFilter) }

        var files = allFiles
            .filter { file ->
                when (documentType) {
                    // Files with no MIME type never count as images. FILE mode drops only
                    // directories, so it keeps images too.
                    DocumentType.IMAGE -> (file.mimeType?.startsWith("image/") == true)
                    DocumentType.FILE -> !file.isDirectory()
                }
            }
            .filter { file ->
                when (documentNameFilterType) {
                    DocumentNameFilterType.NONE -> true
                    // A blank filter matches every file, so CONTAINS with empty text behaves like
                    // NONE. Matching ignores case, so "cat" matches "My_CAT.png".
                    DocumentNameFilterType.CONTAINS -> if (nameFilter.isNotBlank()) file.name.contains(
                        nameFilter,
                        ignoreCase = true
                    ) else true

                    // The Regex is compiled here only when the filter is not blank. contains()
                    // finds the pattern anywhere in the name: "jpg" matches "a.jpg.bak". Anchor it
                    // with ^ and $ to match the whole name.
                    DocumentNameFilterType.REGEX -> if (nameFilter.isNotBlank()) file.name.contains(
                        nameFilterRegex
                    ) else true
                }
            }

        val outputType = fc.variables[outputParam.id] as? String
            ?: outputParam.parse(fc.paramValue(outputParam.id)).also { fc.variables[outputParam.id] = it }

        // Sorting by ascending lastModified makes first() the oldest and last() the newest. JSON
        // output is sorted as well, so its items run oldest first.
        if (OutputType.valueOf(outputType) != OutputType.RANDOM) {
            // Sort in chronological order
            files = files.sortedBy { it.lastModified }
        }

        fc.logger.debug("Matched ${files.size}/${allFiles.size} files in folder ${folder.k()}")

        // This must stay before the when, because random(), first() and last() throw on an empty
        // list.
        if (files.isEmpty()) {
            return Result.success(ActionResult.Empty())
        }

        when (OutputType.valueOf(outputType)) {
            OutputType.RANDOM -> {
                val selected = files.random()
                fc.logger.debug("Selected: ${selected.name}")
                return Result.success(ActionResult.Value(selected.uri.toString()))
            }

            OutputType.OLDEST -> {
                val selected = files.first()
                fc.logger.debug("Selected: ${selected.name}")
                return Result.success(ActionResult.Value(selected.uri.toString()))
            }

            OutputType.NEWEST -> {
                val selected = files.last()
                fc.logger.debug("Selected: ${selected.name}")
                return Result.success(ActionResult.Value(selected.uri.toString()))
            }

            OutputType.JSON -> {
                val dataset = files.map { it.uri.toString() }
                    .also {
                        fc.logger.debug("Returning JSON for ${it.size} entries")
                    }
                return Result.success(
                    ActionResult.Value(
                        toJsonAny(mapOf("count" to dataset.size, "items" to dataset))
                    )
                )
            }
        }
    }
}
