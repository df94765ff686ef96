/*
 * Static logging entry points that the download tasks call with a tag and a message, plus a
 * throwable for errors and some warnings.
 */
package app.download;

/**
 * Logging hooks; every method here does nothing.
 */
public abstract class Logger {

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable e) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg, Throwable e) {
    }

}
