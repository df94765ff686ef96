/*
 * Wraps one private preference file holding the current user, device token and its registration
 * flag, login certificate fields, names, company, solution and proxy settings. Most methods read
 * or write a single key, and setters commit synchronously and return whether the write succeeded.
 * The current user and user token are also held in static fields shared by every instance, filled
 * by their setters or on the first getter call, so getCurrentUser and getUserToken do not see
 * those keys changed by any other route.
 */
package app.auth2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.data.Certificate;

public class UserPreferences {
  protected SharedPreferences prefs;

  /**
   * Process-wide cache behind getCurrentUser; null until set or first read.
   */
  private static String currentUser;
  private static String userToken;

  public UserPreferences(Context context) {
    String packageName = context.getPackageName();

    // One specific package name is replaced by another before building the file name, so both
    // share the same <name>.preference.system file.
    if ("com.syriza.cmp.freecall".equals(packageName)) packageName = "com.syriza.cmp";

    // Mode 0 is MODE_PRIVATE.
    prefs = context.getSharedPreferences(packageName+".preference.system", 0);
  }

  public boolean setCurrentUser(String currentUser) {
    // The static cache is updated even when nothing is written below.
    UserPreferences.currentUser = currentUser;

    // Returns false without writing when the stored user already matches, so false does not always
    // mean a failed write.
    if(!prefs.getString("current_user", "").equals(currentUser)) {
      // The set returned by getStringSet is never changed in place; a copy is written instead, as
      // Android requires.
      Set<String> allUsers = prefs.getStringSet("all_user", null);
      SharedPreferences.Editor editor = prefs.edit();

      // E.g. stored user a with all_user {a}: setCurrentUser("b") writes all_user {a, b} and
      // current_user b in one commit.
      if(allUsers == null) {
        allUsers = new HashSet<String>();
        allUsers.add(currentUser);
        editor.putStringSet("all_user", allUsers);
      } else {
        if(!allUsers.contains(currentUser)) {
          Set<String> newAllUsers = new HashSet<String>(allUsers);
          newAllUsers.add(currentUser);
          editor.putStringSet("all_user", newAllUsers);
        }
      }
      editor.putString("current_user", currentUser);
      return editor.commit();
    }
    return false;
  }

  public boolean setCurrentUserPwdModifyDate(long currentUserPwdModifyDate) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("current_user_pwd_modify_date", currentUserPwdModifyDate);
    return editor.commit();
  }

  public boolean setDeviceToken(String deviceToken) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("devicetoken", deviceToken);
    return editor.commit();
  }

  public boolean setDeviceTokenNeedReg(boolean deviceTokenNeedReg) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("devicetoken_need_reg", deviceTokenNeedReg);
    return editor.commit();
  }

  public boolean setDeviceUid(String deviceUid) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("device_uid", deviceUid);
    return editor.commit();
  }

  public boolean setEmail(String email) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("email", email);
    return editor.commit();
  }

  public boolean setEnglishName(String englishName) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("english_name", englishName);
    return editor.commit();
  }

  public boolean setLoginAccount(String loginAccount) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("login_account", loginAccount);
    return editor.commit();
  }

  public boolean setLogout(boolean logout) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("logout", logout);
    return editor.commit();
  }

  public boolean setNotifyLogout(boolean logout) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("notify_logout", logout);
    return editor.commit();
  }

  public boolean setSolutionId(String solutionId) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("solutionid", solutionId);
    return editor.commit();
  }

  public boolean setUserToken(String userToken) {
    UserPreferences.userToken = userToken;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("user_token", userToken);
    return editor.commit();
  }

  public boolean setUserTokenExpireDate(long userTokenExpireDate) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("user_token_expire_date", userTokenExpireDate);
    return editor.commit();
  }

  /**
   * Resets every login field, so afterwards getLoginInfo returns null because all four checked
   * strings are empty.
   */
  public boolean clearLoginInfo() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("login_sd", "");
    editor.putString("login_ld", "");
    editor.putString("login_company_logo", "");
    editor.putString("login_company_name", "");
    editor.putString("login_account", "");
    editor.putLong("login_date", 0L);
    return editor.commit();
  }

  public String getChineseName() {
    return prefs.getString("chinese_name", "");
  }

  public String getChineseNameOrNull() {
    // Null rather than "" when the key was never written.
    return prefs.getString("chinese_name", null);
  }

  public String getCompanyId() {
    return prefs.getString("companyid", "");
  }

  public String getCompanyIdFallback() {
    return prefs.getString("companyid", "");
  }

  public Certificate getLoginInfo() {
    String sd = prefs.getString("login_sd", "");
    String ld = prefs.getString("login_ld", "");
    String companyLogo = prefs.getString("login_company_logo", "");
    String companyName = prefs.getString("login_company_name", "");
    String account= prefs.getString("login_account", "");
    long date = prefs.getLong("login_date", 0L);

    // Account and login date are not checked: a stored account with empty sd, ld, logo and name
    // still gives null.
    if(sd.length() > 0 || ld.length() > 0 || companyLogo.length() > 0 || companyName.length() > 0 ) {
      return new Certificate(sd, ld, companyLogo, companyName, account, date);
    } else {
      return null;
    }
  }

  public String getCurrentUser() {
    // The cached value wins over later changes made without setCurrentUser; loadCurrentUser gives
    // a fresh read.
    if(currentUser == null) {
      currentUser = prefs.getString("current_user", "");
    }
    return currentUser;
  }

  /**
   * Always reads the file, ignoring the static cache.
   */
  public String loadCurrentUser() {
    return prefs.getString("current_user", "");
  }

  public long getCurrentUserPwdModifyDate() {
    return prefs.getLong("current_user_pwd_modify_date", 0);
  }

  public String getDeviceToken() {
    return prefs.getString("devicetoken", "");
  }

  public String getDeviceUid() {
    return prefs.getString("device_uid", "");
  }

  public String getEmail() {
    return prefs.getString("email", "");
  }

  public String getEnglishName() {
    return prefs.getString("english_name", "");
  }

  public String getEnglishNameOrNull() {
    return prefs.getString("english_name", null);
  }

  public String getLoginAccount() {
    return prefs.getString("login_account", "");
  }

  public boolean isLogout() {
    // Defaults to true, so a user with nothing stored counts as logged out.
    return prefs.getBoolean("logout", true);
  }

  // Proxy settings
  public String getProxyAccount() {
    return prefs.getString("proxy_account", "");
  }
  public boolean isProxyAuth() {
    return prefs.getBoolean("proxy_auth", false);
  }
  public String getProxyPassword() {
    return prefs.getString("proxy_password", "");
  }

  public String getSolutionId() {
    return prefs.getString("solutionid", "");
  }

  // 缓存以减少使用SharedPreference
  public String getUserToken() {
    // Same caching as getCurrentUser: an empty stored token is cached as "" and not read again.
    if(userToken==null) {
      userToken=prefs.getString("user_token", "");
    }
    return userToken;
  }

  public long getUserTokenExpireDate() {
    return prefs.getLong("user_token_expire_date", 0);
  }

  public boolean isDeviceTokenNeedReg() {
    return prefs.getBoolean("devicetoken_need_reg", false);
  }

  public boolean setChineseName(String name) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("chinese_name", name);
    return editor.commit();
  }

  public boolean setCompanyId(String companyId) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("companyid", companyId);
    return editor.commit();
  }

  public boolean setLoginInfo(Certificate c) {
    // c must be non-null; all six keys go in one commit, mirroring clearLoginInfo.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("login_sd", c.getSd());
    editor.putString("login_ld", c.getLd());
    editor.putString("login_company_logo", c.getCompanyLogo());
    editor.putString("login_company_name", c.getCompanyName());
    editor.putString("login_account", c.getAccount());
    editor.putLong("login_date", c.getLoginDate());
    return editor.commit();
  }
}
