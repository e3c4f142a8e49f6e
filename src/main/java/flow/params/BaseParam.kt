/*
 * Defines the parameter kinds a flow task can have: text, switch, option, document file, cron
 * schedule and global-variable name. Each kind turns a stored string into a typed value with
 * parseValue, turns a typed value back into a RenderFlowParamValue with encode, checks raw editor
 * input with validate, and builds user-facing text with displayValue. Each parseValue returns the
 * param's default when the stored string is null, and Uri and cron parsing also return it when
 * parsing throws IllegalArgumentException. DocumentFile also reacts to newly set values by taking
 * a persistable read grant, and all CronString instances share one UNIX cron parser.
 */
package flow.params

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.StringRes
import androidx.core.net.toUri
import com.cronutils.model.Cron
import com.cronutils.model.CronType.UNIX
import com.cronutils.model.definition.CronDefinitionBuilder
import com.cronutils.model.time.ExecutionTime
import com.cronutils.parser.CronParser
import java.util.Date
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.params.RenderFlowResult
import org.lansaza.lib.serialization.Labeled
import org.ocpsoft.prettytime.PrettyTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Base class for Parameter encapsulation & behaviour
 */
sealed class BaseParam<T> : ParamSpec<T> {

    /**
     * Flow preference text parameter definition class
     */
    data class Text(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
        val hint: String? = null,
        val allowFormula: Boolean = false,
        val singleLine: Boolean = true,
        val expandable: Boolean = false,
        val valueValidator: (String) -> Unit = {},
    ) : ParamSpec<String> {

        // A null value falls back to default. Formula text is evaluated only when formulas are
        // allowed and a context exists, and a null evaluation result shows the raw text instead.
        override fun displayValue(value: String?, ctx: RenderFlowTaskContext?): String {
            val parsed = parseValue(value)
            return if (allowFormula && ctx != null) {
                ctx.evaluate(parsed) ?: parsed
            } else {
                parsed
            }
        }

        // Parsing and valueValidator run only for formula-enabled params that have a context. In
        // every other case validation succeeds and encodes the typed text unchanged.
        override fun validate(value: String, ctx: RenderFlowTaskContext?): RenderFlowResult<ParsedExpression> {
            return if (allowFormula) {
                if (ctx != null) {
                    val parsedExpression = ctx.parseForEditing(value)
                    try {
                        // The validator sees the evaluated result text, not the raw formula, while
                        // the typed text is what gets encoded; any exception it throws becomes a
                        // failure.
                        valueValidator(parsedExpression.result)
                        // Parse errors do not fail validation. They are joined with newlines into
                        // the result's message, which is null when there are none, and the parsed
                        // expression is passed along with the result.
                        RenderFlowResult.success(
                            encode(value),
                            parsedExpression.errors.takeIf { it.isNotEmpty() }?.joinToString("\n") { it.toString() },
                            parsedExpression,
                        )
                    } catch (e: Exception) {
                        RenderFlowResult.failure(e)
                    }
                } else {
                    RenderFlowResult.success(encode(value))
                }
            } else {
                RenderFlowResult.success(encode(value))
            }
        }

        override fun parseValue(value: String?) = value ?: default

        override fun encode(value: String) = RenderFlowParamValue(value)
    }


    /**
     * Flow preference switch parameter definition class
     */
    data class Switch(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Boolean,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
    ) : ParamSpec<Boolean> {

        // Only the exact string "1" reads as true, so any other non-null text, including "true",
        // reads as false. Only null yields default.
        override fun parseValue(value: String?) = value?.let { "1" == value } ?: default

        // Writes "1" or "0", the forms parseValue reads back.
        override fun encode(value: Boolean) = RenderFlowParamValue(if (value) "1" else "0")

        // String.toBoolean returns true only for "true" in any letter case, so every other input
        // encodes as "0".
        override fun validate(value: String, ctx: RenderFlowTaskContext?): RenderFlowResult<Unit> = try {
            RenderFlowResult.success(encode(value.toBoolean()))
        } catch (e: Exception) {
            RenderFlowResult.failure(e)
        }
    }


    /**
     * Flow preference option param definition class
     */
    data class Option<T>(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
        val entries: Map<String, T>
    ) : ParamSpec<String> {

        // A key found in entries is shown by its label, but only when a context is available.
        // Otherwise the key itself is shown, so a stored "fast" that has no entry displays as
        // "fast".
        override fun displayValue(value: String?, ctx: RenderFlowTaskContext?): String {
            val key = parseValue(value)
            return entries.keys.firstOrNull { key == it }
                ?.let {
                    entries[it]?.let { entry ->
                        // Only attempt formatting if context is available
                        ctx?.appContext?.let { entry.labelFor(it) }
                    }
                }
                ?: key
        }

        // Any text is accepted, including keys that are not in entries.
        override fun validate(value: String, ctx: RenderFlowTaskContext?): RenderFlowResult<Unit> =
            RenderFlowResult.success(
                encode(value),
            )

        override fun parseValue(value: String?) = value ?: default

        override fun encode(value: String) = RenderFlowParamValue(value)

        /**
         * Gets the list of options, labelled with their localized (translated) labels
         */
        fun getLocalizedEntries(appContext: Context): Map<String, String> = entries
            .map { it.key to it.value.labelFor(appContext) }
            .toMap()

        // Labeled values supply their own label. An Int is treated as a string resource id and
        // falls back to its number text when no such resource exists. Other types use toString.
        private fun T.labelFor(context: Context): String {
            return when (this) {
                is Labeled -> label(context)

                is Int -> try {
                    context.getString(this)
                } catch (e: Resources.NotFoundException) {
                    this.toString()
                }

                // Handle string "resource" with formatting capabilities
                is StringResource -> try {
                    // Int arguments are first tried as resource ids and are kept as plain Ints
                    // when no resource is found, so an argument 5 with no matching resource is
                    // passed to the format as the number 5.
                    val formatArgs = args.map {
                        if (it is Int) {
                            try { context.getString(it) } catch (e: Resources.NotFoundException) { it }
                        } else it
                    }.toTypedArray()
                    context.getString(resId, *formatArgs)
                } catch (e: Resources.NotFoundException) {
                    "Invalid resource ID"
                }

                else -> this.toString()
            }
        }

        // Because args is an array, the generated equals and hashCode compare it by reference, not
        // by its contents.
        data class StringResource(val resId: Int, val args: Array<Any>)
    }


    /**
     * Flow preference document file (uri) param definition class
     */
    data class DocumentFile(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Uri,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
    ) : ParamSpec<Uri> {

        override fun displayValue(value: String?, ctx: RenderFlowTaskContext?): String {
            // Everything up to the last colon in the final path segment is removed, so a segment
            // "primary:Docs/a.txt" displays as "Docs/a.txt". A Uri with no path segment falls back
            // to the inherited display.
            return parseValue(value).lastPathSegment?.replace(".*:".toRegex(), "") ?: super.displayValue(value, ctx)
        }

        override fun validate(value: String, ctx: RenderFlowTaskContext?): RenderFlowResult<Uri> =
            try {
                val uri = value.toUri()
                RenderFlowResult.success(
                    encode(uri),
                    data = uri,
                )
            } catch (e: Exception) {
                RenderFlowResult.failure(e)
            }

        // A null value or text that makes toUri throw IllegalArgumentException yields default.
        override fun parseValue(value: String?): Uri = try {
            value?.toUri() ?: default
        } catch (e: IllegalArgumentException) {
            default
        }

        // Runs only when both a value and an app context are present. It asks the content resolver
        // to keep read access to the chosen document, so the flow can open it again later.
        override fun onValueSet(value: String?, ctx: RenderFlowTaskContext?) {
            value?.let {
                ctx?.appContext?.let { context ->
                    context.contentResolver.takePersistableUriPermission(
                        parseValue(value),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION,
                    )
                }
            }
        }

        override fun encode(value: Uri) = RenderFlowParamValue(value.toString())
    }


    /**
     * Flow preference cron param definition class
     */
    data class CronString(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Cron,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
    ) : ParamSpec<Cron> {

        // Computes the duration until the next firing, measured from now in the context's zone.
        // That duration is added to the current time and rendered by PrettyTime as relative text.
        // If anything throws, for example get on an empty next-execution result, the exception
        // message is displayed instead.
        override fun displayValue(value: String?, ctx: RenderFlowTaskContext?): String =
            try {
                // The id is passed to ZoneId.of, and a null id means the system default zone is
                // used.
                val zoneId = ctx?.getZoneId()
                (ZonedDateTime.now().takeIf { zoneId == null } ?: ZonedDateTime.now(ZoneId.of(zoneId)))
                    .let {
                        ExecutionTime.forCron(parseValue(value)).timeToNextExecution(it)
                    }
                    .get()
                    .let {
                        // The same instant serves as PrettyTime's reference, so the phrase
                        // reflects only the computed duration.
                        val now = Date()
                        Date(now.time + it.toMillis())
                            .let { future ->
                                PrettyTime()
                                    .setReference(now)
                                    .format(future)
                            }
                    }
            } catch (e: Exception) {
                e.localizedMessage ?: e.message ?: ""
            }

        // Unlike parseValue, an invalid expression here produces a failure rather than the
        // default.
        override fun validate(value: String, ctx: RenderFlowTaskContext?) = try {
            val cron = PARSER.parse(value)
            RenderFlowResult.success(
                encode(cron),
                data = cron,
            )
        } catch (e: Exception) {
            RenderFlowResult.failure(e)
        }

        // Only IllegalArgumentException falls back to default. Any other exception from the parser
        // propagates to the caller.
        override fun parseValue(value: String?) = try {
            value?.let {
                PARSER.parse(value)
            } ?: default
        } catch (e: IllegalArgumentException) {
            default
        }

        // Round-trips the text through the parser, so the stored text is shown in cron-utils' own
        // string form, and unparseable text shows the default's expression.
        override fun formatValue(value: String?): String = parseValue(value).asString()

        override fun encode(value: Cron) = RenderFlowParamValue(value.asString())

        companion object {

            // The UNIX definition expects five fields: minute, hour, day of month, month and day
            // of week.
            private val PARSER = CronParser(CronDefinitionBuilder.instanceDefinitionFor(UNIX))

            @JvmStatic
            fun fromExpression(expression: String): Cron = PARSER.parse(expression)
        }
    }


    /**
     * Flow preference global variable param definition class
     */
    data class GlobalVar(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
    ) : ParamSpec<String> {

        // The global lookup runs before the blank check. With a context, a blank value therefore
        // fails as "Global not found" whenever hasGlobal rejects it, and without a context only
        // blankness is checked.
        override fun validate(value: String, ctx: RenderFlowTaskContext?): RenderFlowResult<Unit> {
            return when {
                ctx != null && !ctx.hasGlobal(value) -> RenderFlowResult.failure<Unit>("Global not found")
                value.isBlank() -> RenderFlowResult.failure<Unit>("You must provide a value")
                else -> RenderFlowResult.success(
                    encode(value),
                )
            }
        }

        override fun parseValue(value: String?) = value ?: default

        override fun encode(value: String) = RenderFlowParamValue(value)
    }
}
