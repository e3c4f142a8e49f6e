/*
 * A static logging facade in which every level has three forms, a plain message, a message with a
 * Throwable and a format with arguments, plus short and long alias names that forward to those
 * forms and end in one AppLogger call. Tag makers all give AppLogger.tagFor's tag. Java overload
 * rules decide the form: two strings pick the plain message, and a Throwable as the third argument
 * picks the Throwable form over the format form.
 */
package org.lansaza.lib;

import android.util.Log;

/**
 * The older logging facade. Every call goes to {@link AppLogger}, which writes to android.util.Log.
 * Each level takes a plain message, a message with a Throwable, or a format with its arguments.
 */
public class KLog {

    /**
     * Package-private rather than private so that Logger, in this package, can extend the class;
     * there is no instance state.
     */
    KLog() {
    }

    // Tags

    public static String makeLogTag(Class<?> clazz) {
        // getTag, makeTag, tagFor, createTag and tag all forward here, so every tag name for a
        // class comes out the same.
        return AppLogger.tagFor(clazz);
    }

    public static String getTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String makeTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String tagFor(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String createTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String tag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static boolean isDebugEnabled() {
        return AppLogger.isDebugEnabled();
    }

    /**
     * The calling frames, for verbose messages; "" below VERBOSE.
     */
    public static String getMicroTrace() {
        // Answers from AppLogger.callerInfo.
        return AppLogger.callerInfo();
    }

    // Verbose

    public static void verbose(String tag, String message) {
        // The plain and Throwable verbose forms both go through logWithLevel at Log.VERBOSE; the
        // plain form passes a null Throwable.
        AppLogger.logWithLevel(Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable e) {
        AppLogger.logWithLevel(Log.VERBOSE, tag, message, e);
    }

    public static void verbose(String tag, String format, Object... args) {
        // Reached only with format arguments: verbose(tag, "a") picks the plain form, and
        // verbose(tag, "a", ex) with a Throwable picks the overload above, since Java tries
        // non-varargs overloads first.
        AppLogger.verbose(tag, format, args);
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void v(String tag, String message, Throwable e) {
        verbose(tag, message, e);
    }

    public static void v(String tag, String format, Object... args) {
        verbose(tag, format, args);
    }

    // Debug

    public static void debug(String tag, String message) {
        // The plain debug message goes to AppLogger.debug, while the Throwable form goes through
        // logWithLevel at Log.DEBUG.
        AppLogger.debug(tag, message);
    }

    public static void debug(String tag, String message, Throwable e) {
        AppLogger.logWithLevel(Log.DEBUG, tag, message, e);
    }

    public static void debug(String tag, String format, Object... args) {
        // The target of the d, logDebug, log and logFormatted format forms.
        AppLogger.debugFormat(tag, format, args);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable e) {
        debug(tag, message, e);
    }

    public static void d(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void logDebug(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        // KLog.log has only this format form, so KLog.log(tag, msg) lands here with an empty
        // argument array rather than on a plain-message call.
        debug(tag, format, args);
    }

    public static void logFormatted(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void logMessage(String tag, String message) {
        // Unlike log, this takes the plain-message path.
        debug(tag, message);
    }

    // Info

    public static void info(String tag, String message) {
        // Plain info goes to AppLogger.info; the Throwable form uses logWithLevel at Log.INFO and
        // the format form AppLogger.infoFormat.
        AppLogger.info(tag, message);
    }

    public static void info(String tag, String message, Throwable e) {
        AppLogger.logWithLevel(Log.INFO, tag, message, e);
    }

    public static void info(String tag, String format, Object... args) {
        AppLogger.infoFormat(tag, format, args);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void i(String tag, String message, Throwable e) {
        info(tag, message, e);
    }

    public static void i(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    // Warning

    public static void warning(String tag, String message) {
        // Warnings use AppLogger's own warn, warnWithException and warnFormat, not logWithLevel.
        AppLogger.warn(tag, message);
    }

    public static void warning(String tag, String message, Throwable e) {
        AppLogger.warnWithException(tag, message, e);
    }

    public static void warning(String tag, String format, Object... args) {
        AppLogger.warnFormat(tag, format, args);
    }

    public static void warn(String tag, String message) {
        warning(tag, message);
    }

    public static void warn(String tag, String message, Throwable e) {
        warning(tag, message, e);
    }

    public static void warn(String tag, String format, Object... args) {
        warning(tag, format, args);
    }

    public static void w(String tag, String message) {
        warning(tag, message);
    }

    public static void w(String tag, String message, Throwable e) {
        warning(tag, message, e);
    }

    public static void w(String tag, String format, Object... args) {
        warning(tag, format, args);
    }

    public static void logWarning(String tag, String message) {
        warning(tag, message);
    }

    public static void warnWithException(String tag, String message, Throwable e) {
        // warnWithException and warnThrowable are the same call as warning with a Throwable.
        warning(tag, message, e);
    }

    public static void warnThrowable(String tag, String message, Throwable e) {
        warning(tag, message, e);
    }

    // Error

    public static void error(String tag, String message) {
        AppLogger.error(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        // Errors with a Throwable go to AppLogger.errorWithException; errorWithException and
        // logException below forward here.
        AppLogger.errorWithException(tag, message, e);
    }

    public static void error(String tag, String format, Object... args) {
        // Target of the e format form.
        AppLogger.errorFormat(tag, format, args);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        error(tag, message, e);
    }

    public static void e(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void errorWithException(String tag, String message, Throwable e) {
        error(tag, message, e);
    }

    public static void logException(String tag, String message, Throwable e) {
        error(tag, message, e);
    }
}
