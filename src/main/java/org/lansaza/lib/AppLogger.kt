/*
 * Filters Android log output against a minimum level held in shared mutable state, which
 * `configure` sets and every logging call reads. Each level-specific method funnels into
 * `logWithLevel`, and the formatted variants first build text with `String.format` in the US
 * locale. `error`, `warn` and the exception variants append caller frames through `callerInfo`.
 * `tagFor` derives short prefixed tags from classes.
 */
package org.lansaza.lib

import android.util.Log
import java.util.Locale

/**
 * Simple logger
 */
object AppLogger {
    /**
     * Longer names are cut to 22 characters, e.g. a 30-character name keeps its first 22; the
     * prefix is added after the cut, so the final tag can be longer.
     */
    private const val MAX_TAG_LENGTH = 23

    /**
     * Android levels ascend from VERBOSE (2) through DEBUG, INFO and WARN to ERROR (6); a message
     * passes when this value is at or below its level.
     */
    private var logLevel = Log.DEBUG
    /**
     * Used only for the `Log.isLoggable` check in `logWithLevel`, never as the printed tag.
     */
    private var logTag = ""
    private var tagPrefix = ""

    @JvmStatic
    fun debug(tag: String, message: String) {
        if (logLevel <= Log.DEBUG) {
            logMessage(Log.DEBUG, tag, message)
        }
    }

    @JvmStatic
    fun debugFormat(tag: String, message: String, vararg args: Any?) {
        if (logLevel <= Log.DEBUG) {
            logFormatted(Log.DEBUG, tag, message, args)
        }
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        logMessage(Log.ERROR, tag, message + callerInfo())
    }

    @JvmStatic
    fun errorWithException(tag: String?, message: String, e: Throwable?) {
        logWithLevel(Log.ERROR, tag, message + callerInfo(), e)
    }

    /**
     * A short list of the calling frames, or "" unless the level is VERBOSE.
     */
    @JvmStatic
    fun callerInfo(): String {
        // Only an exact VERBOSE level adds frames; any other value, including one below VERBOSE,
        // returns an empty string.
        if (logLevel != Log.VERBOSE) {
            return ""
        }
        val traces = Thread.currentThread().stackTrace
        val logLine = StringBuilder()
        val stack = 8
        // With 10 frames this lists indices 4 to 7; with 6 frames only 4 and 5; with 4 or fewer
        // the result is " []".
        val start = 4
        // Lists frames from index 4 up to index 7 at most, separated by commas. The ".java"
        // suffix is then removed from the file names.
        for (i in Math.min(start, traces.size) until Math.min(stack, traces.size)) {
            logLine.append(traces[i].fileName)
            logLine.append(":")
            logLine.append(traces[i].lineNumber)

            // This keeps a separator from following the last listed frame.
            if (i != Math.min(stack, traces.size) - 1) {
                logLine.append(", ")
            }
        }
        // For example "Foo.java:12, Bar.java:40" becomes "Foo:12, Bar:40".
        return " [" + logLine.toString().replace("\\.java".toRegex(), "") + "]"
    }

    @JvmStatic
    fun errorFormat(tag: String, message: String, vararg args: Any?) {
        logFormatted(Log.ERROR, tag, message, args)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        logMessage(Log.INFO, tag, message)
    }

    @JvmStatic
    fun infoFormat(tag: String, message: String, vararg args: Any?) {
        logFormatted(Log.INFO, tag, message, args)
    }

    @JvmStatic
    fun configure(tag: String, prefix: String, level: Int) {
        tagPrefix = prefix
        logTag = tag
        logLevel = level
    }

    @JvmStatic
    fun logWithLevel(level: Int, tag: String?, message: String, e: Throwable?) {
        // Because of the OR, a message below the configured level still prints when the platform
        // enables `logTag` at that level.
        if (logLevel <= level || Log.isLoggable(logTag, level)) {
            Log.println(level, tag, message)
            if (e != null) {
                Log.println(level, tag, Log.getStackTraceString(e))
            }
        }
    }

    private fun logFormatted(logLevel: Int, tag: String, format: String, args: Array<out Any?>) {
        try {
            val msg = String.format(Locale.US, format, *args)
            logMessage(logLevel, tag, msg)
        } catch (e: Exception) {
            // The original message is dropped and only this warning is printed.
            warnWithException("KLOG", "Format error", e)
        }
    }

    private fun logMessage(logLevel: Int, tag: String, message: String) {
        logWithLevel(logLevel, tag, message, null)
    }

    @JvmStatic
    fun tagFor(clazz: Class<*>?): String {
        return clazz?.let {
            val name = clazz.run {
                when {
                    // A companion object takes its enclosing class's simple name; other classes
                    // use the full binary name, trimmed below to its last dotted segment, so a
                    // nested class keeps its "Outer$Inner" form.
                    simpleName == "Companion" -> clazz.enclosingClass.simpleName
                    isAnonymousClass -> clazz.name
                    else -> clazz.name
                }
            }
            prefixTag(name.split(".").last())
        } ?: ""
    }

    private fun prefixTag(tag: String): String {
        val shortTag = if (tag.length > MAX_TAG_LENGTH) {
            tag.substring(0, MAX_TAG_LENGTH - 1)
        } else {
            tag
        }
        return tagPrefix + shortTag
    }

    @JvmStatic
    fun verbose(tag: String, message: String, vararg args: Any?) {
        if (isVerbose()) {
            logFormatted(Log.VERBOSE, tag, message, args)
        }
    }

    @JvmStatic
    fun isDebugEnabled(): Boolean {
        return logLevel <= Log.DEBUG
    }

    @JvmStatic
    fun isVerbose(): Boolean {
        return logLevel <= Log.VERBOSE
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        logMessage(Log.WARN, tag, message + callerInfo())
    }

    @JvmStatic
    fun warnFormat(tag: String, message: String, vararg args: Any?) {
        logFormatted(Log.WARN, tag, message, args)
    }

    @JvmStatic
    fun warnWithException(tag: String?, message: String, e: Throwable?) {
        logWithLevel(Log.WARN, tag, message + callerInfo(), e)
    }
}
