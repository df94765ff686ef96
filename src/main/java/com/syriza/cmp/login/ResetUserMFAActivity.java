/*
 * Resets a user's multi-factor setup once they prove control of the registered SMS or email
 * channel. onCreate reads the user id from the launching intent and at once asks the server to
 * send a code. The reply names the channel used, which sets the description and resend hint. The
 * typed code then goes to the reset request with the same user id. On success the result is marked
 * RESULT_OK and the activity finishes when the confirmation dialog closes. Both requests run
 * asynchronously and share one progressDialog field, which each callback dismisses before touching
 * the UI.
 */
package com.syriza.cmp.login;

import app.auth.ResetMfaRequest;
import app.auth.SendVerifyCodeRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.auth2.LoadingDialog;

import com.taltario.activitycloud.R;

public class ResetUserMFAActivity extends Activity {

    private TextView descriptionView;
    private EditText codeInput;
    private Button submitButton;
    private TextView resendHintView;
    private TextView resendView;
    private Dialog progressDialog;

    /**
     * Read once from the "UserId" extra and reused by both the send-code and the reset request, so
     * both act on the same account; it is null if the extra is missing.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user_mfa);

        userId = getIntent().getStringExtra("UserId");

        descriptionView = findViewById(R.id.description);
        resendHintView = findViewById(R.id.resend_hint);
        resendView = findViewById(R.id.resend);
        codeInput = findViewById(R.id.code);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> onSubmitClicked());
        resendView.setOnClickListener(v -> sendVerificationCode());

        // A code is requested as soon as the screen opens; the resend view is wired to the same
        // method for later attempts.
        sendVerificationCode();
    }

    /**
     * Only checks that the code is non-empty. focusView is set exactly when cancel becomes true,
     * so requestFocus is never called on null.
     */
    private void onSubmitClicked() {
        codeInput.setError(null);
        String code = codeInput.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.error_field_required));
            focusView = codeInput;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitReset(code);
        }
    }

    /**
     * The null check lets callbacks call this even when no dialog is showing, and clearing the
     * field stops a second dismiss of the same dialog.
     */
    private void dismissProgressDialog() {
        if (null != progressDialog) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void sendVerificationCode() {
        progressDialog = LoadingDialog.createDialog(this);
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(this, userId);
        request.setListener(new SendVerifyCodeRequest.VerifyCodeListener() {
            @Override
            public void onResult(boolean success, String errorMsg, String verifyType, String email, String tel) {
                dismissProgressDialog();
                // The countdown starts on success and on failure alike, so resend is disabled for
                // 100 seconds after every attempt.
                startResendCountdown();
                if (success) {
                    // The match ignores case, so "sms" also takes this branch. The destination is
                    // appended to the hint, and any typed code is cleared because it belonged to
                    // the earlier send.
                    if ("SMS".equalsIgnoreCase(verifyType)) {
                        descriptionView.setText(getString(R.string.verify_sms_code_hint) + tel);
                        resendHintView.setText(R.string.didnot_receive_sms);
                        codeInput.setText("");
                    } else if ("Email".equalsIgnoreCase(verifyType)) {
                        descriptionView.setText(getString(R.string.verify_email_code_hint) + email);
                        resendHintView.setText(R.string.didnot_receive_email);
                        codeInput.setText("");
                    } else {
                        descriptionView.setText(R.string.send_failed);
                        Toast toast = Toast.makeText(ResetUserMFAActivity.this, R.string.send_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    descriptionView.setText(R.string.send_failed);
                    // The server message is appended after a comma only when it has text; null and
                    // empty both fall back to the generic failure text.
                    if (null == errorMsg || errorMsg.isEmpty()) {
                        Toast toast = Toast.makeText(ResetUserMFAActivity.this, R.string.send_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(ResetUserMFAActivity.this, getString(R.string.send_failed) + ", " + errorMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        request.setAsync(true);
        request.submit();
    }

    private void startResendCountdown() {
        // Shows the full 100 seconds before the first tick, matching the 100000 ms timer with 1000
        // ms ticks below.
        resendView.setText(String.format(getString(R.string.resend_countdown), 100));
        resendView.setEnabled(false);
        new CountDownTimer(100000, 1000) {
            @Override
            public void onFinish() {
                resendView.setText(R.string.resend_underline);
                resendView.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 57400 ms remaining displays as 57.
                resendView.setText(String.format(getString(R.string.resend_countdown), millisUntilFinished / 1000));
            }
        }.start();
    }

    private void submitReset(String mfacode) {
        progressDialog = LoadingDialog.createDialog(this);
        ResetMfaRequest request = new ResetMfaRequest(this, userId, mfacode);
        request.setListener(new ResetMfaRequest.ResetMfaListener() {
            @Override
            public void onResult(boolean success, String msg) {
                dismissProgressDialog();
                if (success) {
                    onResetSucceeded();
                } else {
                    // Both failure alerts share the title and OK button; the message is set only
                    // when the server returned text.
                    if (TextUtils.isEmpty(msg)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResetUserMFAActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(R.string.activate_failed);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResetUserMFAActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(R.string.activate_failed);
                        builder.setMessage(msg);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }
            }
        });
        request.setAsync(true);
        request.submit();
    }

    /**
     * setResult runs before the dialog, so RESULT_OK is already recorded when finish is called
     * from the dismiss listener.
     */
    private void onResetSucceeded() {
        setResult(RESULT_OK);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.activate_success);
        builder.setMessage(R.string.mfaotp_reset_success);
        builder.setPositiveButton(R.string.ok, null);
        // The dismiss listener fires however the dialog closes, including the OK button, so the
        // activity always finishes after a successful reset.
        builder.setOnDismissListener(this::onSuccessDismissed);
        builder.show();
    }

    private void onSuccessDismissed(DialogInterface di)
    {
        finish();
    }
}
