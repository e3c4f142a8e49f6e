package org.lansaza.lib;

/**
 * The same tag-based logger as {@link KLog}, under the name newer code uses: it inherits KLog's
 * calls and adds the other names its callers use (all go to {@link AppLogger}).
 * {@code org.lansaza.api.Logger} is a different thing: one fixed tag for the provider API,
 * without a tag argument.
 */
public final class Logger extends KLog {

    private Logger() {
    }

    // Tags

    public static String tagOf(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String logTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    public static String getLogTag(Class<?> clazz) {
        return makeLogTag(clazz);
    }

    /**
     * Logs at the given android.util.Log level (e.g. Log.DEBUG is 3, Log.INFO is 4).
     */
    public static void log(int level, String tag, String message, Throwable e) {
        AppLogger.logWithLevel(level, tag, message, e);
    }

    // Debug

    public static void log(String tag, String message) {
        KLog.debug(tag, message);
    }

    public static void log(String tag, String message, Throwable e) {
        KLog.debug(tag, message, e);
    }

    public static void debugThrowable(String tag, String message, Throwable e) {
        KLog.debug(tag, message, e);
    }

    // Error

    public static void logError(String tag, String message, Throwable e) {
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
