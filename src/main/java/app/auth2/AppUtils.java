/*
 * Static helpers for app version, locale code, active network and strict boolean parsing; none of
 * them keep state between calls.
 */
package app.auth2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public abstract class AppUtils {

  /**
   * @param activity app activity
   * @return app version name, e.g. 1.0.2, or empty String when error occurs
   */
  public static String getAppVersionName(Context activity) {
    // Stays "" if the package lookup throws NameNotFoundException, so callers never see that
    // exception.
    String appVersionName = "";
    try {
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

      appVersionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return appVersionName;
  }

  /**
   * @return locale code, e.g. en-US, zh-CN or zh-TW
   */
  public static String getLocaleCode() {
    final String lang = Locale.getDefault().getLanguage();

    // Any language other than en or zh, e.g. fr, falls back to en-US at the end.
    if (lang.equals("en")) return "en-US";
    if (lang.equals("zh")) {
      // The country is compared case-insensitively: zh with CN gives zh-CN, while zh with any
      // other country or none, e.g. TW or HK, gives zh-TW.
      if (Locale.getDefault().getCountry().equalsIgnoreCase("cn")) return "zh-CN";

      return "zh-TW";
    }

    return "en-US";
  }

  public static NetworkInfo getActiveNetworkInfo2(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when no network is active, so callers must check.
    return connectivityManager.getActiveNetworkInfo();
  }

  public static boolean parseBoolean(String value) {
    // Case-insensitive, and Locale.US keeps the device locale out of the check: "TRUE" gives true,
    // "yes" throws below, and a null value fails here with NullPointerException.
    if(value.toLowerCase(Locale.US).equals("true")) {
      return true;
    }else if(value.toLowerCase(Locale.US).equals("false")) {
      return false;
    }else {
      throw new IllegalArgumentException(value + " is not a bool. Only true and false are.");
    }
  }
}
