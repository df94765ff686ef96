/*
 * Records analytics events, leveled messages and page views into three local tables, then starts
 * the upload timer or flags a running one. One DeviceLogInfo is shared by every call and changed
 * in place, so a field set by one call, such as pageName, stays set for later rows.
 */
package app.report;

import android.content.Context;

import app.tracker.ErrorLogTable;
import app.tracker.HistoryLogTable;
import app.tracker.OpenAppLogTable;

import app.model.DeviceLogInfo;

public class ReportClient implements ReportService {
    protected DeviceLogInfo config;

    public ReportClient(DeviceLogInfo config) {
        this.config = config;
    }

    private void startUploadTimer(Context context) {
        UploadScheduler.start(context);
    }

    @Override
    public void report(Context context, String agentId, String category, String action, String label) {
        // This method does not clear extraData or extraInfo, unlike the other two.
        config.campUserId = agentId;

        HistoryLogTable table = new HistoryLogTable(context);
        table.insertEvent(config, category, action, label);

        startUploadTimer(context);
    }

    @Override
    public void reportWithLevel(Context context, String agentId, Severity severity, String message) {
        config.campUserId = agentId;

        ReportHelper.clearSensitive(context, config);

        ErrorLogTable table = new ErrorLogTable(context);
        table.insertError(config, severity.getValue(), message);

        startUploadTimer(context);
    }

    @Override
    public void reportWithDetail(Context context, String agentId, String pageName) {
        ReportHelper.clearSensitive(context, config);

        // Clearing runs first and touches only the two extra fields, so the user and page set here
        // are kept.
        config.campUserId = agentId;
        config.pageName = pageName;

        OpenAppLogTable table = new OpenAppLogTable(context);
        table.insertAppOpen(config);

        startUploadTimer(context);
    }

    @Override
    public void release() {
        // Passing true trims the tables and enables sending, after which the timer can shut itself
        // down once nothing is left to upload.
        UploadScheduler.stop(true);
    }
}
