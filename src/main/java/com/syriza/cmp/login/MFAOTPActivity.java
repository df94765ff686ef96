/*
 * Runs the one-time-code step of a sign-in. It reads the account, user, client credentials and a
 * token from the launching intent, then does one of two things: it shows a secret key for setting
 * up the code, fetched in the background, or, when a code is already set, it offers a reset. A
 * typed code is sent to TokenRequestTask2, and so is a null code when the user skips after a
 * notice; the callback then decides the outcome. The caller learns the outcome from the result.
 * RESULT_OK carries the token and profile extras, RESULT_FIRST_USER (1) means a locked account, 3
 * means an expired token, and 2 follows a successful reset. All background calls share the single
 * progressDialog field.
 */
package com.syriza.cmp.login;

import app.auth.FetchSecretKeyTask;
import app.auth.GetItemsRequest;
import app.auth.TokenRequestTask2;
import app.auth.TokenUtils;
import app.auth2.LoadingDialog;
import app.auth2.UserPreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltario.activitycloud.R;

import java.util.ArrayList;

public class MFAOTPActivity extends Activity {

    /**
     * Launch values copied from the intent. Each is null if its extra is missing; token is the
     * launch token, sent with every code, saved before a reset and checked for expiry.
     */
    private String account;
    private String userId;
    private String clientId;
    private String clientSecret;
    private String token;

    private EditText codeInput;
    private Button submitButton;

    /**
     * Kept as a field because the asynchronous key-fetch callback writes the key or an error text
     * into it after onCreate returns.
     */
    private TextView secretKeyContentView;

    /**
     * Each background call overwrites this with a new LoadingDialog, and dismissProgress nulls it.
     * A second call started before the first returns replaces the reference, so only the latest
     * one is dismissed.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfaotp);

        Intent i = getIntent();
        account = i.getStringExtra("Account");
        userId = i.getStringExtra("UserId");
        clientId = i.getStringExtra("ClientId");
        clientSecret = i.getStringExtra("ClientSecret");
        token = i.getStringExtra("Token");
        // Missing extras default to false, so by default the skip button is hidden and the setup
        // layout with an immediate key fetch is used.
        boolean setMFAOTP = i.getBooleanExtra("SetMFAOTP", false);
        boolean skipMFAOTP = i.getBooleanExtra("SkipMFAOTP", false);
        // Skip is offered only when both the intent flag and this resource flag are true.
        boolean enableSkip = getResources().getBoolean(R.bool.enable_skip_login_mfa);

        TextView descriptionView = (TextView) findViewById(R.id.description);
        TextView manualLinkView = (TextView) findViewById(R.id.manual_link);
        TextView secretKeyView = (TextView) findViewById(R.id.secret_key);
        secretKeyContentView = (TextView) findViewById(R.id.secret_key_content);
        TextView resetView = (TextView) findViewById(R.id.reset);
        codeInput = (EditText) findViewById(R.id.code);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
        Button skipView = (Button) findViewById(R.id.skip);
        if (skipMFAOTP && enableSkip) {
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMfaNotice();
                }
            });
        } else {
            skipView.setVisibility(View.GONE);
        }

        // When SetMFAOTP is true, only the reset link is shown. Otherwise the setup texts appear
        // and the key is fetched at once.
        if (setMFAOTP) {
            descriptionView.setVisibility(View.GONE);
            manualLinkView.setVisibility(View.GONE);
            secretKeyView.setVisibility(View.GONE);
            secretKeyContentView.setVisibility(View.GONE);
            resetView.setVisibility(View.VISIBLE);
            resetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showResetConfirmDialog();
                }
            });
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            manualLinkView.setVisibility(View.VISIBLE);
            // Without a movement method, links inside the TextView's text are drawn but do not
            // respond to taps.
            manualLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            secretKeyView.setVisibility(View.VISIBLE);
            secretKeyContentView.setVisibility(View.VISIBLE);
            resetView.setVisibility(View.GONE);
            fetchSecretKey();
        }
    }

    private void showAccountLockedDialog() {
        // The result is set before the dialog, so it is already in place when the dismiss listener
        // calls finish. RESULT_FIRST_USER is 1.
        setResult(RESULT_FIRST_USER);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.login_failed)
                .setMessage(R.string.mfaotp_account_locked)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> onAccountLockedDismissed(dialog))
                .show();
    }

    /**
     * Runs on any dismissal, including the OK button, so the screen always closes after this
     * dialog.
     */
    private void onAccountLockedDismissed(DialogInterface dialog) {
        finish();
    }

    private void onTokenExpiredDismissed(DialogInterface dialog) {
        finish();
    }

    private void showTokenExpiredDialog() {
        // OTP 驗證時 token 已過期，顯示提示後結束此畫面。
        setResult(3);
        new AlertDialog.Builder(MFAOTPActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.login_failed)
                .setMessage(R.string.mfaotp_token_expired)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> onTokenExpiredDismissed(dialog))
                .show();
    }

    /**
     * Only emptiness is checked. Any non-empty text, untrimmed, is sent as the code.
     */
    private void submitCode() {
        // Reset errors.
        codeInput.setError(null);

        // Store values at the time of the login attempt.
        String code = codeInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid code.
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.error_field_required));
            focusView = codeInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            verifyOtp(code);
        }
    }

    private void showResetConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MFAOTPActivity.this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.mfaotp_reset_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openResetUserMfa();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Fetches the notice text and shows only the first item. Pressing OK sends a null code through
     * verifyOtp. If the list is null or empty, the progress is dismissed and nothing else happens,
     * so the skip tap has no visible effect.
     */
    private void showMfaNotice() {
        progressDialog = LoadingDialog.createDialog(this);
        GetItemsRequest getItemsRequest = new GetItemsRequest(this, GetItemsRequest.ItemType.MFANoticeMsg);
        getItemsRequest.setListener(new GetItemsRequest.GetItemsListener() {
            @Override
            public void onResult(ArrayList list) {
                dismissProgress();
                if (list != null && list.size() > 0) {
                    GetItemsRequest.Item item = (GetItemsRequest.Item)list.get(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MFAOTPActivity.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon)
                            .setTitle(R.string.reminder)
                            .setMessage(item.text)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyOtp(null);
                                }
                            })
                            .show();
                }
            }
        });
        getItemsRequest.setShowProgress(true);
        getItemsRequest.submitRequest();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Uses the client credentials and the launch token. A null or empty key shows the error string
     * in place of the key.
     */
    private void fetchSecretKey() {

        progressDialog = LoadingDialog.createDialog(this);
        FetchSecretKeyTask task = new FetchSecretKeyTask(this, clientId, clientSecret, token);
        task.setListener(new FetchSecretKeyTask.FetchSecretKeyListener() {
            @Override
            public void onResult(Context context, String mfaOtpKey, String error) {
                dismissProgress();
                if (mfaOtpKey != null && !mfaOtpKey.isEmpty()) {
                    secretKeyContentView.setText(mfaOtpKey);
                } else {
                    secretKeyContentView.setText(R.string.mfaotp_secretkey_error);
                }
            }
        });
        task.execute(new String[0]);
    }

    /**
     * The token parameter shadows the field, so the returned token, not the launch token, goes
     * into the extras. otpCode is null when the user skipped.
     */
    private void finishWithResult(String mfaotpCode, String token, int expiresIn, String currentUser,
                                  String companyID, String chineseName, String englishName, String email,
                                  String error_description, String loginAccount) {
        Intent intent = new Intent();
        intent.putExtra("otpCode", mfaotpCode);
        intent.putExtra("token", token);
        intent.putExtra("expires_in", expiresIn);
        intent.putExtra("currentUser", currentUser);
        intent.putExtra("companyID", companyID);
        intent.putExtra("chineseName", chineseName);
        intent.putExtra("englishName", englishName);
        intent.putExtra("email", email);
        intent.putExtra("error_description", error_description);
        intent.putExtra("loginAccount", loginAccount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the launch token in preferences before starting the reset screen. Request code 100 is
     * the one onActivityResult matches.
     */
    private void openResetUserMfa() {
        UserPreferences userPref = new UserPreferences(this);
        userPref.setUserToken(token);

        Intent intent = new Intent(this, ResetUserMFAActivity.class);
        intent.putExtra("UserId", userId);
        startActivityForResult(intent, 100);
    }

    private void finishWithResetResult() {
        // RESULT_CANCELED is 0, so the caller receives 2.
        setResult(RESULT_CANCELED + 2);
        finish();
    }

    /**
     * Sends the code, or null when skipped, with the launch token. The callback checks its
     * outcomes in order: success, then an empty error, then a locked account, then an expired
     * token, then any other error.
     */
    private void verifyOtp(final String otp) {
        progressDialog = LoadingDialog.createDialog(this);

        TokenRequestTask2 task = new TokenRequestTask2(this, account, this.token, otp, clientId, clientSecret, true);
        task.setListener(new TokenRequestTask2.TokenCallback() {
            @Override
            public void onTokenReceived(Context context, final String token, final int expiresIn, final String currentUser,
                                        final String companyID, String chineseName, String englishName, String email, String error_description, String loginAccount) {
                dismissProgress();
                // Success needs all three values non-empty. A token without a user or company
                // falls through to the error branches.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(currentUser) &&
                        !TextUtils.isEmpty(companyID)) {
                    finishWithResult(otp, token, expiresIn, currentUser, companyID, chineseName, englishName, email, error_description, loginAccount);
                } else if (TextUtils.isEmpty(error_description)) {
                    // An empty error description gets a titled dialog with no message, and the
                    // screen stays open for another try.
                    new AlertDialog.Builder(MFAOTPActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.login_failed)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else if ("Account locked. account_locked".equalsIgnoreCase(error_description)) {
                    // The whole description must equal this text, ignoring case. For example,
                    // "ACCOUNT LOCKED. ACCOUNT_LOCKED" matches, but any extra text does not.
                    showAccountLockedDialog();
                } else if (TokenUtils.expiresBefore(MFAOTPActivity.this.token, 0L)) {
                    // MFAOTPActivity.this.token is required because the callback's token parameter
                    // shadows the field. The expiry check therefore runs on the launch token, not
                    // on the empty returned one.
                    showTokenExpiredDialog();
                } else {
                    // Any other error shows activate_failed and keeps the screen open for a retry.
                    new AlertDialog.Builder(MFAOTPActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.login_failed)
                            .setMessage(R.string.activate_failed)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        });
        task.execute(new String[0]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Only RESULT_OK from the reset screen closes this one. Any other result leaves it
                // open.
                if (resultCode == RESULT_OK) {
                    finishWithResetResult();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
