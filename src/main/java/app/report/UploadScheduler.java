/*
 * Runs one shared background timer that uploads unsent rows from the app-open, history and error
 * tables every 60 seconds. It stops itself once nothing is left and shutdown is allowed. start
 * creates the timer on first use and otherwise just sets flushRequested; stop trims the tables and
 * sets sendEnabled. On shutdown the task closes the database, clears the instance and cancels the
 * Timer, so the next start builds a fresh scheduler with both flags false.
 */
package app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.tracker.ErrorLogTable;
import app.tracker.HistoryLogTable;
import app.tracker.OpenAppLogTable;
import app.tracker.TrackerDbHelper;

import app.upload.ErrorLogUploader;
import app.upload.HistoryLogUploader;
import app.upload.OpenAppLogUploader;

import java.util.Timer;
import java.util.TimerTask;

import app.model.DeviceLogInfo;
import app.model.ErrorLogEntry;
import app.model.HistoryLogEntry;

public class UploadScheduler extends Timer {
    /**
     * The single live scheduler; null until start and again after the task shuts down.
     */
    private static UploadScheduler instance;

    private Context context;
    /**
     * Set by repeated start calls. It buys one extra idle tick before shutdown and is cleared when
     * used.
     */
    private boolean flushRequested = false;
    /**
     * Forwarded to each table's getUnsent. It must be true before the timer may shut down.
     */
    private boolean sendEnabled = false;
    /**
     * Makes a tick return at once while uploadAll is still running.
     */
    private boolean uploading = false;

    public UploadScheduler(Context context) {
        this.context = context;
    }

    public static void start(Context context) {
        if (instance == null) {
            // Holds the application context rather than the caller's, since the scheduler outlives
            // any one screen.
            instance = new UploadScheduler(context.getApplicationContext());
            // The first run is immediate, then once a minute.
            instance.schedule2();
        } else {
            instance.flushRequested = true;
        }
    }

    public static void stop(boolean enabled) {
        if (instance != null) {
            instance.flushQueued();
            // Trimming runs before the flag is stored. When no scheduler is running, neither
            // happens, so stop before start has no effect.
            instance.sendEnabled = enabled;
        }
    }

    // region Private Methods

    private void flushPending() {
        TrackerDbHelper.closeDataBase();
    }

    private boolean isNetworkConnected() {
        if (null == UploadScheduler.instance ||
                null == UploadScheduler.instance.context)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) UploadScheduler.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also returns false when there is no active network, as well as when no scheduler or
        // context exists.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    private void flushQueued() {
        if (null == UploadScheduler.instance ||
                null == UploadScheduler.instance.context)
            return;

        OpenAppLogTable openAppLogTable = new OpenAppLogTable(UploadScheduler.instance.context);
        // Each table is trimmed with its own limit: 100 for app-open rows, 800 for history rows
        // and 100 for error rows.
        openAppLogTable.trimOld(100);

        HistoryLogTable historyLogTable = new HistoryLogTable(UploadScheduler.instance.context);
        historyLogTable.trimOld(800);

        ErrorLogTable errorLogTable = new ErrorLogTable(UploadScheduler.instance.context);
        errorLogTable.trimOld(100);
    }

    private boolean uploadLogs() {
        ErrorLogTable table = new ErrorLogTable(UploadScheduler.instance.context);
        // A null array means there is no batch. Otherwise the batch is marked as sending,
        // uploaded, and its state updated with the upload's success flag.
        ErrorLogEntry[] items = table.getUnsent(UploadScheduler.instance.sendEnabled);
        if (items != null) {
            table.markSending(items);

            ErrorLogUploader uploader = new ErrorLogUploader(UploadScheduler.instance.context);
            boolean result = uploader.uploadErrorLogs(UploadScheduler.instance.context, items);

            table.updateSendState(items, result);
            // Returns true whenever a batch existed, even if the upload failed, so the tick ends
            // without shutting down and the next tick tries again.
            return true;
        }
        return false;
    }

    private boolean uploadCounters() {
        HistoryLogTable table = new HistoryLogTable(UploadScheduler.instance.context);
        HistoryLogEntry[] items = table.getUnsent(UploadScheduler.instance.sendEnabled);
        if (items != null) {
            table.markSending(items);

            HistoryLogUploader uploader = new HistoryLogUploader(UploadScheduler.instance.context);
            boolean result = uploader.uploadHistoryLogs(UploadScheduler.instance.context, items);

            table.updateSendState(items, result);
            return true;
        }
        return false;
    }

    private boolean uploadAll() {
        if (null == UploadScheduler.instance ||
                null == UploadScheduler.instance.context)
            return false;

        uploading = true;
        boolean result = uploadEvents();
        // The non-short-circuit | gives every table its upload attempt in each tick, even after an
        // earlier table had data.
        result = result | uploadCounters();
        result = result | uploadLogs();
        uploading = false;
        return result;
    }

    private boolean uploadEvents() {
        OpenAppLogTable table = new OpenAppLogTable(UploadScheduler.instance.context);
        DeviceLogInfo[] items = table.getUnsent(UploadScheduler.instance.sendEnabled);
        if (items != null) {
            table.markSending(items);

            OpenAppLogUploader uploader = new OpenAppLogUploader(UploadScheduler.instance.context);
            boolean result = uploader.uploadOpenAppLogs(UploadScheduler.instance.context, items);

            table.updateSendState(items, result);
            return true;
        }
        return false;
    }

    // endregion

    public void schedule2() {
        this.schedule(
                new TimerTask() {
                    public void run() {
                        if (uploading)
                            return;

                        if(isNetworkConnected()) {
                            if (uploadAll()) {
                                return; // 有資料就接續傳
                            }
                            // Both branches apply the same shutdown rules. Offline, nothing is
                            // uploaded, yet with sendEnabled true the scheduler can still shut
                            // down and leave unsent rows for a later start.
                            if (UploadScheduler.instance == null ||
                                    UploadScheduler.instance.sendEnabled == false) // 未強制傳送, 離開下次再傳
                                return;
                            else if (UploadScheduler.instance.flushRequested) { // 無資料才有機會刪除資料
                                UploadScheduler.instance.flushRequested = false;
                                return;
                            }
                        }
                        else {
                            if (UploadScheduler.instance == null ||
                                    UploadScheduler.instance.sendEnabled == false) // 未強制傳送, 離開下次再傳
                                return;
                            else if (UploadScheduler.instance.flushRequested) { // 無資料才有機會刪除資料
                                UploadScheduler.instance.flushRequested = false;
                                return;
                            }
                        }

                        // Reached only with sendEnabled true, flushRequested false, and either no
                        // network or nothing to upload. Example: after stop(true), with
                        // flushRequested set by an earlier start, the first idle tick clears the
                        // flag and the second shuts down.
                        UploadScheduler.this.flushPending();
                        UploadScheduler.instance.context = null;
                        UploadScheduler.instance.cancel();
                        // Clearing instance makes the next start create and schedule a new Timer,
                        // since a cancelled Timer cannot take new tasks.
                        UploadScheduler.instance = null;
                    }
                }, 0, 60000);
    }
}
