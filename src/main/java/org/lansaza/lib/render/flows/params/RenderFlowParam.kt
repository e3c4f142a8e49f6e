/*
 * Defines typed parameter specs for render flow tasks, each converting between a stored string
 * wrapped in RenderFlowParamValue and a typed value such as a Cron, Uri, Boolean or String. For
 * user input, parse validates it and returns a RenderFlowResult carrying the encoded value. For
 * stored strings, decode turns them back into typed values and falls back to the spec's default
 * when the value is null. Display builds a readable form and, when a RenderFlowTaskContext is
 * supplied, can use its time zone, formula engine or Android string resources.
 */
package org.lansaza.lib.render.flows.params

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.StringRes
import com.cronutils.model.Cron
import com.cronutils.model.CronType
import com.cronutils.model.definition.CronDefinitionBuilder
import com.cronutils.model.time.ExecutionTime
import com.cronutils.parser.CronParser
import org.lansaza.lib.parser.ParsedFormula
import org.lansaza.lib.render.flows.RenderFlowScope
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.ocpsoft.prettytime.PrettyTime
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import java.util.Date

/**
 * An enumeration that contains the available types of [RenderFlowParamValue]
 */
sealed class RenderFlowParam<T> : RenderFlowParamSpec<T> {

    /**
     * A [RenderFlowParamValue] used to handle a [String] value that contains a Unix cron expression
     */
    data class CronString(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Cron,
        override val visible: RenderFlowScope.() -> Boolean = { true }
    ) : RenderFlowParamSpec<Cron> {

        /**
         * Shows the time left until the next execution, or the error message if it cannot be computed
         */
        override fun display(value: String?, fc: RenderFlowTaskContext?): String {
            return try {
                // An unknown zone id makes ZoneId.of throw, which the catch below turns into the
                // shown message.
                val time = fc?.timeZoneId()?.let { ZonedDateTime.now(ZoneId.of(it)) } ?: ZonedDateTime.now()
                // An empty Optional makes get() throw, which also ends in the catch.
                val duration: Duration = ExecutionTime.forCron(decode(value)).timeToNextExecution(time).get()
                // PrettyTime formats Date values, so the duration is added to the current epoch
                // millis and formatted against the same reference instant.
                val now = Date()
                val nextDate = Date(now.time + duration.toMillis())
                PrettyTime().setReference(now).format(nextDate)
            } catch (e: Exception) {
                // Falls back to an empty string when the exception carries no message.
                e.localizedMessage ?: e.message ?: ""
            }
        }

        // Goes through decode, so a null or unparsable value shows the default's expression.
        override fun asString(value: String?): String = decode(value).asString()

        // Stores the parsed Cron's asString output rather than the raw input; only
        // IllegalArgumentException is reported as an error.
        override fun parse(value: String, fc: RenderFlowTaskContext?): RenderFlowResult<Cron> {
            return try {
                val cron = parser.parse(value)
                RenderFlowResult.success(encode(cron), null, cron)
            } catch (e: IllegalArgumentException) {
                RenderFlowResult.error(e)
            }
        }

        // Unlike parse, this never throws: a null value or an unparsable expression yields
        // default.
        override fun decode(value: String?): Cron = value?.let {
            try {
                parser.parse(it)
            } catch (e: IllegalArgumentException) {
                default
            }
        } ?: default

        override fun encode(value: Cron): RenderFlowParamValue =
            RenderFlowParamValue(value.asString())

        companion object {
            // One parser for standard Unix cron is shared by every CronString and by
            // fromExpression.
            private val parser = CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX))

            // Propagates parse failures to the caller instead of falling back to a default.
            @JvmStatic
            fun fromExpression(expression: String): Cron = parser.parse(expression)
        }
    }

    /**
     * A [RenderFlowParamValue] used to handle a [Uri] pointing to a document
     */
    data class DocumentFile(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Uri,
        override val visible: RenderFlowScope.() -> Boolean = { true }
    ) : RenderFlowParamSpec<Uri> {

        // Runs only when both a value and a context exist; the URI must have been obtained with a
        // persistable grant for the resolver to accept it.
        override fun onSave(value: String?, fc: RenderFlowTaskContext?) {
            if (value != null && fc != null) {
                val uri = decode(value)
                // Keep read access to the document across restarts
                fc.requireContext().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }

        // Shows the last path segment with everything up to its last colon removed, e.g.
        // "primary:Download/a.pdf" becomes "Download/a.pdf"; with no segment it defers to the
        // spec's default display.
        override fun display(value: String?, fc: RenderFlowTaskContext?): String {
            return decode(value).lastPathSegment?.let { Regex(".*:").replace(it, "") }
                ?: super.display(value, fc)
        }

        // Stores uri.toString(), which decode later parses back.
        override fun parse(value: String, fc: RenderFlowTaskContext?): RenderFlowResult<Uri> {
            return try {
                val uri = Uri.parse(value)
                RenderFlowResult.success(encode(uri), null, uri)
            } catch (e: Exception) {
                RenderFlowResult.error(e)
            }
        }

        // A null value or an IllegalArgumentException from parsing yields default.
        override fun decode(value: String?): Uri = value?.let {
            try {
                Uri.parse(it)
            } catch (e: IllegalArgumentException) {
                default
            }
        } ?: default

        override fun encode(value: Uri): RenderFlowParamValue =
            RenderFlowParamValue(value.toString())
    }

    /**
     * A [RenderFlowParamValue] used to handle a [String] value that represents a [Boolean]
     */
    data class Switch(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Boolean,
        override val visible: RenderFlowScope.() -> Boolean = { true }
    ) : RenderFlowParamSpec<Boolean> {

        // Input is boolean text: "true" in any case becomes "1" and anything else, such as "yes",
        // becomes "0".
        override fun parse(value: String, fc: RenderFlowTaskContext?): RenderFlowResult<Unit> {
            return try {
                RenderFlowResult.success(encode(value.toBoolean()))
            } catch (e: Exception) {
                RenderFlowResult.error(e)
            }
        }

        // Expects the encoded form, so only "1" is true; a raw "true" would decode as false.
        override fun decode(value: String?): Boolean {
            return value?.let { it == "1" } ?: default
        }

        override fun encode(value: Boolean): RenderFlowParamValue {
            return RenderFlowParamValue(if (value) "1" else "0")
        }
    }

    /**
     * A [RenderFlowParamValue] used to handle a [String] value that contains a Global name
     */
    data class GlobalVar(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: RenderFlowScope.() -> Boolean = { true }
    ) : RenderFlowParamSpec<String> {

        override fun parse(
            value: String,
            fc: RenderFlowTaskContext?
        ): RenderFlowResult<Unit> =
            when {
                // The global lookup runs before the blank check, so with a context an unknown name
                // is reported as not found; without a context only blankness is checked.
                fc != null && !fc.hasGlobal(value) ->
                    RenderFlowResult.error("Global not found")
                value.isBlank() ->
                    RenderFlowResult.error("You must provide a value")
                else -> RenderFlowResult.success(
                    encode(value)
                )
            }

        // Returns the stored name unchanged, or default when nothing is stored.
        override fun decode(value: String?): String = value ?: default

        override fun encode(value: String): RenderFlowParamValue =
            RenderFlowParamValue(value)
    }

    /**
     * A [RenderFlowParamValue] used to handle a [String] value that contains a Formula
     */

    data class Text(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: RenderFlowScope.() -> Boolean = { true },
        val hint: String? = null,
        val allowFormula: Boolean = false,
        val singleLine: Boolean = true,
        val expandable: Boolean = false,
        val valueValidator: (value: String) -> Unit = { _ ->

        }
    ) : RenderFlowParamSpec<String> {
        // With formulas allowed and a context present, the evaluated result is shown, falling back
        // to the raw text when evaluation returns null.
        override fun display(value: String?, fc: RenderFlowTaskContext?): String {

            val str = decode(value)
            return if (allowFormula && fc != null) {
                fc.evaluateFormula(str) ?: str
            } else {
                str
            }
        }

        // valueValidator runs only on this formula path and rejects by throwing. Formula errors,
        // joined one per line, are passed as the second argument of an otherwise successful
        // result.
        override fun parse(value: String, fc: RenderFlowTaskContext?): RenderFlowResult<ParsedFormula> {
            return if (allowFormula) {
                // Without a context, or when parseFormula returns null, the raw value is stored
                // without validation.
                fc?.parseFormula(value)?.let { formula ->
                    try {
                        valueValidator(formula.source())
                        RenderFlowResult.success(
                            encode(formula.source()),
                            formula.errors().joinToString("\n") { it.toString() },
                            formula
                        )
                    } catch (e: Exception) {
                        RenderFlowResult.error(e)
                    }
                } ?: RenderFlowResult.success(encode(value))
            } else {
                RenderFlowResult.success(encode(value))
            }
        }


        // A null stored value yields default.
        override fun decode(value: String?): String = value ?: default

        override fun encode(value: String): RenderFlowParamValue =
            RenderFlowParamValue(value)
    }

    /**
     * A [RenderFlowParamValue] used to handle a [String] that is a selectable option
     *
     * @param entries A [Map] with the available options, the key is the option value, while the value is
     * the an option label. The label can be a [String] or a [StringRes]
     */
    data class Option<T>(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: RenderFlowScope.() -> Boolean = { true },
        val entries: Map<String, T>
    ) : RenderFlowParamSpec<String> {

        // Int values are treated as string resource ids; a missing resource shows the number
        // itself, and other types use toString.
        private fun label(context: Context, v: T): String = when {
            v is Int -> try {
                context.getString(v as Int)
            } catch (e: Resources.NotFoundException) {
                v.toString()
            }
            else -> v.toString()
        }

        // Shows the entry's label when the stored value is a key and a context exists; otherwise
        // shows the stored value as is.
        override fun display(value: String?, fc: RenderFlowTaskContext?): String {
            val str = decode(value)
            return entries.keys.firstOrNull { it == str }?.let { entries[it] }?.let {
                fc?.requireContext()?.let { context ->
                    label(context, it)
                }
            } ?: str
        }

        // Accepts any string; it is not checked against the keys of entries.
        override fun parse(value: String, fc: RenderFlowTaskContext?): RenderFlowResult<Unit> {
            return RenderFlowResult.success(encode(value))
        }

        override fun decode(value: String?): String = value ?: default

        override fun encode(value: String): RenderFlowParamValue =
            RenderFlowParamValue(value)

        // Builds a key-to-label map in the iteration order of entries, resolving resource ids with
        // the given context.
        fun labels(appContext: Context) = entries.map { it.key to label(appContext, it.value) }.toMap()

    }
}
