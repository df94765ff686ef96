package app.util;

import android.os.Build;

/**
 * Checks for platform features by SDK level.
 */
public abstract class SdkVersion {
    /**
     * Notification accent colours came with Lollipop (API 21).
     */
    public static boolean supportsNotificationColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
