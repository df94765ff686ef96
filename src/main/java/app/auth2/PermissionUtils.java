/*
 * Checks permissions and requests them when missing, using request codes counted from 160. For
 * apps targeting API 23 or above a missing permission triggers the system prompt, whose answer
 * arrives later in onRequestPermissionsResult. For older targets a missing permission is reported
 * at once through the same callback as a denial, so callers handle both cases in one place;
 * isGranted then reads the outcome.
 */
package app.auth2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Utility class for ease of permission management
 */
public abstract class PermissionUtils {
    /**
     * Check permission directly
     */
    private static boolean hasPermission(final Context context, final String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Check permission and show runtime request if needed for api 23, otherwise direct check.
     */
    private static boolean checkPermission(final Activity activity, final String permission,
                                           final int requestCode) {
        // The app's target SDK, not the device's version, decides whether a runtime request is
        // made.
        if (targetsMarshmallow(activity)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                // False here means "pending", not "denied": the answer comes later through
                // onRequestPermissionsResult with requestCode.
                return false;
            } else {
                return true;
            }
        } else {
            if (hasPermission(activity, permission)) {
                return true;
            } else {
                // The Activity's own callback is invoked synchronously with a denial, so it runs
                // before this method returns false.
                activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                        new int[]{PackageManager.PERMISSION_DENIED});
                return false;
            }
        }
    }

    /**
     * Permission request codes start from 160
     */
    private static final int DEFAULT_PERMISSION_REQUEST_CODE_OFFSET = 160;

    /**
     * Check WRITE_EXTERNAL_STORAGE specific
     */
    public static boolean checkWriteStorage(final Activity activity) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int requestCode = DEFAULT_PERMISSION_REQUEST_CODE_OFFSET;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkWriteStorageWithRequestCode(final Activity activity, int code) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The caller's code is added to 160, e.g. code 3 gives request code 163, so several
        // requests can be told apart in the callback.
        final int requestCode = DEFAULT_PERMISSION_REQUEST_CODE_OFFSET + code;
        return checkPermission(activity, permission, requestCode);
    }


    /**
     * Return whether app target marshmallow(api 23) or above for runtime permission control
     *
     * @param context the context to query the PackageManger
     */
    private static boolean targetsMarshmallow(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            return packageInfo.applicationInfo.targetSdkVersion >= android.os.Build.VERSION_CODES.M;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check whether permission is granted
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    public static boolean isGranted(final int requestCode, final String[] permissions,
                                    final int[] grantResults) {
        // Empty results count as not granted, as happens when a request is interrupted; otherwise
        // every entry must be PERMISSION_GRANTED.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }
}
