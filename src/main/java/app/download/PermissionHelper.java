package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public abstract class PermissionHelper {
    private static boolean writable;
    private static boolean readable;
    /** The request code of the storage permission request; its answer is matched against it. */
    public static final int STORAGE_REQUEST_CODE = 201;

    /**
     * A false result means the permission is not held right now. A request with code
     * STORAGE_REQUEST_CODE (201) is issued, and the outcome arrives later.
     */
    public static boolean checkStoragePermission(Activity activity) {
        boolean result = true;
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            result = false;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        }
        return result;
    }

    /**
     * The storage state is re-read on every call, because the media can be mounted or removed at
     * any time.
     */
    private static void refreshStorageState() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            writable = true;
            readable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            readable = true;
            writable = false;
        } else {
            readable = false;
            writable = false;
        }
    }

    public static boolean isExternalStorageWritable() {
        refreshStorageState();
        // A read-only mount leaves readable true but writable false, so it returns false here.
        if(!readable) return false;
        if(!writable) return false;
        return true;
    }
}
