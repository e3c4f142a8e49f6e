/*
 * Evaluates the "mu" expression function: the first argument names an operation and the second is
 * its numeric operand, which is converted from text when needed. evaluate tests the operation
 * names in turn, ignoring case. One-operand operations return before any more arguments are read,
 * round may read a decimal count, and pow, rnd, min and max read a second number. The
 * trigonometric operations take and return degrees. Any exception raised along the way is rethrown
 * as a FunctionException that keeps only the original message.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.Locale;

import org.lansaza.engine.R;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.DoubleParser;
import org.lansaza.lib.utils.MathHelper;

public class MathUtils extends DocumentedFunction {

    public MathUtils() {
        super("mu", R.string.function_math, 1,99);
        addArgument(ArgType.TEXT, "var", R.string.function_math_arg_mode, false);
        addArgument(ArgType.TEXT, "default", R.string.function_math_arg_values, true);

        // Each example pairs the argument text a user would write with a string resource that
        // describes its result.
        addExample("ceil, 3.14", R.string.function_math_arg_example_ceil);
        addExample("floor, 3.80", R.string.function_math_arg_example_floor);
        addExample("sqrt, 2", R.string.function_math_arg_example_sqrt);
        addExample("round, 2.80", R.string.function_math_arg_example_round);
        addExample("round, 2.858284, 2", R.string.function_math_arg_example_round2);
        addExample("min, 1, 3", R.string.function_math_arg_example_min);
        addExample("max, 1, 3", R.string.function_math_arg_example_max);
        addExample("abs, -1", R.string.function_math_arg_example_abs);
        addExample("cos, 90", R.string.function_math_arg_example_cos);
        addExample("sin, 90", R.string.function_math_arg_example_sin);
        addExample("tan, 45", R.string.function_math_arg_example_tan);
        addExample("acos, 1", R.string.function_math_arg_example_acos);
        addExample("asin, 1", R.string.function_math_arg_example_asin);
        addExample("atan, 45", R.string.function_math_arg_example_atan);
        addExample("log, 5", R.string.function_math_arg_example_log);
        addExample("pow, 2, 3", R.string.function_math_arg_example_pow);
        addExample("ln, 5", R.string.function_math_arg_example_ln);
        addExample("rnd, 10, 100", R.string.function_math_arg_example_rnd);
    }

    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx) throws FunctionException {
        String mode;
        double num1;

        try {
            // The mode is trimmed so that " ceil" still matches. A call with fewer than two
            // arguments fails here or on the next line, and the catch at the bottom reports it.
            mode = it.next().toString().trim();
            Object num = it.next();
            // Number arguments are used as they are. A string must pass isNumeric and is then
            // parsed, so "3.14" becomes 3.14, while "abc" stops with "Not a number".
            if (!MathHelper.isNumber(num)) {
                String str = num.toString();
                if (!MathHelper.isNumeric(str))
                    throw new FunctionException("Not a number");
                num = DoubleParser.parse(str);
            }
            // At this point num is a Number in both cases, either as passed in or as the parsed
            // value.
            num1 = MathHelper.toDouble((Number) num);

            if ("ceil".equalsIgnoreCase(mode)) {
                return Math.ceil(num1);
            }
            if ("floor".equalsIgnoreCase(mode)) {
                return Math.floor(num1);
            }
            if ("sqrt".equalsIgnoreCase(mode)) {
                return Math.sqrt(num1);
            }
            if ("abs".equalsIgnoreCase(mode)) {
                return Math.abs(num1);
            }
            if ("cos".equalsIgnoreCase(mode)) {
                // The input is in degrees, so "cos, 90" computes cos(pi/2). In floating point this
                // is about 6e-17, not exactly 0.
                return Math.cos(Math.toRadians(num1));
            }
            if ("sin".equalsIgnoreCase(mode)) {
                return Math.sin(Math.toRadians(num1));
            }
            if ("tan".equalsIgnoreCase(mode)) {
                return Math.tan(Math.toRadians(num1));
            }
            if ("acos".equalsIgnoreCase(mode)) {
                // The inverse functions return degrees: "acos, 1" gives 0 and "asin, 1" gives 90.
                return Math.toDegrees(Math.acos(num1));
            }
            if ("asin".equalsIgnoreCase(mode)) {
                return Math.toDegrees(Math.asin(num1));
            }
            if ("atan".equalsIgnoreCase(mode)) {
                return Math.toDegrees(Math.atan(num1));
            }
            // log is base 10 and ln is natural: "log, 5" is about 0.699 and "ln, 5" is about
            // 1.609.
            if ("log".equalsIgnoreCase(mode)) {
                return Math.log10(num1);
            }
            if ("ln".equalsIgnoreCase(mode)) {
                return Math.log(num1);
            }

            // round is handled before the shared second number is read, because its second
            // argument is optional and is an integer count rather than an operand.
            if ("round".equalsIgnoreCase(mode)) {
                if (!it.hasNext()) {
                    // Math.round on a double returns a long, so "round, 2.80" gives 3 with no
                    // decimal part.
                    return Math.round(num1);
                }
                int decimals = nextInt(it);
                // With a count, the result is a String rather than a number. The pattern becomes
                // "%.2f" for a count of 2, and Locale.US keeps the decimal separator a dot
                // whatever the device locale is.
                return String.format(Locale.US, "%." + decimals + "f", MathHelper.round(num1, decimals));
            }

            // Every operation below needs a second number, so it is read once here for all of
            // them.
            double num2 = nextDouble(it);

            if ("pow".equalsIgnoreCase(mode)) {
                return Math.pow(num1, num2);
            }

            if ("rnd".equalsIgnoreCase(mode)) {
                // The result is scaled into the range from num1 to num2 and rounded to a long, so
                // "rnd, 10, 100" yields a whole number from 10 to 100.
                return Math.round(Math.random() * (num2 - num1) + num1);
            }

            // min and max fold in any further arguments, so "min, 5, 3, 8" compares 5 with 3 and
            // then 3 with 8, giving 3.
            if ("min".equalsIgnoreCase(mode)) {
                double out = Math.min(num1, num2);
                while (it.hasNext()) {
                    out = Math.min(out, nextDouble(it));
                }
                return out;
            }

            if ("max".equalsIgnoreCase(mode)) {
                double out = Math.max(num1, num2);
                while (it.hasNext()) {
                    out = Math.max(out, nextDouble(it));
                }
                return out;
            }

            throw new FunctionException("Unsupported operation: " + mode);

        } catch (Exception e) {
            // This also catches the FunctionExceptions thrown above and wraps them again. Only the
            // message carries over.
            throw new FunctionException(e.getMessage());
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_calculator;
    }
}
