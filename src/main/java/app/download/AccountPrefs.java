/*
 * Reads and writes per-user settings in a private preferences file whose name comes from the
 * current user stored by SystemPrefs, so each user's account, password and biometric flag live in
 * a separate file.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPrefs {
	private SharedPreferences prefs;
	@SuppressWarnings("unused")
	private Context context;

	public AccountPrefs(Context context) {
		this.context = context;
		// The file is chosen once, at construction, so a later change of current user does not
		// affect an existing instance.
		String prefName = getPreferenceName(context);
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static String getPreferenceName(Context context) {
		String currentUser = new SystemPrefs(context).getCurrentUser();
		return toPreferenceName(currentUser);
	}

	public static String toPreferenceName(String userName) {
		String escapedUserName = "";
		if (userName != null) {
			// Each run of the characters \ / : " * ? < > | becomes one underscore, so "a:/b" gives
			// "a_b". A null name leaves only the fixed prefix.
			String pattern = "[\\\\/:\"*?<>|]+";
			escapedUserName = userName.replaceAll(pattern, "_");
		}

		return "com.syriza.cmp.preference." + escapedUserName;
	}

	public String getAccount() {
		return prefs.getString("account", "");
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public String getBiometricLogin() {
		return prefs.getString("biometric_login", "");
	}

	public boolean setBiometricLogin(String biometricLogin) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("biometric_login", biometricLogin);
		return editor.commit();
	}
}
