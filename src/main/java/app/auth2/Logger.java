/*
 * Static logging hooks taking a tag, a message and an optional throwable; every body is empty, so
 * each call discards its arguments.
 */
package app.auth2;

/**
 * Class is intended for logging.
 */
public abstract class Logger {

    public static void logDebug(String TAG, String message) {
    }

    public static void logInfo(String TAG, String message) {
    }

    public static void logError(String TAG, String message, Throwable throwable) {
    }
}
