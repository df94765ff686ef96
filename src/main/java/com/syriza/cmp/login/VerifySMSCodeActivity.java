/*
 * Collects the SMS code in a password-reset flow and hands over to ChangePasswordActivity once the
 * server accepts it. The launching intent supplies the account, a verifyCode value and the mobile
 * number. No code is requested on open, but the resend countdown starts at once. A resend goes
 * through ForgetPasswordRequest for the same account and, when the reply is SMS, replaces
 * verifyCode and the shown number. Submitting pairs the current verifyCode with the typed code in
 * SmsVerifyRequest.
 */
package com.syriza.cmp.login;

import app.auth.ForgetPasswordRequest;
import app.auth.SmsVerifyRequest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.auth2.LoadingDialog;

public class VerifySMSCodeActivity extends AppCompatActivity {

    private EditText codeInput;
    private Button submitButton;

    private TextView descriptionView;
    private TextView resendView;
    private Dialog progressDialog;

    private String account;
    private String mobileNumber;
    /**
     * Sent with every verification attempt and forwarded to ChangePasswordActivity; a successful
     * SMS resend overwrites it, so later submits use the newest value.
     */
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifysmscode);

        account = getIntent().getStringExtra("account");
        verifyCode = getIntent().getStringExtra("verifyCode");
        mobileNumber = getIntent().getStringExtra("mobile");

        descriptionView = findViewById(R.id.description);
        resendView = findViewById(R.id.resend);
        codeInput = findViewById(R.id.code);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> onSubmitClicked());
        resendView.setOnClickListener(v -> requestSmsCode());

        // Null mobile would be appended as the text "null", since the extra is used without a
        // check.
        descriptionView.setText(getString(R.string.verify_sms_code_hint) + mobileNumber);
        // Starting the countdown without sending keeps resend disabled for the first 100 seconds
        // on this screen.
        startResendCountdown();
    }

    /**
     * Only emptiness is checked; focusView is set exactly when cancel is true, so requestFocus
     * never sees null.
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
            submitCode(code);
        }
    }

    private void dismissProgressDialog() {
        if (null != progressDialog) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The parameter shadows the field. finish() removes this screen, so backing out of the
     * password change does not return to code entry.
     */
    private void launchChangePassword(String verifyCode, String code) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("verifyCode", verifyCode);
        intent.putExtra("code", code);
        intent.putExtra("IsResetPassword", true);
        startActivity(intent);
        finish();
    }

    private void requestSmsCode() {
        progressDialog = LoadingDialog.createDialog(this);
        // Reuses the forgot-password request with the stored account to trigger a fresh code.
        ForgetPasswordRequest request = new ForgetPasswordRequest(this, account, null, false);
        request.setListener(new ForgetPasswordRequest.ForgetPasswordListener() {
            @Override
            public void onResult(boolean success, String verificationType, String verifyCode, String tel, String email, String errorMsg) {
                dismissProgressDialog();
                // The countdown restarts whatever the outcome, disabling resend for another 100
                // seconds.
                startResendCountdown();
                if (success) {
                    if ("SMS".equalsIgnoreCase(verificationType)) {
                        VerifySMSCodeActivity.this.verifyCode = verifyCode;
                        mobileNumber = tel;
                        descriptionView.setText(getString(R.string.verify_sms_code_hint) + mobileNumber);
                        Toast toast = Toast.makeText(VerifySMSCodeActivity.this, R.string.send_success, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(VerifySMSCodeActivity.this, R.string.send_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // The server message is appended only when it has text; null and empty fall
                    // back to the generic failure text.
                    if (null != errorMsg && errorMsg.length() > 0) {
                        Toast toast = Toast.makeText(VerifySMSCodeActivity.this, getString(R.string.send_failed) + ", " + errorMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(VerifySMSCodeActivity.this, R.string.send_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        request.setAsync(true);
        request.submitRequest();
    }

    private void startResendCountdown() {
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
                // Integer division truncates, so 42900 ms remaining shows 42.
                resendView.setText(String.format(getString(R.string.resend_countdown), millisUntilFinished / 1000));
            }
        }.start();
    }

    private void submitCode(String code) {
        progressDialog = LoadingDialog.createDialog(this);
        SmsVerifyRequest request = new SmsVerifyRequest(this, verifyCode, code);
        request.setListener(new SmsVerifyRequest.SmsVerifyCallback() {
            @Override
            public void onResult(boolean result, String msg) {
                dismissProgressDialog();
                if (result) {
                    // verifyCode is read from the field when the callback runs, and code is the
                    // value just submitted; both go to the next screen.
                    launchChangePassword(verifyCode, code);
                } else {
                    // On failure the activity stays open, so the user can retype the code or
                    // resend once the countdown ends.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifySMSCodeActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(R.string.activate_failed);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            }
        });
        request.setAsync(true);
        request.submit();
    }
}
