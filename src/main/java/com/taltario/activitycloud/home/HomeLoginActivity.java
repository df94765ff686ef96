/*
 * Runs the sign-in chain that leads to the tickets form, driven by request codes 13 (activation),
 * 14 (login) and 15 (welcome) in onActivityResult. The activate button looks for a stored
 * certificate; if one is found, the saved user, company and names are checked before the welcome
 * screen opens, and otherwise the login screen opens. A successful login clears MyActivityStore
 * and goes to welcome, while result 0x01 from login goes to activation, whose success rejoins the
 * saved-session check. A successful welcome reloads the login record, clears the store, and opens
 * HomeTicketsFormActivity with this screen's launch extras; the skip button goes there directly.
 */
package com.taltario.activitycloud.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.taltario.activitycloud.R;
import com.syriza.cmp.login.ActivateActivity;
import com.syriza.cmp.login.LoginNewActivity;
import com.taltario.activitycloud.loginutil.WelcomeNew2Activity;

import app.activity2.MyActivityStore;
import app.auth2.UserPreferences;
import app.image.DataRecord;

import app.data.Certificate;

public class HomeLoginActivity extends Activity {

	private Button activateButton;
	private Button skipButton;
	private DataRecord loginInfo;
	private Bundle launchExtras;

	private void goToWelcome(String currentUser, String companyId, String chineseName, String nick, Bundle extras) {
		Intent intent = new Intent(this, WelcomeNew2Activity.class);

		// A bundle passed in by the caller is changed in place when CompanyID is added.
		if (extras == null) {
			extras = new Bundle();
		}

		extras.putString("CompanyID", companyId);
		intent.putExtras(extras);

		startActivityForResult(intent, 15);
	}

	private void loadAppVersion() {
		// Stays empty if the package lookup fails, so the record's link is then blank.
		String versionName = "";

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		loginInfo.link = versionName;
	}

	private void goToActivate(Bundle extras) {
		Intent intent = new Intent(this, ActivateActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, 13);
	}

	private void autoLogin() {
		UserPreferences userPrefs = new UserPreferences(this);
		Certificate certificate = userPrefs.getLoginInfo();
		if (certificate != null) {
			resumeWithSession(certificate.toBundle());
		} else {
			Intent intent = new Intent(this, LoginNewActivity.class);
			startActivityForResult(intent, 14);
		}
	}

	private void resumeWithSession(Bundle extras) {
		UserPreferences userPrefs = new UserPreferences(this);
		String currentUser = userPrefs.loadCurrentUser();
		String companyId = userPrefs.getCompanyIdFallback();
		String chineseName = userPrefs.getChineseNameOrNull();
		String nick = userPrefs.getEnglishNameOrNull();

		// All four values must be present; an empty user or company, or a null name, sends the
		// user back to login with the given extras.
		if (TextUtils.isEmpty(currentUser) || TextUtils.isEmpty(companyId) || chineseName == null ||
		    nick == null) {
			Intent intent = new Intent(this, LoginNewActivity.class);

			if (extras != null) {
				intent.putExtras(extras);
			}

			startActivityForResult(intent, 14);
			return;
		}

		goToWelcome(currentUser, companyId, chineseName, nick, extras);
	}

	private void loadLoginInfo() {
		UserPreferences userPrefs = new UserPreferences(this);
		loginInfo.title = userPrefs.getCurrentUser();
		loginInfo.subtitle = userPrefs.getCompanyId();
		loginInfo.body = userPrefs.getSolutionId();
		loginInfo.footer = userPrefs.getEmail();
		loadAppVersion();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 13) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// The activity was canceled. We'll do nothing.
			} else if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				resumeWithSession(extras);
			}
		} else if (requestCode == 14) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// The activity was canceled. We'll do nothing.
			} else if (resultCode == Activity.RESULT_OK) {
				// After a login, unlike in resumeWithSession, these values go to welcome without
				// the presence check.
				UserPreferences userPrefs = new UserPreferences(this);
				String currentUser = userPrefs.loadCurrentUser();
				String companyId = userPrefs.getCompanyIdFallback();
				String chineseName = userPrefs.getChineseNameOrNull();
				String nick = userPrefs.getEnglishNameOrNull();

				// The local activity store is emptied after every successful login, before the
				// welcome screen opens.
				new MyActivityStore(this).deleteAll();
				goToWelcome(currentUser, companyId, chineseName, nick, data.getExtras());
			} else if (resultCode == 0x01) {
				goToActivate(data.getExtras());
			}
		} else if (requestCode == 15) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling the welcome screen closes this screen as well.
				this.finish();
			} else if (resultCode == Activity.RESULT_OK) {
				loadLoginInfo();
				new MyActivityStore(this).deleteAll();
				Intent intent = new Intent();
				intent.setClass(HomeLoginActivity.this, HomeTicketsFormActivity.class);
				// If this screen was launched without extras, launchExtras is null and is not
				// passed here.
				if (launchExtras != null) {
					intent.putExtras(launchExtras);
				}
				startActivity(intent);
				// Finishing after the start removes this screen from the back stack, so Back from
				// the form skips it.
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_login);

		loginInfo = new DataRecord();
		activateButton = (Button) findViewById(R.id.activate);
		skipButton = (Button) findViewById(R.id.skip);
		// Kept so that both exit paths forward the extras this screen was launched with; may be
		// null.
		launchExtras = getIntent().getExtras();

		activateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				autoLogin();
			}
		});

		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), HomeTicketsFormActivity.class);
				if (launchExtras != null) {
					intent.putExtras(launchExtras);
				}
				// Finishing first still lets startActivity run, because the activity is torn down
				// only after this callback returns.
				HomeLoginActivity.this.finish();
				startActivity(intent);
			}
		});
	}
}
