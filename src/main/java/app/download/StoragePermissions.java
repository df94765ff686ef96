/*
 * Checks whether an activity holds write access to external storage and, if not, starts the system
 * permission request. The user's answer arrives later, through the activity's permission result
 * callback, under the request code used here.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public abstract class StoragePermissions {

    /**
     * Returns true only if the permission is already granted; false means a request was launched
     * and its outcome comes asynchronously.
     */
    private static boolean checkAndRequestPermission(Activity activity,
                                                     String permission,
                                                     int requestCode) {

        boolean granted = true;
        int permissionCheck = ContextCompat.checkSelfPermission(
                activity, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            granted = false;
            String[] permissions = new String[]{ permission };
            ActivityCompat.requestPermissions(activity, permissions,
                    requestCode);

        }

        return granted;

    }

    /**
     * Requests permission to write to storage.
     *
     * @return Whether the permission was granted.
     */
    public static boolean checkWriteStorage(Activity activity) {

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return checkAndRequestPermission(activity, permission,
                170);

    }

    /**
     * The request code is offset by code, so code 3 gives 173; this lets the caller tell several
     * requests apart in the result callback.
     */
    public static boolean checkWriteStorageWithCode(Activity activity, int code) {

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return checkAndRequestPermission(activity, permission,
                170 + code);

    }

}
