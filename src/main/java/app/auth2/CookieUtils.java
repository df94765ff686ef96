/*
 * Clears cookies from the WebView cookie manager and from the JVM default cookie handler, and adds
 * cookies to the WebView store; setup failures are swallowed rather than thrown.
 */
package app.auth2;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;

import java.net.CookieHandler;
import java.util.List;

public abstract class CookieUtils {
  /**
   * Null if getInstance throws, so every caller checks the result before use.
   */
  @Nullable
  private static CookieManager getCookieManager() {
    CookieManager cookieManager = null;
    try {
      cookieManager = CookieManager.getInstance();
    } catch (Exception ignored) {
    }
    return cookieManager;
  }

  @SuppressWarnings("deprecation")
  private static boolean initCookieSyncManager(Context context) {
    boolean result = false;
    try {
      CookieSyncManager.createInstance(context.getApplicationContext());
      result = true;
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * Clear both java & webview cookies
   *
   * @param context
   */
  public static void clearAllCookies(Context context) {
    // WebView store first, then the Java store; neither step depends on the other.
    clearWebViewCookies(context);
    clearJavaCookies();
  }

  /**
   * clear only Java cookies
   */
  public static void clearJavaCookies() {
    CookieHandler cookieHandler = CookieHandler.getDefault();
    // Only a java.net.CookieManager exposes a store to empty; a handler of another type, or none,
    // is left alone.
    if (cookieHandler != null && cookieHandler instanceof java.net.CookieManager) {
      ((java.net.CookieManager) cookieHandler).getCookieStore().removeAll();
    }
  }

  /**
   * clear only webview cookies
   */
  @SuppressWarnings("deprecation")
  public static void clearWebViewCookies(Context context) {
    initCookieSyncManager(context);

    CookieManager cookieManager = getCookieManager();
    if (cookieManager != null) {
      // Removes all cookies, then session ones; flush then writes the emptied store to persistent
      // storage.
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
    }

    if (cookieManager != null) cookieManager.flush();
  }

  public static void setCookies(Context context, String url, List<String> cookieList) {
    // A null or empty list does nothing at all, not even creating the sync manager.
    if (cookieList != null && cookieList.size() > 0) {
      initCookieSyncManager(context);

      CookieManager cookieManager = getCookieManager();
      if (cookieManager != null) {
        cookieManager.setAcceptCookie(true);
        // Every string goes to the same url; e.g. a=1 followed by CR LF and then b is stored as
        // a=1b.
        for (String cookieStr : cookieList) {
          // strip line breaks and backslashes
          cookieStr = cookieStr.replaceAll("[\r\n\\\\]", "");
          cookieManager.setCookie(url, cookieStr);
        }
      }
      if (cookieManager != null) cookieManager.flush();
    }
  }
}
