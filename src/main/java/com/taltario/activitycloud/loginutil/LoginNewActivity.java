/*
 * Signs a user in with account and password and returns the company branding to the caller.
 * onCreate shows branding from the intent extras, or, when there are none and writing to storage
 * is allowed, reads branding saved by LoginInfoFile and shows that. A login runs LoginTask. A
 * response with user, company id and email fills SystemPrefs, then either builds branding from the
 * extras when they carry isFromActivate, or clears the saved branding and fetches it again with
 * CompanyInfoFetcher. Saving the branding file needs storage permission; until it is granted the
 * result waits in the pending fields, and finishing waits for onRequestPermissionsResult.
 */
package com.taltario.activitycloud.loginutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltario.activitycloud.R;

import app.image.BrandingInfo;

import app.download.HttpRequestTask;
import app.download.StoragePermissions;
import app.download.DialogHelper;
import app.download.SystemPrefs;
import app.download.LoginInfoFile;

import app.company.CompanyInfoFetcher;
import app.company.LoginTask;

public class LoginNewActivity extends Activity {

    /**
     * Set in onDestroy; the logo download callback checks it so it does not update views after the
     * activity is gone.
     */
    private boolean destroyed = false;
    private Dialog progressDialog;
    private EditText accountInput;
    private EditText passwordInput;
    private Button signInButton;
    private ImageView companyLogoView;
    /**
     * Logo image from the Logo extra or from a download; the activation path returns it to the
     * caller.
     */
    private byte[] logoBytes;
    /**
     * Holds the login account passed to fetchAndLogin for use in the fetcher's callback.
     */
    private String pendingPassword;
    /**
     * Branding waiting for the permission result; null means nothing is pending, and the
     * permission callback then returns early.
     */
    private BrandingInfo pendingLoginResult;
    /**
     * Whether finish should run once the deferred save is resolved.
     */
    private boolean pendingFinishOnSuccess = false;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        accountInput = (EditText) findViewById(R.id.account);

		passwordInput = (EditText) findViewById(R.id.password);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
				}
				return false;
			}

		});

		signInButton = (Button) findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View view) {
				attemptLogin();
			}

		});

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View view) {
                cancelAndReturn();
            }

		});

		// Extras mean the caller supplied branding; without them the saved branding is tried
		// instead.
		if (getIntent().getExtras() != null) {
			bindCompanyInfo(getIntent().getExtras());
		} else {
            tryAutoLogin();
        }

	}

    /**
     * Back returns RESULT_FIRST_USER with the incoming extras unchanged, so callers can tell a
     * cancel from the RESULT_OK of a login.
     */
    private void cancelAndReturn() {
        Intent result = new Intent();
        if (getIntent().getExtras() != null)
            result.putExtras(getIntent().getExtras());
        setResult(Activity.RESULT_FIRST_USER, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dismissProgress();
        super.onDestroy();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void performLogin(final String account, final String password) {

        // The dialog stays up until handleLoginResponse or finishLogin dismisses it, or onDestroy
        // does.
        progressDialog = DialogHelper.showProgressDialog(this);

        LoginTask loginTask = new LoginTask(this, account, password);
        loginTask.setCallback(new LoginTask.LoginCallback() {

            @Override
            public void onLoginResult(Context context, String currentUser, String companyId,
                                      String chineseName, String englishName, String email,
                                      String errorMsg, String loginAccount) {
                handleLoginResponse(currentUser, companyId, chineseName, englishName, email, errorMsg, loginAccount);
            }

        });

        loginTask.execute();
    }

    private void loadCompanyLogo(String logoPath) {
        HttpRequestTask task = new HttpRequestTask();
        task.setCallback(new HttpRequestTask.ResultCallback() {
            
            @Override            
            public void onResult(Pair result, Bundle fields) {                
                if (result != null) {                    
                    // The result pairs an HTTP status code with another pair whose second element
                    // holds the body bytes; only a 200 is used, and only while the activity is
                    // alive.
                    int code = (int)result.first;                    
                    if( code == 200 && !destroyed) {                        
                        logoBytes = (byte[])((Pair)result.second).second;                        
                        // The logo view is only assigned when bindCompanyInfo found a company
                        // name; otherwise the bytes are kept but not shown.
                        if (companyLogoView != null && logoBytes != null && logoBytes.length > 0) {                            
                            companyLogoView.setImageBitmap(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));        
                        }                        
                    }                    
                }            
            }
        });

        task.execute(logoPath);    
    }

    /**
     * Restores branding saved by an earlier login. The extras are copied into the intent so later
     * reads of getIntent().getExtras() see them, such as the description dialog, cancelAndReturn
     * and the isFromActivate check.
     */
    private void autoLogin() {
        LoginInfoFile loginInfoFile = new LoginInfoFile();
        BrandingInfo loginInfo = loginInfoFile.readLoginInfo();
        if (loginInfo != null) {
            Bundle extras = loginInfo.toBundle();
            getIntent().putExtras(extras);
            SystemPrefs prefs = new SystemPrefs(this);
            prefs.setLoginInfo(loginInfo);
            bindCompanyInfo(extras);
        }
    }

    /**
     * Finishes the non-activation path. A null loginInfo skips the save and leaves saved true, so
     * the activity still returns RESULT_OK with an empty intent and finishes. A deferred save sets
     * the result now but leaves finish to onRequestPermissionsResult.
     */
    private void finishLogin(BrandingInfo loginInfo) {
        boolean saved = true;
        if (loginInfo != null) {
            SystemPrefs prefs = new SystemPrefs(this);
            prefs.setLoginInfo(loginInfo);
            saved = saveOrDeferLogin(loginInfo, true);
        }

        dismissProgress();

        Intent result = new Intent();
        if (loginInfo != null) {
            result.putExtras(loginInfo.toBundle());
        }
        setResult(Activity.RESULT_OK, result);
        if (saved) {
            finish();
        }
    }

    private void handleLoginResponse(String currentUser, String companyId,
                                     String chineseName, String englishName, String email,
                                     String errorMsg, String loginAccount) {

        // Success needs a non-empty user, company id and email; the two names are optional and are
        // stored as empty strings when missing.
        if (!TextUtils.isEmpty(currentUser) &&
                !TextUtils.isEmpty(companyId) &&
                !TextUtils.isEmpty(email)) {

            SystemPrefs prefs = new SystemPrefs(this);
            prefs.setCurrentUser(currentUser);
            prefs.setCompanyId(companyId);
            prefs.setChineseName(TextUtils.isEmpty(chineseName) ? "" : chineseName);
            prefs.setEnglishName(TextUtils.isEmpty(englishName) ? "" : englishName);
            prefs.setEmail(email);

            Bundle extras = getIntent().getExtras();
            // Coming from activation, the branding is already in the extras, so it is rebuilt from
            // them with the returned login account instead of being fetched.
            if (extras != null && extras.getBoolean("isFromActivate")) {

                dismissProgress();

                prefs.setLoginAccount(loginAccount);

                BrandingInfo loginInfo = new BrandingInfo(
                        extras.getString("LoginShortDescription"),
                        extras.getString("LoginLongDescription"),
                        extras.getString("CompanyLogoPath"),
                        extras.getString("CompanyName"),
                        loginAccount);

                // saveOrDeferLogin returns false when deferred; finish() then runs after the permission result.
                boolean saved = saveOrDeferLogin(loginInfo, true);

                Intent result = new Intent();
                // The logo is only returned when one was loaded; the company name is always put,
                // even if it is null.
                if (logoBytes != null && logoBytes.length > 0) {
                    result.putExtra("Logo", logoBytes);
                }
                result.putExtra("CompanyName", extras.getString("CompanyName"));
                setResult(RESULT_OK, result);

                if (saved) {
                    finish();
                }

                return;

            }

            // Other logins drop the stored branding and its logo file before fetching fresh
            // branding for the company id; the progress dialog stays up until finishLogin.
            prefs.clearLoginInfo();
            prefs.setLoginAccount(loginAccount);
            BrandingInfo.getLogoFile(this).delete();
            fetchAndLogin(companyId, loginAccount);
            
        } else {            
            dismissProgress();
            String msg = getString(R.string.login_failed);
            // The server message, when present, is appended on a new line after the generic
            // failure text.
            if (errorMsg != null && errorMsg.length() > 0) {
                msg += "\n" + errorMsg;
            }
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();        
        }    
    }

    private void fetchAndLogin(String companyId, String loginAccount) {
        pendingPassword = loginAccount;
        CompanyInfoFetcher fetcher = new CompanyInfoFetcher(companyId);
        fetcher.setCallback(new CompanyInfoFetcher.CompanyInfoCallback() {

            @Override
            public void onCompanyInfo(BrandingInfo loginInfo) {
                if (loginInfo != null) {
                    loginInfo.setLoginAccount(pendingPassword);
                }
                finishLogin(loginInfo);
            }

        });
        fetcher.execute();
    }

    /**
     * Fills the screen from branding extras. A non-blank company name swaps the generic image for
     * the company panel. The logo is taken from the Logo bytes first, cleared when there is no
     * path, and downloaded otherwise. A non-blank saved account is prefilled and focus moves to
     * the password. A non-blank short description becomes the account hint, and a non-blank long
     * description shows the info title, which opens it in a dialog.
     */
    private void bindCompanyInfo(Bundle extras) {
        if (extras != null) {

            String companyName = extras.getString("CompanyName");
            String companyLogoPath = extras.getString("CompanyLogoPath");
            String shortComment = extras.getString("LoginShortDescription");
            String longComment = extras.getString("LoginLongDescription");
            String loginAccount = extras.getString("LoginAccount");

            if (!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(companyName.trim())) {
                findViewById(R.id.image).setVisibility(View.GONE);
                findViewById(R.id.companyInfo).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.companyName)).setText(companyName);

                companyLogoView = (ImageView) findViewById(R.id.companyLogo);
                byte[] logoBytes = extras.getByteArray("Logo");
                if (logoBytes != null && logoBytes.length > 0) {
                    // Kept in the field so the activation path can return the same bytes.
                    this.logoBytes = logoBytes;
                    companyLogoView.setImageBitmap(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));
                } else if (TextUtils.isEmpty(companyLogoPath)) {
                    companyLogoView.setImageBitmap(null);
                } else {
                    loadCompanyLogo(companyLogoPath);
                }

            } else {
                findViewById(R.id.image).setVisibility(View.VISIBLE);
                findViewById(R.id.companyInfo).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(loginAccount.trim())) {
                accountInput.setText(loginAccount);
                passwordInput.requestFocus();
            }

            if (!TextUtils.isEmpty(shortComment) && !TextUtils.isEmpty(shortComment.trim())) {
                accountInput.setHint(shortComment);
            }

            View infoTitle = findViewById(R.id.infoTitle);
            if (!TextUtils.isEmpty(longComment) && !TextUtils.isEmpty(longComment.trim())) {
                infoTitle.setVisibility(View.VISIBLE);
                infoTitle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoginDescriptionDialog();
                    }

                });
            } else {
                infoTitle.setVisibility(View.GONE);
            }
        }
    }

    private void showLoginDescriptionDialog() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            new AlertDialog.Builder(this)
                .setMessage(extras.getString("LoginLongDescription"))
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }

    private void tryAutoLogin() {
        // Without write storage permission the saved file is not read and the branding fields stay
        // as the layout left them.
        if (!StoragePermissions.checkWriteStorage(this)) {
            return;
        }

        autoLogin();
    }

    /**
     * Returns true after writing when the permission check passes; a false return tells callers to
     * hold off calling finish.
     */
    private boolean saveOrDeferLogin(BrandingInfo loginInfo, boolean finishActivity) {
        // Uses request code 1. Without permission, the info is held in pending fields until the
        // permission result arrives.
        if (StoragePermissions.checkWriteStorageWithCode(this, 1)) {
            saveCredential(loginInfo);
            return true;
        }
        pendingLoginResult = loginInfo;
        pendingFinishOnSuccess = finishActivity;
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes and results that arrive with nothing pending.
        if (requestCode != 1 || pendingLoginResult == null) {
            return;
        }
        // Only the first grant result is checked. On denial the branding is dropped unsaved, yet
        // the activity still finishes if that was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveCredential(pendingLoginResult);
        }
        pendingLoginResult = null;
        if (pendingFinishOnSuccess) {
            pendingFinishOnSuccess = false;
            finish();
        }
    }

    private void saveCredential(BrandingInfo loginInfo) {
        LoginInfoFile loginInfoFile = new LoginInfoFile();
        loginInfoFile.writeLoginInfo(loginInfo);
    }

	public void attemptLogin() {
		accountInput.setError(null);
		passwordInput.setError(null);

		final String account = accountInput.getText().toString();
		final String password = passwordInput.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // The password is checked before the account, so when both are empty the account check
        // runs last and focus lands on the account field.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(account)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        }

        // focusView is set whenever cancel is.
        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin(account, password);
        }

	}

}
