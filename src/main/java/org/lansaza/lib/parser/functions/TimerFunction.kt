/*
 * Implements the tu expression function, which returns a timed value from the shared TimerFactory:
 * a sequence or random number, or a random image or file from a folder. The first argument picks
 * the mode and the second is a period in minutes, converted to whole seconds before it is passed
 * on. Flag-tracking contexts are set to refresh every minute, and every second when the period has
 * a fractional part. Any exception during evaluation is rethrown as a FunctionException with the
 * same message.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.timer.TimerFactory
import resources.R
import java.util.Locale
import kotlin.math.round
import kotlin.math.roundToLong

/**
 * The lint suppression covers the hard-coded /sdcard paths in the example strings.
 */
@SuppressLint("SdCardPath")
class TimerFunction : DocumentedFunction("tu", R.string.function_timer_title, R.string.function_timer_desc, 1, 4) {

    init {

        addArgument(ArgType.TEXT, "mode", R.string.function_timer_arg_mode, false)
        addArgument(ArgType.TEXT, "timer", R.string.function_timer_arg_time, true)
        addFunctionExample("rnd, 1, 10, 20", R.string.function_timer_example_rnd)
        addFunctionExample("seq, 1/4, 1, 100", R.string.function_timer_example_seq)
        addFunctionExample("rndimg, 15, \"/sdcard/pictures\"", R.string.function_timer_example_img)
        addFunctionExample("rndimg, 5, \"/sdcard/pictures\", \"txt\"", R.string.function_timer_example_img_reg)
        addFunctionExample("rndfile, 15, \"/sdcard/foo\"", R.string.function_timer_example_file)
        addFunctionExample("rndfile, 5, \"/sdcard/foo\", \"txt\"", R.string.function_timer_example_file_reg)
    }

    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ExpressionContext): Any {
        try {
            val type = nextText(arguments)
            val timer = nextDouble(arguments)
            // For example, 0.25 minutes gives 15 and 1.5 gives 90. A NaN period makes roundToLong
            // throw, and the catch below rewraps that.
            val duration = (timer * 60).roundToLong()
            if (context.hasFlags()) {
                context.setFlagBits(ContentFlags.FLAG_TICK_MINUTE)
                // Fractional minutes need per-second updates
                if (timer != round(timer)) {
                    context.setFlagBits(ContentFlags.FLAG_TICK_SECOND)
                }
            }
            // A null mode matches no branch and reaches the unsupported-operation error.
            // Lowercasing uses Locale.ROOT, so the device locale does not affect the match.
            when (type?.lowercase(Locale.ROOT)) {
                "seq" -> return TimerFactory.getInstance().nextSequence(duration, nextInt(arguments), nextInt(arguments))
                "rnd" -> return TimerFactory.getInstance().nextRandom(duration, nextInt(arguments), nextInt(arguments))
                "rndimg" -> {
                    // The folder is the third argument, and an optional fourth is passed as filter
                    // text, empty when absent; the rndfile branch reads them the same way.
                    val folder = nextText(arguments)
                    val filters = if (arguments.hasNext()) arguments.next().toString() else ""
                    return TimerFactory.getInstance().nextRandomImage(context.appContext, duration, folder, filters)
                }
                "rndfile" -> {
                    val folder = nextText(arguments)
                    val filters = if (arguments.hasNext()) arguments.next().toString() else ""
                    return TimerFactory.getInstance().nextRandomFile(context.appContext, duration, folder, filters)
                }
                else -> throw DocumentedFunction.FunctionException("Unsupported operation: $type")
            }
        } catch (e: Exception) {
            // This broad catch also wraps the unsupported-operation FunctionException and any
            // argument error, keeping only the message.
            throw DocumentedFunction.FunctionException(e.message)
        }

    }

    override fun getIcon(): Int {
        return R.drawable.ic_function_tu
    }

}
