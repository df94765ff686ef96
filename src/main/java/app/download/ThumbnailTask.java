/*
 * Downloads the bytes at the URL given to execute on a worker thread through Utils.downloadBytes.
 * Back on the UI thread, a non-empty body is passed to Utils.downsample with 64 by 64, because
 * scaleImage is set true by the constructor. The body is then saved under fileName with
 * Utils.savePicture, and the listener receives key and the returned path. An empty body, like a
 * failed download, reports an empty path.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

public class ThumbnailTask extends AsyncTask {

    public interface ResultListener {
        public void onResult(String key, String fileName);
    }

    /**
     * Passed back unchanged to the listener, so the caller can tell which thumbnail finished.
     */
    String key;
    String fileName;
    Context context;
    private ResultListener listener;
    boolean scaleImage;

    public ThumbnailTask(Context context, String key, String fileName) {
        this.context = context;
        this.key = key;
        this.fileName = fileName;

        this.scaleImage = true;
    }

    protected Pair download(String... params) {

        byte[] buf = Utils.downloadBytes(params[0]);
        // A failed download returns null, and the listener gets an empty path.
        if (buf == null) {
            return null;
        }

        return new Pair(200, buf);

    }

    protected void handleResult(Pair result) {

        if (result == null) {
            if (this.listener != null) {
                listener.onResult(key, "");
            }
            return;
        }

        // download produces only status 200 or null, so no other status reaches this point.
        if ((Integer) result.first == 200) {
            if (result.second == null) {
                return;
            } else {
                byte[] buf = (byte[]) result.second;
                if (buf.length > 0) {
                    if (scaleImage) {
                        buf = Utils.downsample(buf, 64, 64);
                    }
                    String path = Utils.savePicture(context, fileName, buf);
                    if (this.listener != null) {
                        listener.onResult(key, path);
                    }
                } else {
                    // An empty body is reported with an empty path, the same as a failed download.
                    String path = "";
                    if (this.listener != null) {
                        listener.onResult(key, path);
                    }
                }
            }
        }

    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Copies the Object arguments into a String[] for download; a non-String argument throws
        // ArrayStoreException.
        return download(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object param) {
        handleResult((Pair) param);
    }

}
