/*
 * Static wrapper over ErrorReporter: each call gets a ReportSender for the given context and
 * forwards an event, a leveled log line or a debug line, while initTracker installs the reporter
 * with a callback that supplies the user id.
 */
package app.auth2;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.taltario.camp.apptracker.ErrorReporter;

import reporting.ReportSender;

public abstract class LogHelper {
    public static void trackEvent(Context activity, String event) {
        ReportSender sender = ErrorReporter.createReporter(activity);
        sender.trackEvent(event);
        // Released right after the event, so each trackEvent call is self-contained.
        ErrorReporter.releaseReporter();
    }

    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Flush before toString so all trace text has reached the StringWriter.
        pw.flush();
        return sw.toString();
    }
    private static void logWithLevel(Context activity, ReportSender.LogLevel logLevel,
                                     String tag, String message, Throwable throwable) {
        ReportSender sender = ErrorReporter.createReporter(activity);

        // With a throwable, the message, a newline and the full stack trace, causes included, go
        // out as one entry.
        if (throwable != null) {
            sender.log(tag, logLevel, message + "\n" + stackTraceToString(throwable));
        } else {
            sender.log(tag, logLevel, message);
        }
    }
    public static void logLowPriority(Context activity, String tag, String message) {
        logWithLevel(activity, ReportSender.LogLevel.Low, tag, message, null);
    }

    public static void logDebug(Context activity, String tag, String message) {
        ReportSender sender = ErrorReporter.createReporter(activity);
        sender.debug(tag, message);
    }

    public static void initTracker(final Context context) {
        final Context appContext = context.getApplicationContext();

        ErrorReporter.install(appContext, new ErrorReporter.UserIdProvider() {
            @Override
            public String getUserId() {
                // Reads the stored user afresh on each call, bypassing the static cache in
                // UserPreferences; gives "" when none is stored.
                UserPreferences prefs = new UserPreferences(appContext);
                return prefs.loadCurrentUser();
            }
        });
    }
}
