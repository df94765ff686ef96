/*
 * Looks up three string resources once each and keeps them in static fields, and three more
 * methods return the same cached values under other names.
 */
package app.auth2;

import android.content.Context;

import com.taltario.activitycloud.R;

public abstract class LocalizedStrings {
  public static String getKhaString(final Context context) {
    // The first call fixes the value for the whole process; later calls return it even with a
    // different context or after a locale change.
    if (cachedKha == null) {
      cachedKha = context.getString(R.string.kha);
    }
    return cachedKha;
  }
  public static String getKhcString(final Context context) {
    if (cachedKhc == null) {
      cachedKhc = context.getString(R.string.khc);
    }
    return cachedKhc;
  }

  public static String getKhrString(final Context context) {
    if (cachedKhr == null) {
      cachedKhr = context.getString(R.string.khr);
    }
    return cachedKhr;
  }

  /**
   * Returns the same cached value as getKhcString.
   */
  public static String getContainerName(final Context context) {
    return getKhcString(context);
  }

  public static String getAuthenticationCode(final Context context) {
    return getKhaString(context);
  }

  public static String getRoles(final Context context) {
    return getKhrString(context);
  }

  private static String cachedKha;
  private static String cachedKhc;
  private static String cachedKhr;
}
