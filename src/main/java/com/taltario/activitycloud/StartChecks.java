/*
 * Runs two start-up checks from an activity: a version check whose callback may offer an update
 * dialog, then an account check whose callback may open the password change or mobile number
 * screen. The version check is started before the login test, so logged-out users still get the
 * update offer. The account check is skipped when no user is stored or the stored state is logged
 * out. Both callbacks use the activity and preferences captured in run.
 */
package com.taltario.activitycloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.syriza.cmp.login.ChangePasswordActivity;
import com.syriza.cmp.login.SetMobilePhoneNumberActivity;

import app.account.InitAppRequest;
import app.activity.AppVersionRequest;
import app.attrs.AppConstants;
import app.auth2.AppUtils;
import app.auth2.UserPreferences;

/**
 * The checks of the app's start: a newer published version offers the update (FileOpenHelper), and
 * the account of a logged-in user is checked (InitAPP): a password to reset or an expired one opens
 * the password change, a missing mobile number its screen.
 */
public abstract class StartChecks {

    static void run(final Activity activity) {
        AppVersionRequest version = new AppVersionRequest(activity);
        version.setCallback(new AppVersionRequest.AppVersionCallback() {
            @Override
            public void onVersionChecked(Context context, String versionName, boolean forceUpdate) {
                // A null version name brings up no dialog. Otherwise the dialog appears only when
                // FileOpenHelper.isGreaterThanIgnoreCase ranks the published name above the
                // installed version's name.
                if (versionName != null && FileOpenHelper.isGreaterThanIgnoreCase(versionName, AppUtils.getAppVersionName(context))) {
                    // With forceUpdate the dialog cannot be cancelled and gets no Cancel button,
                    // so its update button is the only way out; that button's listener is also
                    // given the forceUpdate flag.
                    AlertDialog.Builder prompt = new AlertDialog.Builder(context).setTitle(R.string.update_title)
                            .setMessage(context.getString(R.string.update_message, versionName)).setCancelable(!forceUpdate)
                            .setPositiveButton(R.string.update_title, new FileOpenHelper.FileActionListener(activity, AppConstants.getApkName(), forceUpdate));
                    if (!forceUpdate) {
                        prompt.setNegativeButton(R.string.cancel, null);
                    }
                    prompt.show();
                }
            }
        });
        version.buildParams();

        final UserPreferences prefs = new UserPreferences(activity);
        // The account check needs a user to send, so an empty current user or a logged-out state
        // ends run here.
        if (prefs.getCurrentUser().isEmpty() || prefs.isLogout()) {
            return;
        }
        InitAppRequest init = new InitAppRequest(activity, prefs.getCurrentUser(), activity.getPackageName(),
                AppUtils.getAppVersionName(activity), prefs.getDeviceToken());
        init.setListener(new InitAppRequest.InitAppCallback() {
            @Override
            public void onInitComplete(Context context, boolean isSuccess, String errorMessage, boolean isActive, String passwordModifyDate, String modifyDate, String appVersion, boolean isForcedUpdate, boolean hasDevice, boolean needResetPassword, String needResetPasswordMsg, boolean needModifyMobile, boolean isPasswordExpired) {
                // Reset and expiry come first: when either is set, the mobile number screen is not
                // opened even if needModifyMobile is true. A failed request (isSuccess false)
                // opens nothing at all.
                if (isSuccess && (needResetPassword || isPasswordExpired)) {
                    if (!TextUtils.isEmpty(needResetPasswordMsg)) {
                        Toast.makeText(context, needResetPasswordMsg, Toast.LENGTH_LONG).show();
                    }
                    // Both screens get the stored user name under the extra key CurrentUser.
                    context.startActivity(new Intent(context, ChangePasswordActivity.class).putExtra("CurrentUser", prefs.getCurrentUser()));
                } else if (isSuccess && needModifyMobile) {
                    context.startActivity(new Intent(context, SetMobilePhoneNumberActivity.class).putExtra("CurrentUser", prefs.getCurrentUser()));
                }
            }
        });
        init.sendInitRequest();
    }
}
