/*
 * Wraps one app-wide private preferences file holding the current user, profile fields, proxy
 * settings and a cached copy of login branding. Each setter commits synchronously and returns
 * whether the write succeeded. The branding is spread over five keys that setLoginInfo,
 * getLoginInfo and clearLoginInfo must keep in step. The current_user value also names the
 * per-user file that AccountPrefs opens.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import app.image.BrandingInfo;

import java.util.HashSet;
import java.util.Set;

public class SystemPrefs {
	private SharedPreferences prefs;

	public SystemPrefs(Context context) {
		String prefName = "com.taltario.activitycloud.preference.system";
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * Writes empty strings rather than removing the keys. getLoginInfo treats all-empty
	 * descriptive fields as absent, so it returns null afterwards.
	 */
	public boolean clearLoginInfo() {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("login_sd", "");
		editor.putString("login_ld", "");
		editor.putString("login_company_logo", "");
		editor.putString("login_company_name", "");
		editor.putString("login_account", "");
		return editor.commit();
	}

	public String getChineseName() {
		return prefs.getString("chinese_name", "");
	}

	public String getCompanyId() {
		return prefs.getString("companyid", "");
	}

	public String getCompanyIdAlias() {
		return getCompanyId();
	}

	/**
	 * Returns null unless at least one of the four descriptive fields is non-empty, so a stored
	 * login_account alone does not produce an object. The same login_account key is also read and
	 * written directly by getLoginAccount and setLoginAccount.
	 */
	public BrandingInfo getLoginInfo() {
		String shortDescription = prefs.getString("login_sd", "");
		String longDescription = prefs.getString("login_ld", "");
		String logoPath = prefs.getString("login_company_logo", "");
		String companyName = prefs.getString("login_company_name", "");
		String loginAccount = prefs.getString("login_account", "");
		BrandingInfo loginInfo = null;
		if (shortDescription.length() > 0 || longDescription.length() > 0
				|| logoPath.length() > 0 || companyName.length() > 0) {
			loginInfo = new BrandingInfo(shortDescription, longDescription,
					logoPath, companyName, loginAccount);
		}
		return loginInfo;
	}

	public String getCurrentUser() {
		return prefs.getString("current_user", "");
	}

	public String getCurrentUserAlias() {
		return getCurrentUser();
	}

	public String getEmail() {
		return prefs.getString("email", "");
	}

	/**
	 * The slots use the bare keys "1" and "2", and each getter and setter pair must use the same
	 * key.
	 */
	public String getSlotOne() {
		return prefs.getString("1", "");
	}

	public String getLoginAccount() {
		return prefs.getString("login_account", "");
	}

	public String getProxyAccount() {
		return prefs.getString("proxy_account", "");
	}

	public boolean isProxyAuth() {
		return prefs.getBoolean("proxy_auth", false);
	}

	public String getProxyPassword() {
		return prefs.getString("proxy_password", "");
	}

	public String getSlotTwo() {
		return prefs.getString("2", "");
	}

	public String getUserAgent() {
		return prefs.getString("user_agent", "");
	}

	public boolean setChineseName(String chineseName) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("chinese_name", chineseName);
		return editor.commit();
	}

	public boolean setCompanyId(String companyId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("companyid", companyId);
		return editor.commit();
	}

	/**
	 * loginInfo must be non-null. All five keys are overwritten in one commit.
	 */
	public boolean setLoginInfo(BrandingInfo loginInfo) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("login_sd", loginInfo.getShortDescription());
		editor.putString("login_ld", loginInfo.getLongDescription());
		editor.putString("login_company_logo", loginInfo.getLogoPath());
		editor.putString("login_company_name", loginInfo.getCompanyName());
		editor.putString("login_account", loginInfo.getLoginAccount());
		return editor.commit();
	}

	/**
	 * Switches the current user and records it in the all_user set. It returns false without
	 * writing when the name is unchanged, so false means either no change or a failed commit.
	 */
	public boolean setCurrentUser(String currentUser) {
		String oldCurrentUser = prefs.getString("current_user", "");
		if (!oldCurrentUser.equals(currentUser)) {
			Set<String> oldAllUser = prefs.getStringSet("all_user", null);
			SharedPreferences.Editor editor = prefs.edit();

			if (oldAllUser == null) {
				Set<String> allUser = new HashSet<String>();
				allUser.add(currentUser);
				editor.putStringSet("all_user", allUser);
			} else if (!oldAllUser.contains(currentUser)) {
				// The set from getStringSet is copied rather than modified in place, because the
				// Android preferences API requires this for the change to be stored reliably.
				Set<String> allUser = new HashSet<String>(oldAllUser);
				allUser.add(currentUser);
				editor.putStringSet("all_user", allUser);
			}

			// Written in every changed case, including when the user was already listed and the
			// set was left as it was.
			editor.putString("current_user", currentUser);
			return editor.commit();
		}
		return false;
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

	public boolean setSlotOne(String slotOne) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("1", slotOne);
		return editor.commit();
	}

	public boolean setLoginAccount(String login_account) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("login_account", login_account);
		return editor.commit();
	}

	public boolean setSlotTwo(String slotTwo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("2", slotTwo);
		return editor.commit();
	}
}
