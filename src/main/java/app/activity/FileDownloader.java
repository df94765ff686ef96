/*
 * Downloads the file named by AppConstants.getApkName() from PLAY_STORE_URL into the download
 * directory while a progress dialog is shown, then reports its MIME type and path to an
 * OnFileReadyListener. The constructor configures an HttpRequestTask with this object as both its
 * result callback and its progress listener. start shows the dialog and runs the task. onProgress
 * resizes the dialog as bytes arrive. onResult is reached either from the task or from cancelling
 * the dialog, and the finished flag makes it report to the listener at most once.
 */
package app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;

import app.attrs.AppConstants;
import app.download.DialogHelper;
import app.download.HttpRequestTask;
import app.download.Utils;

import com.taltario.activitycloud.R;

import java.io.File;
import java.util.Locale;

public class FileDownloader implements HttpRequestTask.ResultCallback, HttpRequestTask.ProgressListener {
    public static final String PLAY_STORE_URL = AppConstants.getPlayStoreUrl();

    private Context context;
    private ProgressDialog progressDialog;
    private HttpRequestTask downloadTask;
    /**
     * The divisor applied to progress values when the total size does not fit in an int; it stays
     * 1 otherwise.
     */
    private int progressScale = 1;
    private OnFileReadyListener listener;
    private String fileName;
    private boolean finished = false;
    private String message;

    public interface OnFileReadyListener {
        void onFileReady(Context context, String mimeType, String filePath);
    }

    public FileDownloader(Context context, String dialogMessage) {
        this.context = context;
        this.message = dialogMessage;

        fileName = AppConstants.getApkName();
        String dirPath = Utils.getDownloadDir().getPath();
        File file = new File(dirPath, fileName);

        downloadTask = new HttpRequestTask();
        downloadTask.setCallback(this);
        downloadTask.setProgressListener(this);
        downloadTask.setRequestMethod(HttpRequestTask.RequestMethod.GET_TASK);
        downloadTask.setOutputPath(file.getAbsolutePath());

        String systemUa = WebSettings.getDefaultUserAgent(context);
        // When WebSettings gives no agent string, a fixed mobile browser string is sent instead.
        if (systemUa == null || systemUa.length()  == 0) {
            systemUa = "Mozilla/5.0 (Linux; Android 4.0) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        }
        downloadTask.addHeader("User-Agent", systemUa);
    }

    private String getMimeType(String fileName) {
        String mime = "";
        // i is one past the last dot. No dot gives 0 and a trailing dot gives the length, and both
        // return an empty string. For name.apk, i is 5 and the extension apk is looked up.
        int i = fileName.lastIndexOf(".") + 1;
        if (i > 0 && i < fileName.length()) {
            // Lower-casing with a fixed locale keeps the lookup independent of the device
            // language.
            String ext = fileName.substring(i).toLowerCase(Locale.US);
            String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (m != null) {
                mime = m;
            }
        }
        return mime;
    }

    @Override
    public void onResult(Pair response, Bundle data) {
        // When no listener is set, or a result was already reported, only the dialog is closed.
        // This stops a cancel followed by a late task result from reporting twice.
        if (listener == null || finished) {
            DialogHelper.dismissDialog(progressDialog);
            return;
        }

        finished = true;
        String mimeType = null;
        String filePath = null;
        // Success needs status 200 and a nested Pair whose second element is non-null. That Pair's
        // first element is the fallback MIME type when the file name's extension is not
        // recognised. Any failure reports a null type and path.
        if (response != null && (int) response.first == 200
                && response.second != null && ((Pair) response.second).second != null) {

            mimeType = getMimeType(fileName);
            if (mimeType.length() == 0) {
                mimeType = (String) ((Pair) response.second).first;
            }

            filePath = downloadTask.getOutputPath();
        }

        DialogHelper.dismissDialog(progressDialog);

        listener.onFileReady(context, mimeType, filePath);
    }

    @Override
    public void onProgress(int msgId, long value, long max) {
        if (progressDialog != null) {
            // The max is set while progress is still 0 and the total is known. Example: a total of
            // 3000000000 exceeds Integer.MAX_VALUE, so progressScale becomes 1000 and max becomes
            // 3000000; a value of 1500000000 is then shown as 1500000.
            if (progressDialog.getProgress() == 0 && max > 0) {
                while (max > Integer.MAX_VALUE) {
                    progressScale *= 1000;
                    max /= progressScale;
                }
                progressDialog.setMax((int) max);
            }

            if (progressScale > 1) {
                value /= (long) progressScale;
                // A scaled value of 0 is raised to 1 so that getProgress stops returning 0. The
                // max block above then does not run again and multiply the scale.
                if (value < 1) {
                    value = 1;
                }
            }
            progressDialog.setProgress((int) value);
        }
    }

    public void start() {
        progressDialog = DialogHelper.showProgressDialog(context, context.getResources().getString(R.string.process_message_download),
                message, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Only a cancel that actually stopped the task reports a failure to the
                        // listener.
                        if (downloadTask.cancelRequest()) {
                            onResult(null, null);
                        }
                    }
                });

        downloadTask.execute(PLAY_STORE_URL);
    }

    public void setOnFileReadyListener(OnFileReadyListener listener) {
        this.listener = listener;
    }
}
