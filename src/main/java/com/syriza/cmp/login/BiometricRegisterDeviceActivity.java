/*
 * Collects the verification code sent by SMS or email and submits it to activate the device. On
 * success it returns the server's device UId to the caller with RESULT_OK. Intent extras supply
 * the user, device UId, notice channel, destinations and app fields, and the description shows the
 * destination in use. The resend button is locked by a 100-second countdown when the screen opens
 * and again after each resend reply. A resend repeats the mode 1 request and takes the channel and
 * destination from the reply. Submitting uses mode 2 with the device UId and the typed code.
 */
package com.syriza.cmp.login;

import android.app.Activity;
import android.app.AlertDialog;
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

import app.auth.RegisterDeviceRequest;
import app.auth2.LoadingDialog;

import com.taltario.activitycloud.R;

public class BiometricRegisterDeviceActivity extends Activity {
    /**
     * Set by both the resend and the submit requests, and cleared in each callback.
     */
    private Dialog loadingDialog;

    private TextView description;
    private TextView resendHint;
    private TextView resendButton;
    private EditText codeInput;
    private Button submitButton;

    private String currentUser;
    private String deviceUId;
    /**
     * Compared ignoring case against "SMS" and "Email"; any other value leaves the description and
     * hint at their layout defaults.
     */
    private String noticeType;
    /**
     * Replaced by the destination in a successful Email resend reply.
     */
    private String email; //The email address receiving the verification code
    /**
     * Replaced by the destination in a successful SMS resend reply.
     */
    private String mobile; //The phone number of the SMS that receives the verification code
    private String appName;
    private String appPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_biometric_register_device);

        Intent intent = getIntent();
        currentUser = intent.getStringExtra("CurrentUser");
        deviceUId = intent.getStringExtra("DeviceUId");
        noticeType = intent.getStringExtra("NoticeType");
        email = intent.getStringExtra("Email");
        mobile = intent.getStringExtra("Mobile");
        appName = intent.getStringExtra("AppName");
        appPlatform = intent.getStringExtra("AppPlatform");

        description = (TextView)findViewById(R.id.description);
        resendHint = (TextView)findViewById(R.id.resend_hint);
        resendButton = (TextView)findViewById(R.id.resend);
        codeInput = (EditText)findViewById(R.id.code);
        submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validateAndSubmit();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendVerificationCode();
            }
        });

        // The description is the channel hint text with the destination appended directly after
        // it.
        if("SMS".equalsIgnoreCase(noticeType)) {
            description.setText(getString(R.string.verify_sms_code_hint) + mobile);
            resendHint.setText(R.string.didnot_receive_sms);
        }
        else if("Email".equalsIgnoreCase(noticeType)) {
            description.setText(getString(R.string.verify_email_code_hint) + email);
            resendHint.setText(R.string.didnot_receive_email);
        }

        // Activate the 100-second countdown to resend the verification code
        startResendTimer();
    }

    /**
     * The only check is that the field is not empty, so any non-empty text, even spaces, is
     * submitted.
     */
    private void validateAndSubmit()
    {
        // Clears an error left from the previous attempt before checking again.
        codeInput.setError(null);

        View focusView = null;
        boolean cancel = false;

        String code = codeInput.getText().toString();

        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.error_field_required));
            focusView = codeInput;
            cancel = true;
        }

        if (cancel) {
            // The field is focused so its error is shown to the user.
            focusView.requestFocus();
        } else {
            submitActivation(code);
        }
    }

    private void dismissLoadingDialog()
    {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // 回傳結果給上一頁
    private void returnDeviceId(String deviceUId)
    {
        // The new intent carries only DeviceUId, which the enroll screen reads and stores.
        Intent intent = new Intent();
        intent.putExtra("DeviceUId", deviceUId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Asks the server to send a new code and then shows where it went.
     */
    private void sendVerificationCode()
    {
        loadingDialog = LoadingDialog.createDialog(this);

        RegisterDeviceRequest request = new RegisterDeviceRequest(
                this, currentUser, 1, appName, appPlatform);
        request.setListener(new RegisterDeviceRequest.RegisterDeviceListener() {
            @Override
            public void onResult(boolean success, String message, String noticeType, String email, String mobile) {
                dismissLoadingDialog();

                // The countdown restarts after every reply, success or failure, so the button is
                // locked again for 100 seconds.
                startResendTimer();

                if(success) {
                    // The channel comes from the server reply, not from the intent, so a resend
                    // can switch between SMS and Email.
                    if("SMS".equalsIgnoreCase(noticeType)) {
                        BiometricRegisterDeviceActivity.this.mobile = mobile;
                        description.setText(getString(R.string.verify_sms_code_hint) + BiometricRegisterDeviceActivity.this.mobile);
                        resendHint.setText(R.string.didnot_receive_sms);
                        // Clears any code typed for the earlier send.
                        codeInput.setText("");

                        Toast toast = Toast.makeText(BiometricRegisterDeviceActivity.this,
                                R.string.send_success, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if("Email".equalsIgnoreCase(noticeType)) {
                        BiometricRegisterDeviceActivity.this.email = email;
                        description.setText(getString(R.string.verify_email_code_hint) + BiometricRegisterDeviceActivity.this.email);
                        resendHint.setText(R.string.didnot_receive_email);
                        codeInput.setText("");

                        Toast toast = Toast.makeText(BiometricRegisterDeviceActivity.this,
                                R.string.send_success, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        // A successful reply with an unknown channel is reported as a send
                        // failure, and the description is left as it was.
                        Toast toast = Toast.makeText(BiometricRegisterDeviceActivity.this,
                                R.string.send_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else
                {
                    // 啟用驗證碼發送失敗
                    if(message != null && !message.isEmpty()) {
                        // The server message is added after a comma; when it is null or empty, the
                        // plain failure text is used instead.
                        String info = getString(R.string.send_failed) + ", " + message;

                        Toast toast = Toast.makeText(BiometricRegisterDeviceActivity.this,
                                info, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else {
                        Toast toast = Toast.makeText(BiometricRegisterDeviceActivity.this,
                                R.string.send_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        request.setShowProgress(true);
        request.submitRequest();
    }

    private void startResendTimer() {
        // Initial 100 seconds
        resendButton.setText(String.format(getString(R.string.resend_countdown), 100));
        resendButton.setEnabled(false);
        // Runs for 100,000 ms and ticks every 1,000 ms, which gives the 100-second lock.
        CountDownTimer cdt = new CountDownTimer(100000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 99,400 ms remaining shows as 99.
                resendButton.setText(String.format(getString(R.string.resend_countdown), millisUntilFinished / 1000));
            }

            public void onFinish() {
                // When the countdown ends, the underlined resend label returns and the button can
                // be pressed again.
                resendButton.setText(R.string.resend_underline);
                resendButton.setEnabled(true);
            }
        };
        cdt.start();
    }

    /**
     * Uses mode 2 with the device UId from the intent and the typed code, and reports through the
     * device-code listener rather than the general one.
     */
    private void submitActivation(String code)
    {
        loadingDialog = LoadingDialog.createDialog(this);

        RegisterDeviceRequest request = new RegisterDeviceRequest(
                this, currentUser, 2, deviceUId, code, appName, appPlatform);
        request.setDeviceCodeListener(new RegisterDeviceRequest.DeviceCodeListener()
        {
            @Override
            public void onResult(boolean success, String message, String deviceUId)
            {
                dismissLoadingDialog();

                // The deviceUId parameter hides the field, so the server's value is the one
                // returned to the caller.
                if(success)
                    returnDeviceId(deviceUId);
                else
                {
                    // A failed activation shows an alert and keeps the screen open so the code can
                    // be corrected or resent.
                    if(TextUtils.isEmpty(message)) {
                        new AlertDialog.Builder(BiometricRegisterDeviceActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.activate_failed)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        new AlertDialog.Builder(BiometricRegisterDeviceActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.activate_failed)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
            }
        });
        request.setShowProgress(true);
        request.submitRequest();
    }
}
