/*
 * Implements the mu expression function: the first argument names an operation and the rest are
 * its operands. evaluate reads the mode, then takes only as many further values from the iterator
 * as that operation needs. The hex conversions read one text or integer, the one-operand
 * operations read one double, pow and rnd read a second double, and min and max fold in every
 * value left. Trigonometric operations work in degrees on both input and output. Any exception
 * raised along the way, including its own "Unsupported operation", is rethrown as a
 * FunctionException carrying the original message.
 */
package org.lansaza.lib.parser.functions

import app.resources.R
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.parser.functions.DocumentedFunction.ArgType.TEXT
import org.lansaza.lib.utils.NumberUtils
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

/**
 * The upper bound of 99 leaves room for the long operand lists that min and max accept.
 */
class MathFunction : DocumentedFunction("mu", R.string.function_math_title, R.string.function_math_desc, 1, 99) {

    init {
        addArgument(TEXT, VAR_MODE, R.string.function_math_arg_mode, false)
        addArgument(TEXT, VALUES_NAME, R.string.function_math_arg_values, true)

        addFunctionExample("ceil, 3.14", R.string.function_math_arg_example_ceil)
        addFunctionExample("floor, 3.80", R.string.function_math_arg_example_floor)
        addFunctionExample("sqrt, 2", R.string.function_math_arg_example_sqrt)
        addFunctionExample("round, 2.80", R.string.function_math_arg_example_round)
        addFunctionExample("round, 2.858284, 2", R.string.function_math_arg_example_round2)
        addFunctionExample("min, 1, 3", R.string.function_math_arg_example_min)
        addFunctionExample("max, 1, 3", R.string.function_math_arg_example_max)
        addFunctionExample("abs, -1", R.string.function_math_arg_example_abs)
        addFunctionExample("cos, 90", R.string.function_math_arg_example_cos)
        addFunctionExample("sin, 90", R.string.function_math_arg_example_sin)
        addFunctionExample("tan, 45", R.string.function_math_arg_example_tan)
        addFunctionExample("acos, 1", R.string.function_math_arg_example_acos)
        addFunctionExample("asin, 1", R.string.function_math_arg_example_asin)
        addFunctionExample("atan, 45", R.string.function_math_arg_example_atan)
        addFunctionExample("log, 5", R.string.function_math_arg_example_log)
        addFunctionExample("pow, 2, 3", R.string.function_math_arg_example_pow)
        addFunctionExample("ln, 5", R.string.function_math_arg_example_ln)
        addFunctionExample("rnd, 10, 100", R.string.function_math_arg_example_rnd)
        addFunctionExample("h2d, 5F", R.string.function_math_arg_example_h2d)
        addFunctionExample("d2h, 123", R.string.function_math_arg_example_d2h)
    }

    @Throws(FunctionException::class)
    override fun evaluate(args: Iterator<Any>, c: ExpressionContext): Any {
        try {
            // Trimming every char up to ' ' removes control characters as well as spaces, and all
            // mode checks ignore case.
            val mode = args.next().toString().trim { it <= ' ' }
            // The hex modes are handled before nextDouble because their operand is not a decimal
            // number. For example, "5F".toInt(16) gives 95.
            if (mode.equals("h2d", ignoreCase = true)) {
                val hex = nextText(args)
                return hex.toInt(16)
            }
            if (mode.equals("d2h", ignoreCase = true)) {
                // Integer.toHexString gives the two's-complement form for negatives, so -1 becomes
                // "FFFFFFFF", and 123 becomes "7B".
                val hex = Integer.toHexString(nextInt(args))
                return hex.uppercase(Locale.ROOT)
            }

            // Every remaining mode, including an unsupported one, reads this operand before it is
            // matched. A missing operand therefore reports the iterator's error rather than
            // "Unsupported operation".
            val first = nextDouble(args)

            if (mode.equals("ceil", ignoreCase = true)) {
                return Math.ceil(first)
            }
            if (mode.equals("floor", ignoreCase = true)) {
                return Math.floor(first)
            }
            if (mode.equals("sqrt", ignoreCase = true)) {
                return sqrt(first)
            }
            // Without a decimals argument the result is a Long. With one it is a String formatted
            // in Locale.US, so "round, 2.858284, 2" gives "2.86" with a dot separator.
            if (mode.equals("round", ignoreCase = true)) {
                if (!args.hasNext()) {
                    return first.roundToLong()
                } else {
                    val decimals = nextInt(args)
                    val dformat = "%." + decimals + "f"
                    return dformat.format(Locale.US, NumberUtils.roundDecimals(first, decimals))
                }
            }
            if (mode.equals("abs", ignoreCase = true)) {
                return abs(first)
            }
            // Inputs are converted from degrees, so "cos, 90" gives about 6.1e-17 rather than
            // exactly 0 because of floating-point error.
            if (mode.equals("cos", ignoreCase = true)) {
                return cos(Math.toRadians(first))
            }
            if (mode.equals("sin", ignoreCase = true)) {
                return Math.sin(Math.toRadians(first))
            }
            if (mode.equals("tan", ignoreCase = true)) {
                return Math.tan(Math.toRadians(first))
            }
            // Results are converted back to degrees: "acos, 1" gives 0.0 and "asin, 1" gives 90.0.
            if (mode.equals("acos", ignoreCase = true)) {
                return Math.toDegrees(Math.acos(first))
            }
            if (mode.equals("asin", ignoreCase = true)) {
                return Math.toDegrees(Math.asin(first))
            }
            if (mode.equals("atan", ignoreCase = true)) {
                return Math.toDegrees(Math.atan(first))
            }
            // log is base 10 and ln is the natural logarithm.
            if (mode.equals("log", ignoreCase = true)) {
                return Math.log10(first)
            }
            if (mode.equals("ln", ignoreCase = true)) {
                return ln(first)
            }

            // A second operand is read only for the two-operand modes below. Unknown modes also
            // read it before reaching the throw.
            val second = nextDouble(args)

            if (mode.equals("pow", ignoreCase = true)) {
                return first.pow(second)
            }
            if (mode.equals("rnd", ignoreCase = true)) {
                // Math.random() is in [0, 1), so the value before rounding lies in [first,
                // second). Rounding makes both ends reachable: "rnd, 10, 100" can give 10 through
                // 100.
                return (Math.random() * (second - first) + first).roundToLong()
            }
            // min and max start from the first two operands and then fold in each remaining
            // argument until the iterator is empty.
            if (mode.equals("min", ignoreCase = true)) {
                var min = Math.min(first, second)
                while (args.hasNext()) {
                    min = min.coerceAtMost(nextDouble(args))
                }
                return min
            }
            if (mode.equals("max", ignoreCase = true)) {
                var max = Math.max(first, second)
                while (args.hasNext()) {
                    max = max.coerceAtLeast(nextDouble(args))
                }
                return max
            }

            throw FunctionException("Unsupported operation: $mode")
        } catch (e: Exception) {
            throw FunctionException(e.message)
        }

    }

    override fun getIcon(): Int =
        R.drawable.ic_function_mu

    companion object {

        private val VAR_MODE = "var"
        private val VALUES_NAME = "default"
    }

}
