package com.taltario.activitycloud.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;

import app.download.HttpRequestTask;

import java.io.File;

/**
 * Downloads images into a file cache kept per window and message id
 * (cache dir/windowId/messageId), and reads them back.
 */
public class MediaLoader {

    public interface MediaLoadListener {
        void onProgress(int progress);

        void onFinished(boolean success);
    }

    /**
     * windowId and messageId become path components, e.g. cache dir/w1/m7. The window directory is
     * made on every call, reads included, and the mkdirs result is not checked.
     */
    private static File getCacheFile(Context context, String windowId, String messageId) {
        File dir = new File(context.getCacheDir(), windowId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, messageId);
    }

    /**
     * Returns null when the image is not cached yet or cannot be decoded.
     */
    public static Bitmap getCachedBitmap(Context context, String windowId, String messageId) {
        File file = getCacheFile(context, windowId, messageId);
        // A missing file gives null; BitmapFactory.decodeFile also gives null for a file it cannot
        // decode.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Starts the download of url into the cache and returns the running task. A cached image is
     * kept unless overwrite is set; then the listener hears success at once and null is returned.
     */
    public static HttpRequestTask loadBitmap(Context context, String url, String windowId, String messageId,
                                             boolean overwrite, Bundle extras, final MediaLoadListener listener) {
        final File file = getCacheFile(context, windowId, messageId);
        // Here the callback runs synchronously, before the caller gets its null return, and no
        // download starts.
        if (!overwrite && file.exists()) {
            if (listener != null) {
                listener.onFinished(true);
            }
            return null;
        }

        // The download goes to a side file first, so a reader never decodes a half-written image.
        final File partFile = new File(file.getPath() + ".part");
        HttpRequestTask task = new HttpRequestTask(extras);
        task.setOutputPath(partFile.getPath());
        task.setProgressListener(new HttpRequestTask.ProgressListener() {
            @Override
            public void onProgress(int progress, long sizeDownloaded, long sizeTotal) {
                // The listener is optional; progress is passed on as HttpRequestTask reports it,
                // without sizes.
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Pair result, Bundle extras) {
                // Success needs a non-null result with code 200, a non-null second pair with its
                // own second element set, and a rename of the side file onto the cache file. The
                // cache file only ever appears through that rename.
                boolean success = result != null && ((Integer) result.first) == 200
                        && result.second != null && ((Pair) result.second).second != null
                        && partFile.renameTo(file);
                if (!success) {
                    // Any failure removes the side file, so no partial data is left behind.
                    partFile.delete();
                }
                if (listener != null) {
                    listener.onFinished(success);
                }
            }
        });
        // The returned task is what callers cancel; the listener hears nothing more once onResult
        // has run.
        task.execute(new String[]{url});
        return task;
    }
}
