package app.cancel;

import android.os.Build;

/**
 * Version Utility
 */
public abstract class VersionUtil {


    /**
     * Check this device's SDK is 30 (Android 11) or later
     * @return true if Android 11 or later
     */
    public static boolean isAndroid11OrLater() {
        // SDK level 30 is Android 11; any later level also passes.
        return Build.VERSION.SDK_INT >= 30;
    }

}
