package com.taltario.camp.apptracker;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.logging.AppLogger;
import app.notify.SessionCleaner;
import reporting.ReportSender;

/**
 * Holds the app's one ReportSender (an AppLogger over the tracker database, which UploadScheduler
 * uploads) and, once installed, logs each uncaught error as a fatal entry of the current user.
 */
public abstract class ErrorReporter {
    public interface UserIdProvider {
        String getUserId();
    }

    private static ReportSender reporter;
    private static UserIdProvider userIdProvider;

    /**
     * Synchronized so that two threads asking at once share one AppLogger.
     */
    public static synchronized ReportSender createReporter(Context context) {
        if (reporter == null) {
            reporter = new AppLogger(context);
        }
        return reporter;
    }

    /**
     * Releases the sender (the tables are trimmed); the next createReporter makes a new one.
     */
    public static synchronized void releaseReporter() {
        // Releasing twice is harmless. The crash handler calls createReporter, so an uncaught
        // error after a release gets a new sender.
        if (reporter != null) {
            reporter.release();
            reporter = null;
        }
    }

    /**
     * Gives "" until a provider is set; the provider is read at the time of each call.
     */
    public static String getUserId() {
        return userIdProvider == null ? "" : userIdProvider.getUserId();
    }

    public static synchronized void install(Context context, UserIdProvider provider) {
        final Context appContext = context.getApplicationContext();
        // The handler goes in only while no provider is set, so later installs just swap the
        // provider it reads.
        if (userIdProvider == null) {
            // Kept so that the handler that was there before still runs after the entry is logged.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new SessionCleaner() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    StringWriter trace = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(trace));
                    // Logs with the user id of the moment of the crash as tag and the full stack
                    // trace as content.
                    createReporter(appContext).logFatal(getUserId(), trace.toString());
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        userIdProvider = provider;
    }
}
