package reporting;

/**
 * Sends usage and error entries to the app's tracker (ErrorReporter hands out the app's one
 * sender). The level names are ReportService.Severity's.
 */
public interface ReportSender {
    enum LogLevel {
        Fatal, High, Middle, Low
    }

    void trackEvent(String event);

    void log(String tag, LogLevel level, String content);

    void debug(String tag, String content);

    /**
     * ErrorReporter passes the user id as tag and a stack trace as content.
     */
    void logFatal(String tag, String content);

    void logCloseApp(String filter);

    void logOpenApp(String filter, String content);

    void release();
}
