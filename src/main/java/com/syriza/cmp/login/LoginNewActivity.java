/*
 * Drives a sign-in screen that checks credentials against every cached token entry, optionally
 * routes through a one-time-password activity, then stores the session and returns company details
 * to the caller. A sign-in starts in validateAndSignIn, goes through attemptLogin, verifyAccount
 * and the recursive tryNextAccount chain, and ends in completeLogin, either directly or after
 * MFAOTPActivity returns to onActivityResult. loginResult, pendingAccount and pendingAccounts
 * carry state across these asynchronous steps and the activity round trip. On launch, company
 * branding comes from the intent extras, from ordered broadcasts to other apps on API 30 and
 * above, or from a shared file on older versions. Session data is written to that shared file only
 * below API 30, possibly deferred until storage permission is granted.
 */
package com.syriza.cmp.login;

import app.auth.CompanyInfoRequest;
import app.auth.LoginTask;
import app.auth.TokenUtils;
import app.download.HttpRequestTask;
import app.auth2.LoadingDialog;
import app.auth2.PermissionUtils;
import app.auth2.SharedInfoFile;
import app.auth2.UserPreferences;
import app.data.Certificate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class LoginNewActivity extends AppCompatActivity {

    private EditText accountInput;
    private EditText passwordInput;
    private Button signInButton;

    private String clientId, clientSecret, apiKey;
    private Certificate pendingSession;// 等待有權限之後跟著儲存的登入成功資訊

    /**
     * Non-default cached accounts, kept across the MFAOTPActivity round trip so finishVerification
     * can pick them up again.
     */
    private ArrayList pendingAccounts;
    private TokenUtils.TokenInfo pendingAccount;
    /**
     * Result of the default-account login; set in verifyAccount or handleLoginIntent, read once
     * all accounts are verified, and cleared after completeLogin so a stale result is not reused.
     */
    private LoginTask.LoginResult loginResult;
    /**
     * Created at the start of each login attempt; dismissDialog nulls it, so every end path may
     * call dismissDialog without checking whether it already ran.
     */
    private Dialog progressDialog;

    private boolean finishAfterPermission = false;// 等待有權限之後結束此頁面

    private String currentUser;

    private ImageView companyLogoView;

    /**
     * Last logo shown, either from the launch bundle or a finished download; returned as the
     * "Logo" extra when login completes on the same company.
     */
    private byte[] logoBytes;

    /**
     * Set in onDestroy and checked by the asynchronous logo and broadcast callbacks so they stop
     * touching views after the activity is gone.
     */
    private boolean destroyed = false;
    private Bundle[] companyInfos;// 所有可查詢到的公司資料

    /**
     * 點擊返回，取消登入
     */
    private void finishWithCancel() {
        // Result code 1 signals cancel to the caller, and the incoming extras are echoed back
        // unchanged so the caller gets its own data again.
        Intent result = new Intent();
        if (getIntent().getExtras() != null)
            result.putExtras(getIntent().getExtras());
        setResult(1, result);
        finish();
    }

    /**
     * 登入
     */
    public void validateAndSignIn() {
        // Reset errors.
        accountInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String email = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Password is checked before account, so when both are empty the account field, assigned
        // last, receives focus.
        boolean cancel = false;
        View focusView = null;

        // Password is required.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        }

        // Account is required.
        if (TextUtils.isEmpty(email)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        }

        // focusView is non-null here whenever cancel is true, because both branches that set
        // cancel also set it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress dialog and perform the user login attempt.
            attemptLogin(email, password);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 is the MFAOTPActivity launched by startMfaOtp; codes 1 to 3 only close the
        // progress dialog, while any other non-OK code shows a generic failure dialog.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                handleLoginIntent(data);
            } else if (resultCode == 1) {
                handleMfaCancel();
            } else if (resultCode == 2) {
                handleMfaCancel();
            } else if (resultCode == 3) {
                handleMfaCancel();
            } else {
                showErrorDialog(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //******************轉跳到登入元件********************//
    private void handleLoginIntent(Intent data) {
        // The three flags are passed as false, so this result no longer requires an OTP and goes
        // straight to completion.
        loginResult = new LoginTask.LoginResult(
                data.getStringExtra("token"),
                data.getIntExtra("expires_in", 0),
                data.getStringExtra("error_description"),
                false,
                false,
                false,
                data.getStringExtra("currentUser"),
                data.getStringExtra("companyID"),
                data.getStringExtra("chineseName"),
                data.getStringExtra("englishName"),
                data.getStringExtra("email"),
                data.getStringExtra("loginAccount")
        );
        // The OTP code is passed along, but finishVerification only walks the index and does not
        // use it.
        String mfaSessionCode = data.getStringExtra("otpCode");
        // Restarts the account walk at index 0 with the accounts saved before the OTP activity
        // started.
        finishVerification(LoginNewActivity.this, loginResult.loginName, mfaSessionCode, pendingAccount, pendingAccounts, 0);
    }
    //******************轉跳到登入元件********************//

    // 所有帳號都驗證過後，儲存預設帳號的 token 並完成登入
    private void finishVerification(Context context, String account, String otpCode, TokenUtils.TokenInfo defaultAccount, ArrayList otherAccounts, int index) {
        // Recursion only advances the index until it reaches the list size; with three other
        // accounts it calls itself for 1, 2, 3 and acts at 3, doing nothing per account.
        if (index >= otherAccounts.size()) {
            if (loginResult != null) {
                // The token from the OTP step replaces the one stored for the default account
                // before completeLogin persists it.
                if (!TextUtils.isEmpty(loginResult.accessToken))
                    TokenUtils.authenticate(context, defaultAccount.key, loginResult.accessToken);
                completeLogin(true, loginResult.accessToken, loginResult.expiresIn, loginResult.userId, loginResult.companyId,
                        loginResult.givenName, loginResult.familyName, loginResult.email, loginResult.errorMessage, loginResult.loginName);
                loginResult = null;
            }
        } else {
            finishVerification(context, account, otpCode, defaultAccount, otherAccounts, index + 1);
        }
    }

    /**
     * Fetches the company's certificate after a switch to another company; the listener stamps the
     * current account and time, then finishLogin stores and returns it.
     */
    private void fetchSession(String companyId, String currentUser) {
        this.currentUser = currentUser;
        CompanyInfoRequest task = new CompanyInfoRequest(LoginNewActivity.this, companyId);
        task.setListener(new CompanyInfoRequest.CompanyInfoListener() {
            @Override
            public void onResult(String error, Certificate cert) {
                if (cert != null) {
                    // Reads the field, not the parameter, so it uses the account set by the most
                    // recent call.
                    cert.setAccount(LoginNewActivity.this.currentUser);
                    cert.setLoginDate(new Date().getTime());
                }
                finishLogin(cert);
            }
        });
        task.submitRequest();
    }

    /**
     * A null certificate still ends with RESULT_OK and no extras; the activity stays open only
     * when saveSessionIfAllowed defers the save for a permission prompt.
     */
    private void finishLogin(Certificate cert) {
        boolean finish = true;
        if (cert != null) {
            new UserPreferences(LoginNewActivity.this).setLoginInfo(cert);
            finish = saveSessionIfAllowed(cert, true);
        }
        dismissDialog();
        Intent result = new Intent();
        if (cert != null)
            result.putExtras(cert.toBundle());
        setResult(RESULT_OK, result);
        if (finish)
            finish();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //******************登入到KC********************//
    private void attemptLogin(String account, String password) {

        // The dialog is shown before the network tasks start and is dismissed by whichever path
        // ends the attempt.
        progressDialog = LoadingDialog.createDialog(LoginNewActivity.this);
        Hashtable accounts = TokenUtils.getCache(this);
        TokenUtils.TokenInfo defaultAccount = null;
        ArrayList otherAccounts = new ArrayList<>();
        for (Iterator it = accounts.values().iterator(); it.hasNext(); ) {
            TokenUtils.TokenInfo a = (TokenUtils.TokenInfo) it.next();
            // Exactly one entry matched case-insensitively is treated as the default; if several
            // match, the last one iterated wins and the earlier ones are silently dropped.
            if ("QPASS".equalsIgnoreCase(a.key)) {// QPASS account is the default one
                defaultAccount = a;
                continue;
            }
            otherAccounts.add(a);
        }
        verifyAccount(LoginNewActivity.this, account, password, defaultAccount, otherAccounts);
    }
    //******************登入到KC********************//

    private void verifyAccount(Context context, String account, String password, TokenUtils.TokenInfo defaultAccount, ArrayList otherAccounts) {
        // Without a cached default entry no login request is made and a failure dialog with no
        // message is shown.
        if (defaultAccount != null) {// has default account, login to KC
            final LoginTask task = new LoginTask(context, account, password, defaultAccount.displayName, defaultAccount.secret);
            task.setListener(new LoginTask.LoginCallback() {

                @Override
                public void onLoginResult(Context context, LoginTask.LoginResult result) {
                    // An empty access token counts as failure, and the chain stops here without
                    // trying the other accounts.
                    if (!TextUtils.isEmpty(result.accessToken)) {
                        TokenUtils.authenticate(context, defaultAccount.key, result.accessToken);
                        loginResult = result;
                        // Other accounts are verified only after the default succeeds, one at a
                        // time, each in the previous task's callback.
                        tryNextAccount(context, account, password, defaultAccount, otherAccounts, 0);// verify other accounts
                    } else {
                        showErrorDialog(result.errorMessage);
                    }
                }
            });
            task.execute();
        } else {
            showErrorDialog(null);
        }
    }

    private void tryNextAccount(Context context, String account, String password, TokenUtils.TokenInfo defaultAccount, ArrayList otherAccounts, int i) {
        // Each step logs in with the same account and password but that entry's client name and
        // secret; any failure stops the whole chain.
        if (i < otherAccounts.size()) {
            TokenUtils.TokenInfo otherAccount = (TokenUtils.TokenInfo) otherAccounts.get(i);
            final LoginTask task = new LoginTask(context, account, password, otherAccount.displayName, otherAccount.secret);
            task.setListener(new LoginTask.LoginCallback() {
                @Override
                public void onLoginResult(Context context, LoginTask.LoginResult result) {
                    if (!TextUtils.isEmpty(result.accessToken)) {
                        TokenUtils.authenticate(context, otherAccount.key, result.accessToken);
                        // With two other accounts the calls go i=0, i=1, then i=2 reaches the else
                        // branch below.
                        tryNextAccount(context, account, password, defaultAccount, otherAccounts, i + 1);
                    } else {
                        showErrorDialog(result.errorMessage);
                    }
                }
            });
            task.execute();
        } else {
            if (loginResult != null) {// 登入到KC
                // OTP is required only by the default account's result; the accounts are parked so
                // finishVerification can repeat the completion after the OTP activity returns.
                if (loginResult.otpRequired)// need otp
                {
                    pendingAccount = defaultAccount;
                    pendingAccounts = otherAccounts;
                    // The default entry's name and secret are sent as the client credentials for
                    // the OTP screen.
                    startMfaOtp(account, loginResult.userId, loginResult.mfaRecommended, loginResult.otpSetupRequired, defaultAccount.displayName, defaultAccount.secret, loginResult.accessToken);
                } else {
                    completeLogin(true, loginResult.accessToken, loginResult.expiresIn, loginResult.userId, loginResult.companyId,
                            loginResult.givenName, loginResult.familyName, loginResult.email, loginResult.errorMessage, loginResult.loginName);
                    loginResult = null;
                }
            }
        }
    }

    //******************登入到雙重認證********************//
    private void startMfaOtp(String account, String userId, boolean mfaRecommended, boolean otpSetupRequired, String displayName, String clientSecret, String accessToken) {
        // The OTP activity gets the default client credentials and the fresh token; its result
        // arrives in onActivityResult under request code 100.
        Intent i = new Intent(LoginNewActivity.this, MFAOTPActivity.class);
        i.putExtra("Account", account);
        i.putExtra("UserId", userId);
        i.putExtra("ClientId", displayName);
        i.putExtra("ClientSecret", clientSecret);
        i.putExtra("Token", accessToken);
        i.putExtra("SetMFAOTP", mfaRecommended);
        i.putExtra("SkipMFAOTP", otpSetupRequired);
        startActivityForResult(i, 100);
    }
    //******************登入到雙重認證********************//

    private void handleMfaCancel() {
        // Only the dialog closes, leaving the form filled so the user can try again.
        dismissDialog();
    }

    private void showErrorDialog(String errorMessage) {
        dismissDialog();
        // Tries the AppCompat dialog first and falls back to the platform builder if building or
        // showing it throws.
        try {
            new androidx.appcompat.app.AlertDialog.Builder(LoginNewActivity.this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.login_failed)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            new AlertDialog.Builder(LoginNewActivity.this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.login_failed)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * API 30 以上呼叫所有的系統廣播，查詢各公司資訊；以下則在有寫儲存權限時，從儲存空間讀取登入資訊
     */
    private void queryCompanyInfo() {
        // On API 30 and above every other app's receiver for the query action is asked for its
        // company data; below that, the shared file is read only when storage permission is
        // already held.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // A reply with no extras still fills a slot as an empty bundle, so the count
                    // of filled slots matches the count of replies.
                    Bundle result = getResultExtras(false);
                    if (result == null)
                        result = new Bundle();

                    int i;
                    // Each reply takes the first empty slot, so slots fill in arrival order
                    // regardless of which app answered.
                    for (i = 0; i < companyInfos.length; i++) {
                        if (companyInfos[i] == null) {
                            companyInfos[i] = result;
                            break;
                        }
                    }

                    // Runs only when the reply just stored went into the last slot; with three
                    // receivers the third reply stores at index 2 and triggers the selection.
                    if (i == companyInfos.length - 1) {
                        // 時間上最近登入的公司，當預設值
                        Bundle latest = null;
                        long maxTime = 0;
                        // Picks the bundle with the largest LoginDate; the first bundle is always
                        // taken, and a later one replaces it only when strictly newer, so ties
                        // keep the earlier reply.
                        for (Bundle info : companyInfos) {
                            long time = info.getLong("LoginDate", 0);
                            if (latest == null || time > maxTime) {
                                latest = info;
                                maxTime = time;
                            }
                        }
                        if (latest != null) {
                            new UserPreferences(context).setLoginInfo(new Certificate(latest));
                            if (!destroyed) {
                                // Putting the chosen bundle into the intent extras lets
                                // showLongDescription and completeLogin read the same company data
                                // later.
                                getIntent().putExtras(latest);
                                // Typed text is never overwritten; the chosen company is still
                                // saved to preferences above either way.
                                if (accountInput.getText().toString().trim().length() <= 0)// 只有使用者沒有輸入帳號時才自動填入
                                    bindCompanyBundle(latest);
                            }
                        }
                    }

                }
            };
            Intent query = new Intent("com.syriza.cmp.action.QUERY_COMPANY_INFORMATION");
            // The array is sized to the number of broadcasts actually sent; result callbacks run
            // later on the main thread, so the array exists before any reply arrives.
            companyInfos = new Bundle[sendQueryBroadcasts(query,
                    "android.permission.INTERNET",
                    receiver,
                    null,
                    RESULT_OK,
                    null,
                    null,
                    false)];
        } else if (PermissionUtils.checkWriteStorage(LoginNewActivity.this)) {
            // Below API 30 the saved session is read only when the write-storage check passes.
            loadSavedSession();
        }

    }

    private void loadSavedSession() {
        // Same steps as the broadcast path: copy into the intent extras, save to preferences, then
        // fill the form.
        Certificate cert = new SharedInfoFile().readSharedInfo();
        if (cert != null) {
            Bundle info = cert.toBundle();
            getIntent().putExtras(info);
            new UserPreferences(LoginNewActivity.this).setLoginInfo(cert);
            bindCompanyBundle(info);
        }
    }

    /**
     * errorMessage is unused; only a non-null body with status 200 is applied, and only while the
     * activity is alive.
     */
    private void setLogoImage(int code, byte[] data, String errorMessage) {
        if (data != null) {
            if (code == HttpURLConnection.HTTP_OK) {
                if (!destroyed) {
                    logoBytes = data;
                    // companyLogoView is only set by bindCompanyBundle, so a download cannot draw
                    // into a view that was never bound; an empty body is stored but not decoded.
                    if (companyLogoView != null && logoBytes.length > 0)
                        companyLogoView.setImageBitmap(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));
                }
            }
        }
    }

    private void completeLogin(boolean success, String accessToken, int expiresIn, String userId, String companyId,
                               String givenName, String familyName, String email, String errorMessage, String loginAccount) {
        // Both user id and company id must be non-empty; otherwise nothing is saved and only a
        // toast reports the failure.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(companyId)) {

            UserPreferences prefs = new UserPreferences(LoginNewActivity.this);
            if (!TextUtils.isEmpty(accessToken)) {
                prefs.setUserToken(accessToken);
                // Expiry is absolute milliseconds: with expiresIn 3600 it becomes the current time
                // plus 3,600,000.
                prefs.setUserTokenExpireDate(new Date().getTime() + expiresIn * 1000);
            }
            prefs.setCurrentUser(userId);
            prefs.setCompanyId(companyId);
            prefs.setLogout(false);
            prefs.setChineseName((givenName != null) ? givenName : "");
            prefs.setEnglishName((familyName != null) ? familyName : "");
            prefs.setEmail(email);
            // 從頭專案啟動之後登入的，保持這次登入
            Bundle extras = getIntent().getExtras();
            // Keeps the current company only when the launch extras flag isFromActivate and their
            // companyId matches the server's, ignoring case.
            if (extras != null && extras.getBoolean("isFromActivate")
                    && companyId.equalsIgnoreCase(extras.getString("companyId"))) {
                dismissDialog();
                prefs.setLoginAccount(loginAccount);
                Certificate login = new Certificate(extras.getString("LoginShortDescription"),
                        extras.getString("LoginLongDescription"),
                        extras.getString("CompanyLogoPath"),
                        extras.getString("CompanyName"),
                        loginAccount,
                        new Date().getTime());
                // The certificate is rebuilt from launch extras with the server's login account
                // and the current time as login date.
                prefs.setLoginInfo(login);
                // A false return means the save waits for the storage permission result, which
                // then finishes the activity.
                boolean finish = saveSessionIfAllowed(login, true);
                Intent log = new Intent();
                // The logo is returned only if one was bound or downloaded; an empty array is left
                // out.
                if (logoBytes != null && logoBytes.length > 0)
                    log.putExtra("Logo", logoBytes);
                log.putExtra("CompanyName", extras.getString("CompanyName"));
                setResult(RESULT_OK, log);
                if (finish)
                    finish();

            } else {// 切換到另外一家公司
                // Switching company drops the stored login info and the certificate file before
                // fetchSession loads the new company's certificate.
                prefs.clearLoginInfo();
                prefs.setLoginAccount(loginAccount);
                Certificate.getFile(LoginNewActivity.this).delete();// 刪除登入資訊
                fetchSession(companyId, loginAccount);
            }
        } else {
            // Failure leaves the activity open so the user can retry.
            dismissDialog();
            String msg = getString(R.string.login_failed);
            if (errorMessage != null && errorMessage.length() > 0)
                msg += "\n" + errorMessage;
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private int sendQueryBroadcasts(Intent query, String receiverPermission, BroadcastReceiver resultReceiver,
                                    Handler scheduler, int initialCode, String initialData, Bundle initialExtras, boolean serialized) {
        // Receivers are found through the package manager and each gets its own explicit
        // broadcast, so every match is reached by component name.
        PackageManager pm = getPackageManager();
        final List receivers = pm.queryBroadcastReceivers(query, 0);
        // Sorting by descending filter priority happens only when serialized is true;
        // queryCompanyInfo passes false.
        if (serialized) {
            Collections.sort(receivers, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return rhs.filter.getPriority() - lhs.filter.getPriority();
                }
            });
        }

        // Only the first receiver from this app's own package is skipped, so the app does not
        // query itself.
        boolean self = false;
        for (Iterator it = receivers.iterator(); it.hasNext(); ) {
            ResolveInfo i = (ResolveInfo) it.next();
            ComponentName targetComponent = new ComponentName(i.activityInfo.applicationInfo.packageName, i.activityInfo.name);
            // The self check runs once; a second receiver from this package would still be sent a
            // broadcast and counted.
            if (!self && getPackageName().equals(targetComponent.getPackageName())) {
                self = true;
                continue;
            }
            // A copy of the query per target keeps the shared intent free of any component.
            Intent intent = new Intent(query);
            intent.setComponent(targetComponent);
            sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
        }
        int size = receivers.size();
        // Returns the number of broadcasts sent: four matching receivers including this app gives
        // 3.
        return self ? size - 1 : size;
    }

    /**
     * Downloads the logo asynchronously; the callback hands the status and body to setLogoImage.
     */
    private void downloadLogo(String companyLogoPath) {
        HttpRequestTask httpTask = new HttpRequestTask();
        httpTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Pair response, Bundle requestData) {
                // The response pairs the status code with a nested pair whose second element holds
                // the bytes; a missing nested pair is ignored.
                if (response != null && response.second != null) {
                    int code = (Integer) response.first;
                    byte[] data = (byte[]) ((Pair) response.second).second;
                    setLogoImage(code, data, null);
                }
            }
        });
        httpTask.execute(companyLogoPath);
    }

    /**
     * Fills the form from a company bundle; a null bundle leaves the screen unchanged.
     */
    private void bindCompanyBundle(Bundle extras) {

        if (extras != null) {

            String companyName = extras.getString("CompanyName");
            String companyLogoPath = extras.getString("CompanyLogoPath");
            String loginShortDescription = extras.getString("LoginShortDescription");
            String loginLongDescription = extras.getString("LoginLongDescription");
            String loginAccount = extras.getString("LoginAccount");

            // A blank or whitespace-only name shows the generic image instead of the company
            // panel.
            if (!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(companyName.trim())) {
                findViewById(R.id.image).setVisibility(View.GONE);
                findViewById(R.id.companyInfo).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.companyName)).setText(companyName);
                companyLogoView = (ImageView) findViewById(R.id.companyLogo);
                // An embedded logo is used first, then a download from the path, otherwise the
                // logo is cleared.
                byte[] logo = extras.getByteArray("Logo");
                if (logo != null && logo.length > 0) {
                    logoBytes = logo;
                    companyLogoView.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
                } else if (!TextUtils.isEmpty(companyLogoPath)) {
                    downloadLogo(companyLogoPath);
                } else {
                    companyLogoView.setImageBitmap(null);
                }
            } else {
                findViewById(R.id.image).setVisibility(View.VISIBLE);
                findViewById(R.id.companyInfo).setVisibility(View.GONE);
            }

            // Prefilling the account moves focus to the password so the user only has to type
            // that.
            if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(loginAccount.trim())) {
                accountInput.setText(loginAccount);
                passwordInput.requestFocus();
            }

            if (!TextUtils.isEmpty(loginShortDescription) && !TextUtils.isEmpty(loginShortDescription.trim()))
                accountInput.setHint(loginShortDescription);

            // showLongDescription reads the intent extras rather than this bundle; every caller
            // binds a bundle that is, or was just copied into, those extras.
            View infoTitle = findViewById(R.id.infoTitle);
            if (!TextUtils.isEmpty(loginLongDescription) && !TextUtils.isEmpty(loginLongDescription.trim())) {
                infoTitle.setVisibility(View.VISIBLE);
                infoTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLongDescription();
                    }
                });
            } else {
                infoTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the long description from the intent extras, trying the AppCompat dialog first and
     * falling back to the platform builder if it throws.
     */
    private void showLongDescription() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                new androidx.appcompat.app.AlertDialog.Builder(LoginNewActivity.this)
                        .setMessage(extras.getString("LoginLongDescription"))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } catch (Exception e) {
                new AlertDialog.Builder(LoginNewActivity.this)
                        .setMessage(extras.getString("LoginLongDescription"))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * isForgetPwd chooses between account recovery (false) and password recovery (true) in the
     * same activity.
     */
    private void startForgetIdPwd(boolean isForgetPwd) {
        Intent i = new Intent(LoginNewActivity.this, ForgetIdPwdActivity.class);
        i.putExtra("IsForgetPassword", isForgetPwd);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);

        clientId = getString(R.string.kci);
        clientSecret = getString(R.string.kcs);
        apiKey = getString(R.string.api_key_get_token);
        // Set up the login form.
        accountInput = (EditText) findViewById(R.id.account);

        passwordInput = (EditText) findViewById(R.id.password);
        // Submitting from the keyboard runs the same validation as the sign-in button.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    validateAndSignIn();
                    return true;
                }
                return false;
            }
        });

        // 顯示密碼按鈕的點擊事件
        findViewById(R.id.text_input_password_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input types of 144 and above switch to 129 and the closed-eye icon; anything
                // lower switches to 145 and the open-eye icon.
                if (passwordInput.getInputType() >= 144) {
                    passwordInput.setInputType(129);
                    ((ImageView) view).setImageResource(R.drawable.img_password);
                } else {
                    passwordInput.setInputType(145);
                    ((ImageView) view).setImageResource(R.drawable.img_password_active);
                }

                // Moves the cursor back to the end of the text after the type change, so typing
                // continues where it left off.
                Editable editable = passwordInput.getText();
                if (editable != null) {
                    int len = editable.length();
                    if (len > 0) {
                        passwordInput.setSelection(len);
                    }
                }
            }
        });

        signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSignIn();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });

        findViewById(R.id.forget_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForgetIdPwd(false);
            }
        });

        findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForgetIdPwd(true);
            }
        });

        findViewById(R.id.register).setVisibility(View.GONE);

        // Launch extras take priority; only without them is company data queried or read from
        // storage.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bindCompanyBundle(extras);
        } else {
            queryCompanyInfo();
        }

    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so callbacks arriving during teardown already see the
        // flag.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 160 loads the saved session; 161 writes the parked certificate if permission was
        // granted, and finishes whenever a finish was deferred, granted or not.
        if (requestCode == 160) {
            if (PermissionUtils.isGranted(requestCode, permissions, grantResults)) {
                loadSavedSession();
            }
        } else if (requestCode == 161) {
            // Permission For Write Storage
            if (PermissionUtils.isGranted(requestCode, permissions, grantResults)) {
                if (pendingSession != null)
                    saveSession(pendingSession);
            }
            if (finishAfterPermission) {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns whether the caller may finish now; on API 30 and above it returns true without
     * writing the file.
     */
    private boolean saveSessionIfAllowed(Certificate cert, boolean finish) {
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            return true;
        } else if (PermissionUtils.checkWriteStorageWithRequestCode(LoginNewActivity.this, 1)) {
            saveSession(cert);
            return true;
        } else {
            pendingSession = cert;
            finishAfterPermission = finish;
            return false;
        }
    }

    /**
     * Writes the certificate to the shared file that loadSavedSession reads back below API 30.
     */
    private void saveSession(Certificate cert) {
        new SharedInfoFile().writeSharedInfo(cert);
    }
}
