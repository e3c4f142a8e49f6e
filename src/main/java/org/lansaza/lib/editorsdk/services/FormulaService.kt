/*
 * Answers formula validation and documentation queries for the editor. validateFormula parses text
 * against a context chosen on each call by presetContext. When the KContext is a PresetManager
 * with a loaded preset, globals come from that preset's root module through PresetFormulaContext;
 * otherwise the plain context is used. getFormula and getFormulaCatalog both read
 * ExpressionEvaluator's documented function list and localize labels and descriptions through the
 * Android context. The catalog also carries a fixed operator list and a syntax summary.
 */
package org.lansaza.lib.editorsdk.services

import android.content.Context
import app.editor.model.EditorResult
import app.editor.model.FormulaArgumentDescriptor
import app.editor.model.FormulaBriefDescriptor
import app.editor.model.FormulaCatalogDescriptor
import app.editor.model.FormulaErrorDescriptor
import app.editor.model.FormulaExampleDescriptor
import app.editor.model.FormulaFunctionDescriptor
import app.editor.model.FormulaValidationResult
import org.lansaza.lib.KContext
import org.lansaza.lib.KContextWrapper
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.parser.ExpressionEvaluator
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset

/**
 * Wraps [ExpressionEvaluator] and [ExpressionTemplate] to implement the [CatalogService] formula methods.
 */
class FormulaService(
    private val context: KContext
) : CatalogService {

    private val androidContext: Context
        get() = context.getContext()

    /**
     * Evaluated again on every access, so each validation sees whichever preset is loaded at that
     * moment rather than one captured at construction.
     */
    private val presetContext: KContext
        get() {
            val presetMgr = context as? PresetManager
            val preset = presetMgr?.preset
            return if (preset != null) {
                PresetFormulaContext(preset, context)
            } else {
                context
            }
        }

    /**
     * Never returns Error: parse errors and thrown exceptions both produce Success with valid
     * false, and errors is null rather than empty when there are none. An exception with a null
     * message gives one descriptor with a null function and the text "Parse error".
     */
    override fun validateFormula(formula: String): EditorResult<FormulaValidationResult> {
        return try {
            val evaluator = ExpressionTemplate(presetContext)
            evaluator.setText(formula)
            val result = evaluator.parse()

            val errors = result.errors.map { fe ->
                FormulaErrorDescriptor(fe.function, fe.toString())
            }

            EditorResult.Success(FormulaValidationResult(
                valid = errors.isEmpty(),
                result = result.result,
                errors = errors.ifEmpty { null }
            ))
        } catch (e: Exception) {
            EditorResult.Success(FormulaValidationResult(
                valid = false,
                result = null,
                errors = listOf(FormulaErrorDescriptor(null, e.message ?: "Parse error"))
            ))
        }
    }

    override fun getFormula(name: String): EditorResult<FormulaFunctionDescriptor> {
        // Exact, case-sensitive name match. Unlike getFormulaCatalog, hidden functions are found here
        // too.
        val function = ExpressionEvaluator.getDocumentedFunctions().find { it.getName() == name }
        if (function == null) {
            return EditorResult.Error(
                ErrorCode.INVALID_PROPERTY_KEY,
                "Unknown function: $name"
            )
        }

        // The argument type is reported as the enum constant's name.
        val arguments = function.getArguments().map { arg ->
            FormulaArgumentDescriptor(
                name = arg.getText(),
                type = arg.getType().name,
                description = arg.getDescription(androidContext),
                optional = arg.isOptional()
            )
        }

        val examples = function.getExamples().map { ex ->
            FormulaExampleDescriptor(
                formula = ex.getText(),
                description = ex.getLabel(androidContext)
            )
        }

        // First row holds the column names, the following rows the cursor values
        val reference = function.getPreviewCursor()?.let { cursor ->
            val rows = mutableListOf<List<String>>()
            val headerRow = (0 until cursor.columnCount).map { cursor.getColumnName(it) }
            rows.add(headerRow)
            // A freshly returned Android cursor sits before its first row, so moveToNext visits
            // each row once and stops after the last.
            while (cursor.moveToNext()) {
                val row = (0 until cursor.columnCount).map { cursor.getString(it) ?: "" }
                rows.add(row)
            }
            // The cursor is closed here once read; functions without a preview cursor get a null
            // reference.
            cursor.close()
            rows
        }

        return EditorResult.Success(FormulaFunctionDescriptor(
            name = function.getName(),
            title = function.getLabel(androidContext),
            description = function.getDescription(androidContext),
            arguments = arguments,
            examples = examples,
            reference = reference
        ))
    }

    override fun getFormulaCatalog(): EditorResult<FormulaCatalogDescriptor> {
        val functions = ExpressionEvaluator.getDocumentedFunctions()
        // Functions that are not visible are left out of the catalog but can still be fetched by
        // name through getFormula.
        val visibleFunctions = functions.filter { it.isVisible() }
        // The catalog keeps the order in which getDocumentedFunctions returns the functions.
        val staticFunctions = visibleFunctions.map { fn ->
            FormulaBriefDescriptor(
                name = fn.getName(),
                title = fn.getLabel(androidContext),
                description = fn.getDescription(androidContext)
            )
        }

        return EditorResult.Success(FormulaCatalogDescriptor(
            syntax = FORMULA_HELP,
            operators = OPERATORS,
            functions = staticFunctions
        ))
    }

    /**
     * Minimal [KContext] wrapper that overrides [getGlobals] to return
     * the preset's globals.
     */
    private class PresetFormulaContext(
        private val preset: Preset,
        context: KContext
    ) : KContextWrapper(context) {
        /**
         * Returning the preset's root module makes parsed formulas look up globals in the loaded
         * preset rather than in the wrapped context.
         */
        override fun getGlobals(): GlobalsContext {
            return preset.getRootModule()
        }
    }

    companion object {
        /**
         * These strings are passed to the catalog verbatim.
         */
        private val OPERATORS = listOf(
            "+", "-", "*", "/", "%", "^",
            "=", "!=", "<", ">", "<=", ">=", "~=",
            "&", "|", "!"
        )

        /**
         * The dollar signs are escaped because a bare $ would start a Kotlin string template.
         */
        private const val FORMULA_HELP =
            "Kustom formulas use \$fn(args)\$ syntax. " +
            "Text outside delimiters is literal. " +
            "Arguments are comma-separated. " +
            "Strings don't need quotes unless they contain commas or parentheses. " +
            "Nesting: \$tc(upper, df(EEEE))\$. " +
            "Conditional: \$if(bi(level)<20, LOW, OK)\$."
    }
}
