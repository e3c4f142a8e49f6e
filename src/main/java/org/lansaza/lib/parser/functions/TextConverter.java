/*
 * Implements the tc text function: the first argument picks a conversion mode, the second is the
 * text, and some modes read up to two more arguments. call reads the mode and text first. It then
 * dispatches on the mode, case-insensitively, to String methods, g_2 helpers, the content broker,
 * NumberHelper, RomanNumber or android.text.Html. Every failure, from a missing argument to a bad
 * number, leaves call as a FunctionException.
 */
package org.lansaza.lib.parser.functions;

import android.text.Html;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import k.a.a.b.g_2;

import org.lansaza.config.LocaleConfig;
import org.lansaza.engine.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ContentBroker;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.text.NumberHelper;
import org.lansaza.lib.text.RomanNumber;
import org.lansaza.lib.utils.StringHelper;

public class TextConverter extends DocumentedFunction {

    public TextConverter() {
        super("tc", R.string.function_text, 2, 4);
        addArgument(ArgType.OPTION, "mode", R.string.function_text_arg_mode, false);
        addArgument(ArgType.TEXT, "text", R.string.function_text_arg_text, false);
        addArgumentExample("low, \"sOme tExT\"", R.string.function_text_example_low);
        addArgumentExample("up, \"sOme tExT\"", R.string.function_text_example_up);
        addArgumentExample("cap, \"sOme tExT\"", R.string.function_text_example_cap);
        addArgumentExample("cut, \"sOme tExT\", 4", R.string.function_text_example_cut1);
        addArgumentExample("ell, \"sOme tExT\", 4", R.string.function_text_example_ell);
        addArgumentExample("cut, \"sOme tExT\", 2, 5", R.string.function_text_example_cut2);
        addArgumentExample("cut, \"sOme tExT\", -2", R.string.function_text_example_cut3);
        addArgumentExample("utf, \"201\"", R.string.function_text_example_utf);
        addArgumentExample("len, \"sOme tExT\"", R.string.function_text_example_len);
        addArgumentExample("n2w, 42", R.string.function_text_example_n2w);
        addArgumentExample("ord, 1", R.string.function_text_example_ord);
        addArgumentExample("roman, \"Year 476?\"", R.string.function_text_example_roman);
        addArgumentExample("lpad, 5, 10, 0", R.string.function_text_example_lpad);
        addArgumentExample("rpad, 5, 10, 0", R.string.function_text_example_rpad);
        addExample("$tc(split, \"SuperXOneXZed\", \"X\", 1)$", R.string.function_text_example_split);
        addExample("$tc(reg, \"Foobar one\", \"o+\", X)$", R.string.function_text_example_reg);
        addArgumentExample("html, \"<b>Four</b> is %gt; than 3\"", R.string.function_text_example_html);
        addArgumentExample("nfmt, \"Total is 30000.12\"", R.string.function_text_example_nfmt);
    }

    @Override
    public Object call(Iterator<Object> arguments, ExpressionContext ctx) throws FunctionException {
        try {
            // The mode and text are read before dispatch for every mode. The text is stringified,
            // so len of the number 42 returns 2.
            String mode = nextString(arguments);
            String text = arguments.next().toString();
            if ("reg".equalsIgnoreCase(mode)) {
                String regex = arguments.next().toString();
                String newText = arguments.next().toString();
                // reg hands the pattern and the replacement, the third and fourth arguments, to
                // the content broker's replaceRegex.
                return ((ContentBroker) ctx.getKContext().getBroker(BrokerType.CONTENT)).replaceRegex(text, regex, newText);
            }
            if ("split".equalsIgnoreCase(mode)) {
                String separator = arguments.next().toString();
                // The field index is optional and defaults to 0. A null result, or an index past
                // the end, yields an empty string. A negative index throws and surfaces through
                // the general catch.
                int pos = 0;
                if (arguments.hasNext()) {
                    pos = nextInt(arguments);
                }
                String[] results = g_2.b(text, separator);
                return results != null && results.length > pos ? results[pos] : "";

            } else if ("low".equalsIgnoreCase(mode)) {
                return text.toLowerCase();
            } else if ("up".equalsIgnoreCase(mode)) {
                return text.toUpperCase();
            } else if ("cap".equalsIgnoreCase(mode)) {
                return StringHelper.capitalize(text);
            } else if ("html".equalsIgnoreCase(mode)) {
                return Html.fromHtml(text).toString();
            } else if ("cut".equalsIgnoreCase(mode) || "ell".equalsIgnoreCase(mode)) {
                String out;
                // A third argument is a length, not an end index: "cut, text, 2, 5" passes 2 and 7
                // to g_2.a. Without it, a negative start goes to g_2.b, and a non-negative start
                // becomes the bound in g_2.a(text, 0, start).
                int start = nextInt(arguments);
                if (arguments.hasNext()) {
                    int end = nextInt(arguments) + start;
                    out = g_2.a(text, start, end);
                } else if (start < 0) {
                    out = g_2.b(text, start);
                } else {
                    out = g_2.a(text, 0, start);
                }
                // "..." is appended only when the result is shorter than the text and not empty. A
                // text of length 9 cut to 4 gets it; an empty result, or one as long as the text,
                // does not.
                if ("ell".equalsIgnoreCase(mode) && text.length() > out.length() && out.length() > 0) {
                    out += "...";
                }
                return out;
            } else if ("utf".equalsIgnoreCase(mode)) {
                // The text is read as hexadecimal digits: "201" decodes to 513, which
                // Character.toChars turns into a string. Digits that are not hex throw and become
                // a FunctionException.
                int codePoint = Integer.decode("0x" + text);
                return new String(Character.toChars(codePoint));
            } else if ("ord".equalsIgnoreCase(mode)) {
                return NumberHelper.toOrdinal(ctx.getLocaleConfig().getTextLocale(), Integer.parseInt(text));

            } else if ("n2w".equalsIgnoreCase(mode)) {
                // n2w reads the locale from the expression context's locale config, whereas nfmt
                // below calls the same formatter with the getLocale of the LocaleConfig singleton.
                return NumberHelper.formatNumbersForLocale(ctx.getLocaleConfig().getTextLocale(), text);

            } else if ("roman".equalsIgnoreCase(mode)) {
                return RomanNumber.toRomanInText(text);

            } else if ("len".equalsIgnoreCase(mode)) {
                return text.length();

            } else if ("lpad".equalsIgnoreCase(mode) || "rpad".equalsIgnoreCase(mode)) {
                // The pad count and pad string come next. An empty pad string returns the text
                // unchanged instead of reaching g_2.
                int count = nextInt(arguments);
                String padStr = arguments.next().toString();
                if (padStr.length() > 0) {
                    return "lpad".equalsIgnoreCase(mode) ? g_2.a(text, count, padStr)
                            : g_2.b(text, count, padStr);
                }
                return text;
            } else if ("nfmt".equalsIgnoreCase(mode)) {
                LocaleConfig localeConfig = LocaleConfig.Companion.getInstance(ctx.getContext());
                return NumberHelper.formatNumbersForLocale(localeConfig.getLocale(), text);
            } else {
                throw new FunctionException("Invalid conversion mode: " + mode);
            }
        } catch (NoSuchElementException e) {
            // This catch must come before the general one, which Java would otherwise reject as
            // unreachable; it covers every next() past the last argument.
            throw new FunctionException("Invalid number of arguments");
        } catch (Exception e) {
            // Any other exception, such as a parse failure in ord or utf, is rewrapped carrying
            // only its message.
            throw new FunctionException(e.getMessage());
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_translate;
    }
}
