/*
 * Implements the "tc" parser function, which takes a mode name and a text and returns the text
 * transformed according to that mode. The init block registers the documented arguments and usage
 * examples. evaluate reads the mode and text from the argument iterator, then walks a chain of
 * case-insensitive comparisons against the companion constants, and each branch pulls only the
 * extra arguments it needs. Some modes hand the work to the content broker, the locale formatter,
 * the Roman numeral helper or the capitalizer. Exceptions raised inside evaluate are rethrown as a
 * FunctionException.
 */
package org.lansaza.lib.parser.functions

import android.text.Html
import java.net.URLEncoder
import java.util.EnumSet
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.LocaleConfig
import org.lansaza.lib.R
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.extensions.UnicodeTextType
import org.lansaza.lib.extensions.unicodeTypes
import org.lansaza.lib.format.LocaleFormatter
import org.lansaza.lib.format.RomanNumerals
import org.lansaza.lib.parser.ParserContext
import org.lansaza.lib.utils.TextCapitalizer

/**
 * Text Modifications
 */
class TextFunction : DocumentedFunction("tc", R.string.function_text_title, R.string.function_text_desc, 2, 4) {
    override fun getIcon(): Int =
        R.drawable.ic_function_tc

    /**
     * Only the mode and text arguments are registered here; the extra arguments each mode reads
     * are shown only through the examples below.
     */
    init {
        addArgument(DocumentedFunction.ArgType.OPTION, "mode", R.string.function_text_arg_mode, false)
        addArgument(DocumentedFunction.ArgType.TEXT, "text", R.string.function_text_arg_text, false)
        addExample("low, \"sOme tExT\"", R.string.function_text_example_low)
        addExample("up, \"sOme tExT\"", R.string.function_text_example_up)
        addExample("cap, \"sOme tExT\"", R.string.function_text_example_cap)
        addExample("cut, \"sOme tExT\", 4", R.string.function_text_example_cut1)
        addExample("ell, \"sOme tExT\", 4", R.string.function_text_example_ell)
        addExample("cut, \"sOme tExT\", 2, 5", R.string.function_text_example_cut2)
        addExample("cut, \"sOme tExT\", -2", R.string.function_text_example_cut3)
        addExample("count, \"To be or not to be\", be", R.string.function_text_example_count)
        addExample("utf, \"201\"", R.string.function_text_example_utf)
        addExample("len, \"sOme tExT\"", R.string.function_text_example_len)
        addExample("n2w, 42", R.string.function_text_example_n2w)
        addExample("ord, 1", R.string.function_text_example_ord)
        addExample("roman, \"Year 476?\"", R.string.function_text_example_roman)
        addExample("lpad, 5, 10, 0", R.string.function_text_example_lpad)
        addExample("rpad, 5, 10, 0", R.string.function_text_example_rpad)
        // The split and reg examples are given as full $tc(...)$ expressions rather than bare
        // argument lists.
        addFunctionExample("\$tc(split, \"SuperXOneXZed\", \"X\", 1)\$", R.string.function_text_example_split)
        addFunctionExample("\$tc(reg, \"Foobar one\", \"o+\", X)\$", R.string.function_text_example_reg)
        addExample("html, \"<b>Four</b> is %gt; than 3\"", R.string.function_text_example_html)
        addExample("url, \"an URL parameter with 'strange!' symbols\"", R.string.function_text_example_url)
        addExample("nfmt, \"Total is 30000.12\"", R.string.function_text_example_nfmt)
        addExample("lines, \"This is${Char(10)}two lines\"", R.string.function_text_example_lines)
        // The type example is documented together with every UnicodeTextType value.
        addEnumExample("\$tc(type, \"Это лучшее приложение в мире!\")\$",
                R.string.function_text_example_type, EnumSet.allOf(UnicodeTextType::class.java))
    }

    @Throws(DocumentedFunction.FunctionException::class)
    public override fun evaluate(arguments: Iterator<Any>, c: ParserContext): Any {
        try {
            val mode = nextString(arguments)
            // The text is converted with toString, so a numeric argument such as 42 is handled as
            // the string "42".
            val text = arguments.next().toString()
            // Starts as the unchanged text, which is what lpad and rpad return when the pad string
            // is empty.
            var result: Any = text
            // Modes are matched ignoring case, so "LOW" and "low" pick the same branch; the first
            // matching branch wins.
            if (REG_MODE.equals(mode, ignoreCase = true)) {
                val pattern = arguments.next().toString()
                val replacement = arguments.next().toString()
                // The replacement is delegated to the content broker from the context; if that
                // broker is not a ContentBroker, the cast fails and ends in a FunctionException.
                result = (c.kContext.getBroker(BrokerType.CONTENT) as ContentBroker).regexReplace(text, pattern, replacement)
            } else if (SPLIT_MODE.equals(mode, ignoreCase = true)) {
                val separator = arguments.next().toString()
                // The piece index defaults to 0 when omitted.
                val pos = if (arguments.hasNext()) nextInt(arguments) else 0
                // StringUtils.split treats each character of the separator as a delimiter and
                // drops empty pieces, so "SuperXOneXZed" split on "X" gives Super, One and Zed,
                // and index 1 yields "One".
                val splits = StringUtils.split(text, separator)
                // An index past the last piece gives an empty string rather than an error.
                if (splits != null && splits.size > pos) {
                    result = splits[pos]
                } else {
                    result = ""
                }
            } else if (LOW_MODE.equals(mode, ignoreCase = true)) {
                // Case conversion uses the parser context locale.
                result = text.toLowerCase(c.localeInfo.locale)
            } else if (UP_MODE.equals(mode, ignoreCase = true)) {
                result = text.toUpperCase(c.localeInfo.locale)
            } else if (CAP_MODE.equals(mode, ignoreCase = true)) {
                result = TextCapitalizer.capitalize(text)
            } else if (HTML_MODE.equals(mode, ignoreCase = true)) {
                result = Html.fromHtml(text).toString()
            } else if (COUNT_MODE.equals(mode, ignoreCase = true)) {
                // Counts non-overlapping occurrences, so "be" in "To be or not to be" gives 2.
                result = StringUtils.countMatches(text, nextString(arguments))
            } else if (URL_MODE.equals(mode, ignoreCase = true)) {
                // The charset defaults to utf-8 and spaces become "+"; an unknown charset name
                // ends in a FunctionException through the generic catch.
                result = URLEncoder.encode(text, if (arguments.hasNext()) nextString(arguments) else "utf-8")
            } else if (CUT_MODE.equals(mode, ignoreCase = true) || ELL_MODE.equals(mode, ignoreCase = true)) {
                // With one number n, a value of n ≥ 0 keeps the first n characters and n < 0 keeps
                // the last -n; with a second number, that number is a length counted from start.
                val start = nextInt(arguments)
                val output: String
                if (arguments.hasNext()) {
                    // For "sOme tExT", 2, 5 this takes indices 2 up to 7, giving "me tE";
                    // StringUtils.substring clamps out-of-range bounds instead of throwing.
                    output = StringUtils.substring(text, start, start + nextInt(arguments))
                } else if (start < 0) {
                    // A negative start counts from the end, so -2 on "sOme tExT" gives "xT".
                    output = StringUtils.substring(text, start)
                } else {
                    output = StringUtils.substring(text, 0, start)
                }
                // The ellipsis is added only when something was cut off and the kept part is not
                // empty, so "sOme tExT", 4 becomes "sOme...".
                result = if (ELL_MODE.equals(mode, ignoreCase = true) && text.length > output.length && output.length > 0) {
                    output + "..."
                } else {
                    output
                }
            } else if (UTF_MODE.equals(mode, ignoreCase = true)) {
                // The text is read as hex digits, so "201" means code point 0x201, and both
                // UTF-16 units of a code point above the basic plane are kept.
                result = String(Character.toChars(Integer.decode("0x$text")
                        .toInt()))
            } else if (ORD_MODE.equals(mode, ignoreCase = true)) {
                // The text must parse as an int; otherwise the NumberFormatException surfaces as a
                // FunctionException.
                result = LocaleFormatter.ordinal(c.localeInfo.context, Integer.parseInt(text))
            } else if (N2W_MODE.equals(mode, ignoreCase = true)) {
                result = LocaleFormatter.numberToWords(c.localeInfo.context, text)
            } else if (ROMAN_MODE.equals(mode, ignoreCase = true)) {
                result = RomanNumerals.toRoman(text)
            } else if (LEN_MODE.equals(mode, ignoreCase = true)) {
                // Length is counted in UTF-16 units, so a character outside the basic plane counts
                // as 2.
                result = text.length
            } else if (LPAD_MODE.equals(mode, ignoreCase = true) || RPAD_MODE.equals(mode, ignoreCase = true)) {
                val length = nextInt(arguments)
                // The pad string may be longer than one character; StringUtils repeats it and cuts
                // it to fit.
                val kchar = arguments.next().toString()
                if (kchar.isNotEmpty()) {
                    if (LPAD_MODE.equals(mode, ignoreCase = true)) {
                        // Pads to the total length, so "5" with 10 and "0" becomes "0000000005";
                        // text already at least that long is returned as is.
                        result = StringUtils.leftPad(text, length, kchar)
                    } else {
                        result = StringUtils.rightPad(text, length, kchar)
                    }
                }
            } else if (NFMT_MODE.equals(mode, ignoreCase = true)) {
                // Unlike low and up, number formatting takes its locale from LocaleConfig for the
                // application context.
                result = LocaleFormatter.formatNumber(LocaleConfig.getInstance(c.appContext).locale, text)
            } else if (LINES_MODE.equals(mode, ignoreCase = true)) {
                // Characters up to and including a space are trimmed first, so leading or trailing
                // newlines are not counted; an empty text still yields 1 because splitting it
                // gives one empty piece.
                result = text.trim { it <= ' ' }.split("\n").toTypedArray().size
            } else if (TYPE_MODE.equals(mode, ignoreCase = true)) {
                // Returns the string form of the Unicode text types found in the trimmed text.
                result = text.trim { it <= ' ' }.unicodeTypes().toString()
            } else {
                throw DocumentedFunction.FunctionException("Invalid conversion mode: $mode")
            }
            return result
        } catch (e: NoSuchElementException) {
            throw DocumentedFunction.FunctionException("Invalid number of arguments")
        } catch (e: Exception) {
            throw DocumentedFunction.FunctionException(e.message)
        }

    }

    /**
     * These are the mode names accepted as the first argument, compared ignoring case.
     */
    companion object {
        private val COUNT_MODE = "count"
        private val URL_MODE = "url"
        private val LOW_MODE = "low"
        private val UP_MODE = "up"
        private val CAP_MODE = "cap"
        private val CUT_MODE = "cut"
        private val ELL_MODE = "ell"
        private val REG_MODE = "reg"
        private val UTF_MODE = "utf"
        private val LEN_MODE = "len"
        private val ORD_MODE = "ord"
        private val N2W_MODE = "n2w"
        private val LPAD_MODE = "lpad"
        private val RPAD_MODE = "rpad"
        private val HTML_MODE = "html"
        private val NFMT_MODE = "nfmt"
        private val SPLIT_MODE = "split"
        private val ROMAN_MODE = "roman"
        private val LINES_MODE = "lines"
        private val TYPE_MODE = "type"
    }
}
