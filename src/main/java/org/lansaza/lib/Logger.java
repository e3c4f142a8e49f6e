package org.lansaza.lib;

/**
 * The same tag-based logger as {@link KLog}, under the name newer code uses; every call goes to
 * KLog (and from there to {@link AppLogger}). {@code org.lansaza.api.Logger} is a different thing:
 * one fixed tag for the provider API, without a tag argument.
 */
public final class Logger {

    private Logger() {
    }

    // Tags

    public static String makeLogTag(Class<?> clazz) {
        return KLog.makeLogTag(clazz);
    }

    public static String makeTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String getTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String tagFor(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String tagOf(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String logTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String getLogTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String createTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    /**
     * Logs at the given android.util.Log level (e.g. Log.DEBUG is 3, Log.INFO is 4).
     */
    public static void log(int level, String tag, String message, Throwable e) {
        AppLogger.logWithLevel(level, tag, message, e);
    }

    // Debug

    public static void debug(String tag, String message) {
        KLog.debug(tag, message);
    }

    public static void debug(String tag, String message, Throwable e) {
        KLog.debug(tag, message, e);
    }

    public static void debug(String tag, String format, Object... args) {
        KLog.debug(tag, format, args);
    }

    public static void d(String tag, String message) {
        KLog.debug(tag, message);
    }

    public static void d(String tag, String message, Throwable e) {
        KLog.debug(tag, message, e);
    }

    public static void d(String tag, String format, Object... args) {
        KLog.debug(tag, format, args);
    }

    public static void log(String tag, String message) {
        KLog.debug(tag, message);
    }

    public static void log(String tag, String message, Throwable e) {
        KLog.debug(tag, message, e);
    }

    public static void log(String tag, String format, Object... args) {
        KLog.debug(tag, format, args);
    }

    public static void logFormatted(String tag, String format, Object... args) {
        KLog.debug(tag, format, args);
    }

    public static void debugThrowable(String tag, String message, Throwable e) {
        KLog.debug(tag, message, e);
    }

    // Info

    public static void info(String tag, String message) {
        KLog.info(tag, message);
    }

    public static void info(String tag, String message, Throwable e) {
        KLog.info(tag, message, e);
    }

    public static void info(String tag, String format, Object... args) {
        KLog.info(tag, format, args);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        KLog.info(tag, format, args);
    }

    // Warning

    public static void warning(String tag, String message) {
        KLog.warning(tag, message);
    }

    public static void warning(String tag, String message, Throwable e) {
        KLog.warning(tag, message, e);
    }

    public static void warning(String tag, String format, Object... args) {
        KLog.warning(tag, format, args);
    }

    public static void warn(String tag, String message) {
        KLog.warning(tag, message);
    }

    public static void warn(String tag, String message, Throwable e) {
        KLog.warning(tag, message, e);
    }

    public static void warn(String tag, String format, Object... args) {
        KLog.warning(tag, format, args);
    }

    public static void w(String tag, String message) {
        KLog.warning(tag, message);
    }

    public static void w(String tag, String message, Throwable e) {
        KLog.warning(tag, message, e);
    }

    public static void w(String tag, String format, Object... args) {
        KLog.warning(tag, format, args);
    }

    // Error

    public static void error(String tag, String message) {
        KLog.error(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void error(String tag, String format, Object... args) {
        KLog.error(tag, format, args);
    }

    public static void e(String tag, String message) {
        KLog.error(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void e(String tag, String format, Object... args) {
        KLog.error(tag, format, args);
    }

    public static void logError(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void logException(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void errorWithCause(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void errorWithThrowable(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void exception(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }

    public static void critical(String tag, String message, Throwable e) {
        KLog.error(tag, message, e);
    }
}
