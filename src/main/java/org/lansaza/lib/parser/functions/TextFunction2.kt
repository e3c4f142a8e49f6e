/*
 * Implements the "tc" text function for the expression evaluator: evaluate reads a mode name and a
 * text, then compares the mode against the companion constants, ignoring case, and runs the first
 * matching transformation. Each mode pulls any further arguments it needs from the same iterator
 * and returns at once. An unmatched mode ends in an exception, and every failure inside evaluate
 * is rethrown as a FunctionException. The init block registers the two leading arguments and the
 * usage examples, and the two private comparators serve only the asort and nsort modes.
 */
package org.lansaza.lib.parser.functions

import android.text.Html
import com.jayway.jsonpath.JsonPath
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.extensions.UnicodeTextType
import org.lansaza.lib.extensions.detectUnicodeType
import org.lansaza.lib.extensions.parseFloatFromText
import org.lansaza.lib.extensions.readJsonPathString
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.utils.StringUtils
import org.lansaza.lib.text.NumberHelper
import org.lansaza.lib.text.RomanNumber
import java.net.URLEncoder
import java.util.EnumSet

/**
 * Various methods to manipulate text.
 */
class TextFunction2 : DocumentedFunction("tc", ui.R.string.function_text_title, ui.R.string.function_text_desc, 2, 4) {

    /**
     * Registers the mode and text arguments that every mode reads first, then example calls;
     * addFunctionExample strings hold only the argument list, while addExample strings hold a
     * whole $tc(...)$ expression.
     */
    init {
        addArgument(DocumentedFunction.ArgType.OPTION, "mode", ui.R.string.function_text_arg_mode, false)
        addArgument(DocumentedFunction.ArgType.TEXT, "text", ui.R.string.function_text_arg_text, false)
        addFunctionExample("low, \"sOme tExT\"", ui.R.string.function_text_example_low)
        addFunctionExample("up, \"sOme tExT\"", ui.R.string.function_text_example_up)
        addFunctionExample("cap, \"sOme tExT\"", ui.R.string.function_text_example_cap)
        addFunctionExample("cut, \"sOme tExT\", 4", ui.R.string.function_text_example_cut1)
        addFunctionExample("ell, \"sOme tExT\", 4", ui.R.string.function_text_example_ell)
        addFunctionExample("cut, \"sOme tExT\", 2, 5", ui.R.string.function_text_example_cut2)
        addFunctionExample("cut, \"sOme tExT\", -2", ui.R.string.function_text_example_cut3)
        addFunctionExample("count, \"To be or not to be\", be", ui.R.string.function_text_example_count)
        addFunctionExample("utf, \"201\"", ui.R.string.function_text_example_utf)
        addFunctionExample("len, \"sOme tExT\"", ui.R.string.function_text_example_len)
        addFunctionExample("n2w, 42", ui.R.string.function_text_example_n2w)
        addFunctionExample("ord, 1", ui.R.string.function_text_example_ord)
        addFunctionExample("roman, \"Year 476?\"", ui.R.string.function_text_example_roman)
        addFunctionExample("lpad, 5, 10, 0", ui.R.string.function_text_example_lpad)
        addFunctionExample("rpad, 5, 10, 0", ui.R.string.function_text_example_rpad)
        addExample("\$tc(split, \"SuperXOneXZed\", \"X\", 1)\$", ui.R.string.function_text_example_split)
        addExample("\$tc(reg, \"Foobar one\", \"o+\", X)\$", ui.R.string.function_text_example_reg)
        addFunctionExample("html, \"<b>Four</b> is %gt; than 3\"", ui.R.string.function_text_example_html)
        addFunctionExample("url, \"an URL parameter with 'strange!' symbols\"", ui.R.string.function_text_example_url)
        addFunctionExample("fmt, \"Padded number '%05d' or text '%5s'\", 3, foo", ui.R.string.function_text_example_fmt)
        addFunctionExample("nfmt, \"Total is 30000.12\"", ui.R.string.function_text_example_nfmt)
        addFunctionExample("lines, \"This is\ntwo lines\"", ui.R.string.function_text_example_lines)
        addFunctionExample("json, \"{'a':1,'b':2}\", \".a\"", ui.R.string.function_text_example_json)
        // The type example is paired with every UnicodeTextType value as its set of options.
        addExampleWithOptions(
            "\$tc(type, \"Это лучшее приложение в мире!\")\$",
            ui.R.string.function_text_example_type,
            EnumSet.allOf<UnicodeTextType>(UnicodeTextType::class.java)
        )
        addFunctionExample("asort, \"zebra apple banana\"", ui.R.string.function_text_example_asort)
        addExample("\$tc(asort, \"cherry:apple:banana\", \":\", \"desc\")\$", ui.R.string.function_text_example_asort_desc)
        addFunctionExample("nsort, \"3,1,2\", \",\"", ui.R.string.function_text_example_nsort)
        addExample("\$tc(nsort, \"afoo2:blabla3:zebra1\", \":\")\$", ui.R.string.function_text_example_nsort_extract)
    }

    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ExpressionContext): Any {
        // Wrapping all modes lets a NoSuchElementException from any arguments.next() call be
        // reported as a wrong argument count.
        try {
            val mode = nextText(arguments)
            val text = nextText(arguments)
            
            if (REG.equals(mode, ignoreCase = true)) {
                val pattern = arguments.next().toString()
                val replacement = arguments.next().toString()
                // The broker for BrokerType.CONTENT is cast to ContentBroker, which does the
                // actual regex replacement.
                val broker = context.kContext.getBroker(BrokerType.CONTENT) as ContentBroker
                return broker.replaceRegex(text, pattern, replacement)
            }
            
            if (SPLIT.equals(mode, ignoreCase = true)) {
                val regex = arguments.next().toString()
                // The index defaults to 0. For "SuperXOneXZed" split on "X", the pieces are Super,
                // One and Zed, so index 1 gives "One"; an index past the end returns "".
                val index = if (arguments.hasNext()) nextInt(arguments) else 0
                // splitByWholeSeparator matches the separator as a literal whole string, not as a
                // regex.
                val lines = org.apache.commons.lang3.StringUtils.splitByWholeSeparator(text, regex)
                if (lines != null && lines.size > index) {
                    return lines[index]
                }
                return ""
            }
            
            if (LOW.equals(mode, ignoreCase = true)) {
                // Case mapping uses the locale from the context config, so locale-specific letter
                // rules apply.
                return text.lowercase(context.config.locale)
            }
            
            if (UP.equals(mode, ignoreCase = true)) {
                return text.uppercase(context.config.locale)
            }
            
            if (CAP.equals(mode, ignoreCase = true)) {
                return StringUtils.capitalizeWords(text)
            }
            
            if (HTML.equals(mode, ignoreCase = true)) {
                // Html.fromHtml parses the markup and entities into styled text, and toString
                // keeps only the plain characters.
                return Html.fromHtml(text).toString()
            }
            
            if (COUNT.equals(mode, ignoreCase = true)) {
                // Counts non-overlapping occurrences, so "be" in "To be or not to be" gives 2.
                return org.apache.commons.lang3.StringUtils.countMatches(text, nextText(arguments))
            }
            
            if (URL.equals(mode, ignoreCase = true)) {
                // An unsupported charset name makes URLEncoder throw, and the catch below rethrows
                // that error.
                val charset = if (arguments.hasNext()) nextText(arguments) else "utf-8"
                return URLEncoder.encode(text, charset)
            }
            
            if (FMT.equals(mode, ignoreCase = true)) {
                // All remaining arguments become format arguments in order, so they must match the
                // placeholders in text.
                val args = ArrayList<Any>()
                while (arguments.hasNext()) {
                    args.add(arguments.next())
                }
                return String.format(text, *args.toTypedArray())
            }
            
            // With two numbers, the second is a length rather than an end index, so cut "sOme
            // tExT", 2, 5 becomes substring(2, 7), which is "me tE". With one positive number n,
            // the result is the first n characters ("sOme" for 4). With one negative number, the
            // result is the last characters ("xT" for -2). Commons substring clamps out-of-range
            // indices instead of throwing.
            if (CUT.equals(mode, ignoreCase = true) || ELL.equals(mode, ignoreCase = true)) {
                val start = nextInt(arguments)
                var result: String
                if (arguments.hasNext()) {
                    val end = nextInt(arguments)
                    result = org.apache.commons.lang3.StringUtils.substring(text, start, start + end)
                } else {
                    if (start < 0) {
                        result = org.apache.commons.lang3.StringUtils.substring(text, start)
                    } else {
                        result = org.apache.commons.lang3.StringUtils.substring(text, 0, start)
                    }
                }
                // ell appends "..." only when characters were actually dropped and something is
                // left: "sOme tExT" with 4 gives "sOme...", which is three characters longer than
                // requested.
                return if (ELL.equals(mode, ignoreCase = true) && text.length > result.length && result.length > 0) {
                    result + "..."
                } else result
            }
            
            if (UTF.equals(mode, ignoreCase = true)) {
                // The text is read as a hexadecimal code point, so "201" is decoded as 0x201.
                // Non-hex text or an invalid code point throws, and the catch below rethrows that
                // error.
                val codePoint = Integer.decode("0x" + text)
                return String(Character.toChars(codePoint))
            }
            
            if (ORD.equals(mode, ignoreCase = true)) {
                val language = context.config.language
                // The text must parse as a plain integer, otherwise NumberFormatException is
                // rethrown as a FunctionException.
                return NumberHelper.getOrdinalSuffix(language, Integer.parseInt(text))
            }
            
            if (N2W.equals(mode, ignoreCase = true)) {
                val language = context.config.language
                return NumberHelper.spellOutNumbers(language, text)
            }
            
            if (JSON.equals(mode, ignoreCase = true)) {
                // Checking here reports a missing path as an argument-count error before the JSON
                // is parsed.
                if (!arguments.hasNext()) {
                    throw DocumentedFunction.FunctionException("Invalid number of arguments")
                }
                val path = arguments.next().toString()
                val ctx = JsonPath.parse(text)
                return ctx.readJsonPathString(path)
            }
            
            if (ROMAN.equals(mode, ignoreCase = true)) {
                return RomanNumber.toRomanInText(text)
            }
            
            if (LEN.equals(mode, ignoreCase = true)) {
                // The length is counted in UTF-16 units, so a character outside the Basic
                // Multilingual Plane counts as 2.
                return text.length
            }

            // lpad "5", 10, "0" gives "0000000005"; rpad adds the same padding on the right. The
            // padding is repeated or cut to reach size, and text already at least size long is
            // returned unchanged.
            if (LPAD.equals(mode, ignoreCase = true) || RPAD.equals(mode, ignoreCase = true)) {
                val size = nextInt(arguments)
                val padStr = arguments.next().toString()
                // An empty pad string skips padding and returns the text as is.
                if (padStr.length > 0) {
                    if (LPAD.equals(mode, ignoreCase = true)) {
                        return org.apache.commons.lang3.StringUtils.leftPad(text, size, padStr)
                    } else {
                        return org.apache.commons.lang3.StringUtils.rightPad(text, size, padStr)
                    }
                }
                return text
            }

            if (NFMT.equals(mode, ignoreCase = true)) {
                // The locale comes from LocaleSettings for the app context, not from
                // context.config as in the low and up modes.
                val locale = LocaleSettings.get(context.appContext).locale
                return NumberHelper.formatNumbersForLocale(locale, text)
            }
            
            if (LINES.equals(mode, ignoreCase = true)) {
                // Trimming every char up to a space removes a trailing newline, so it does not
                // count as an extra line; "This is\ntwo lines" gives 2, and empty text gives 1.
                return text.trim { it <= ' ' }.split("\n").size
            }
            
            if (TYPE.equals(mode, ignoreCase = true)) {
                return text.trim { it <= ' ' }.detectUnicodeType().toString()
            }
            
            if (NSORT.equals(mode, ignoreCase = true) || ASORT.equals(mode, ignoreCase = true)) {
                val isNumeric = NSORT.equals(mode, ignoreCase = true)
                val separator = if (arguments.hasNext()) nextText(arguments) ?: " " else " "
                // The order argument is lowercased; any value other than desc or rand leaves the
                // ascending order.
                val order = if (arguments.hasNext()) {
                    nextText(arguments).lowercase()
                } else {
                    ASC
                }
                // Kotlin's split with a String separator is literal; joining with the same
                // separator afterwards restores the original delimiter.
                var lines = text.split(separator)
                if (isNumeric) {
                    // Each entry is paired with the number parsed from it and sorted by that
                    // number alone, keeping the original text. So "afoo2:blabla3:zebra1" becomes
                    // zebra1:afoo2:blabla3. The sort is stable, so entries with equal keys keep
                    // their input order.
                    lines = lines.map { Pair(it.parseFloatFromText(), it) }
                        .sortedWith(FloatPairComparator())
                        .map { it.second }
                } else {
                    // Plain String comparison orders by char code, so all uppercase letters sort
                    // before lowercase ones.
                    lines = lines.sortedWith(StringComparator())
                }
                // Descending is produced by reversing the ascending sort; rand shuffles the sorted
                // list, so its result does not depend on the sort.
                if (DESC.equals(order, ignoreCase = true)) {
                    lines = lines.reversed()
                } else if (RAND.equals(order, ignoreCase = true)) {
                    lines = lines.shuffled()
                }
                return lines.joinToString(separator)
            }
            
            // Reached only when the mode matched none of the names above.
            throw DocumentedFunction.FunctionException("Invalid conversion mode: $mode")
        } catch (iie: NoSuchElementException) {
            throw DocumentedFunction.FunctionException("Invalid number of arguments")
        } catch (e: Exception) {
            throw DocumentedFunction.FunctionException(e.message)
        }
    }

    /**
     * Natural String order, as used by asort.
     */
    private class StringComparator : Comparator<String> {
        override fun compare(a: String, b: String): Int {
            return compareValues(a, b)
        }
    }

    /**
     * Compares only the parsed numbers and ignores the text. compareValues places a null key (no
     * number parsed) before any number.
     */
    private class FloatPairComparator : Comparator<kotlin.Pair<Float?, String>> {
        override fun compare(a: kotlin.Pair<Float?, String>, b: kotlin.Pair<Float?, String>): Int {
            return compareValues(a.first, b.first)
        }
    }

    override fun getIcon(): Int {
        return ui.R.drawable.ic_function_tc
    }

    /**
     * Mode names matched against the first argument ignoring case; ASC, DESC and RAND are the
     * order values for the sort modes, not modes themselves.
     */
    companion object {

        private val ROMAN = "roman"
        private val LINES = "lines"
        private val TYPE = "type"
        private val COUNT = "count"
        private val URL = "url"
        private val ASORT = "asort"
        private val NSORT = "nsort"
        private val JSON = "json"
        private val ASC = "asc"
        private val DESC = "desc"
        private val RAND = "rand"
        private val LOW = "low"
        private val UP = "up"
        private val CAP = "cap"
        private val CUT = "cut"
        private val ELL = "ell"
        private val REG = "reg"
        private val UTF = "utf"
        private val LEN = "len"
        private val ORD = "ord"
        private val N2W = "n2w"
        private val LPAD = "lpad"
        private val RPAD = "rpad"
        private val HTML = "html"
        private val FMT = "fmt"
        private val NFMT = "nfmt"
        private val SPLIT = "split"
    }
}
