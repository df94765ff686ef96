/*
 * Forwards ReportSender calls to a ReportService built from the application context. Fatal and
 * levelled logs go to reportWithLevel, while events and app open and close go to report. Debug
 * output goes only to the Android log. After release the context field is null, so any later
 * reporting call passes a null context.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import com.taltario.camp.apptracker.ErrorReporter;

import app.report.ReportHelper;
import app.report.ReportService;
import reporting.ReportSender;

public class AppLogger implements ReportSender {
    private Context context;
    private ReportService reportService;

    public AppLogger(Context context){
        // Holding the application context rather than the caller's context keeps the logger from
        // pinning an Activity in memory.
        this.context = context.getApplicationContext();
        reportService = ReportHelper.create(this.context);
    }

    @Override
    public void logFatal(String tag, String content){
        reportService.reportWithLevel(context, tag, ReportService.Severity.Fatal, content);
    }

    @Override
    public void log(String tag, LogLevel level, String content){
        // This relies on every LogLevel name matching a Severity constant exactly; otherwise
        // valueOf throws IllegalArgumentException.
        reportService.reportWithLevel(context, tag,
                ReportService.Severity.valueOf(level.name()), content);
    }

    @Override
    public void trackEvent(String event){
        reportService.report(context, ErrorReporter.getUserId(), event, "", "");
    }

    @Override
    public void debug(String tag, String content){
        Log.d(tag, content);
    }

    @Override
    public void logCloseApp(String filter){
        reportService.report(context, filter, "CloseApp", "","");
    }

    @Override
    public void logOpenApp(String filter, String content){
        // The detail report is sent before the OpenApp event.
        reportService.reportWithDetail(context, filter, content);
        reportService.report(context, filter,"OpenApp", "","");
    }

    @Override
    public void release(){
        context = null;
        reportService.release();
    }
}
