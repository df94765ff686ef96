/*
 * Lets the user enable biometric login, decline it, or cancel, and stores the choice in
 * AccountPrefs as "Y" or "N". Enabling runs a chain of child screens told apart by request code:
 * the terms screen (3), then a capability check that may open system enrollment (1), then a server
 * request whose success opens the device-registration screen (2). A device UId returned from that
 * screen is saved and the status becomes "Y". Declining deletes the device record on the server
 * when a device UId is stored; otherwise it only records "N" locally. The request callbacks share
 * the progress dialog and the two preference stores.
 */
package com.syriza.cmp.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.auth.DeleteUserDeviceRequest;
import app.auth.RegisterDeviceRequest;
import app.auth2.BiometricUtils;
import app.auth2.LoadingDialog;
import app.auth2.UserPreferences;
import app.download.AccountPrefs;

import com.taltario.activitycloud.R;

/**
 * Each path that finishes this screen sets a result first: RESULT_OK after enabling, 1 after
 * declining, RESULT_CANCELED after cancelling.
 */
public class BiometricEnrollActivity extends Activity
{
    /**
     * Supplies the current user and the stored device UId, and receives the new device UId after a
     * successful registration.
     */
    private UserPreferences sessionStore;
    /**
     * Created when a server request starts and cleared by dismissProgress when its callback runs.
     */
    private Dialog progressDialog;

    private String currentUser;

    /**
     * A non-empty value means the device was registered earlier, which decides whether declining
     * needs a server call; it is also forwarded to the registration screen.
     */
    private String deviceUId;
    /**
     * Read once in onCreate and not refreshed afterwards, so later writes to statusStore do not
     * change the buttons or the cancel rule.
     */
    private String biometricStatus;
    /**
     * Both values come from the launching intent and are forwarded unchanged to every server
     * request and to the registration screen.
     */
    private String appName;
    private String appPlatform;

    /**
     * Holds the biometric login flag that this screen writes as "Y" or "N".
     */
    private AccountPrefs statusStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_biometric_enroll);

        Intent intent = getIntent();
        appName = intent.getStringExtra("AppName");
        appPlatform = intent.getStringExtra("AppPlatform");

        sessionStore = new UserPreferences(this);
        statusStore = new AccountPrefs(this);

        currentUser = sessionStore.getCurrentUser();

        deviceUId = sessionStore.getDeviceUid();

        // May be empty when the user has never chosen; cancelEnrollment checks for that case.
        biometricStatus = statusStore.getBiometricLogin();

        // Enabling does not start at once: the terms screen must first return RESULT_OK.
        View enable = findViewById(R.id.enable);
        enable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openTerms();
            }
        });

        View dontEnable = findViewById(R.id.dont_enable);
        dontEnable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                disableBiometric();
            }
        });

        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelEnrollment();
            }
        });

        // 依照目前的狀態停用對應的按鈕
        if(biometricStatus.equals("Y"))
            enable.setEnabled(false);
        else if(biometricStatus.equals("N"))
            dontEnable.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Coming back from system enrollment with RESULT_OK or 1 re-runs the check normally. Any
        // other code passes true, so the check will not reopen enrollment and the user simply
        // stays on this screen.
        if(requestCode == 1) // start system enroll
        {
            if(resultCode == RESULT_OK || resultCode == 1)
                checkBiometricSupport(false);
            else
                checkBiometricSupport(true);
        }
        else if(requestCode == 2) // start register device
        {
            // Only a successful registration is handled; any other result leaves this screen open
            // and the stored status unchanged.
            if(resultCode == RESULT_OK)
                onEnrollSuccess(data);
        }
        else if(requestCode == 3) // start terms
        {
            // Accepting the terms leads to the capability check; any other result is ignored.
            if(resultCode == RESULT_OK)
                checkBiometricSupport(false);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Runs after super.onBackPressed, so backing out also applies the rule that an unset
        // status becomes "N".
        cancelEnrollment();
    }

    /**
     * Declining has two paths. With a stored device UId the server record is deleted first and "N"
     * is written only on success. Without one, "N" is written at once.
     */
    private void disableBiometric()
    {
        if(!deviceUId.isEmpty()) // 有啟用過，改為刪除對應的裝置資訊
        {
            // The dialog is created before the request is sent and dismissed as the callback's
            // first step.
            progressDialog = LoadingDialog.createDialog(this);

            DeleteUserDeviceRequest request = new DeleteUserDeviceRequest(this, currentUser, deviceUId, appName, appPlatform);
            request.setListener(new DeleteUserDeviceRequest.DeleteUserDeviceListener() {
                @Override
                public void onResult(boolean success, String message)
                {
                    dismissProgress();

                    if(success)
                    {
                        statusStore.setBiometricLogin("N");
                        // The custom code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0),
                        // so the caller can tell a decline apart from the other outcomes.
                        setResult(1);
                        new AlertDialog.Builder(BiometricEnrollActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.dont_enable_success)
                            .setPositiveButton(R.string.ok, null)
                            .setOnDismissListener(dlg -> finishOnDismiss(dlg))
                            .show();
                    }
                    else
                    {
                        // A failed delete keeps the screen open and leaves the stored status as it
                        // was; a server message is shown only when one is present.
                        if(TextUtils.isEmpty(message)) {
                            new AlertDialog.Builder(BiometricEnrollActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setTitle(R.string.dont_enable_failed)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                        else {
                            new AlertDialog.Builder(BiometricEnrollActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setTitle(R.string.dont_enable_failed)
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
        else // 從來沒有啟用過
        {
            // Nothing was ever registered on the server, so no request is needed before writing
            // "N".
            statusStore.setBiometricLogin("N");
            setResult(1);
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.dont_enable_success)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(dlg -> finishOnDismiss(dlg))
                    .show();
        }
    }

    /**
     * Writes "N" only when no choice was stored, so an earlier "Y" or "N" survives a cancel.
     */
    private void cancelEnrollment()
    {
        if(biometricStatus.isEmpty())
        {
            statusStore.setBiometricLogin("N");
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The result depends on the device state. With no biometrics enrolled it opens system
     * enrollment, unless the user just cancelled it. If the device can authenticate it starts
     * server registration. Otherwise it shows a not-supported alert.
     */
    private void checkBiometricSupport(boolean systemCanceled)
    {
        if(BiometricUtils.hasNoEnrolledBiometrics(this))
        {
            if(systemCanceled == false)
                startSystemEnroll();
        }
        else if (BiometricUtils.canAuthenticateDefault(this))
            startVerification();
        else
        {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.enable_failed)
                    .setMessage(R.string.not_support_set_biometric)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * The result was set before the dialog was shown, so closing only needs finish.
     */
    private void finishOnDismiss(DialogInterface dlg) {
        finish();
    }

    /**
     * The local deviceUId hides the field of the same name; only sessionStore receives the new
     * value.
     */
    private void onEnrollSuccess(Intent intent) {
        String deviceUId = intent.getStringExtra("DeviceUId");
        sessionStore.setDeviceUid(deviceUId);

        statusStore.setBiometricLogin("Y");
        setResult(RESULT_OK);
        new AlertDialog.Builder(BiometricEnrollActivity.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.enable_success)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener(dlg -> onSuccessDismiss(dlg))
            .show();
    }

    /**
     * RESULT_OK was already set by onEnrollSuccess before the dialog appeared.
     */
    private void onSuccessDismiss(DialogInterface dlg) {
        finish();
    }

    /**
     * Request code 1 sends the return to the first branch of onActivityResult.
     */
    private void startSystemEnroll()
    {
        Intent enroll = BiometricUtils.createEnrollIntent();
        startActivityForResult(enroll, 1);
    }

    private void startVerification()
    {
        progressDialog = LoadingDialog.createDialog(this);

        // Uses the same constructor form and the mode value 1 that the registration screen uses
        // for its resend request.
        RegisterDeviceRequest request = new RegisterDeviceRequest(
                this, currentUser, 1, appName, appPlatform);
        request.setListener(new RegisterDeviceRequest.RegisterDeviceListener() {
            @Override
            public void onResult(boolean success, String message, String noticeType, String email, String mobile) {
                dismissProgress();

                // On success the server reply supplies the notice channel and destinations that
                // the registration screen displays. On failure an alert is shown and the screen
                // stays open.
                if(success)
                    openRegisterDevice(noticeType, email, mobile);
                else
                {
                    if(TextUtils.isEmpty(message)) {
                        new AlertDialog.Builder(BiometricEnrollActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.enable_failed)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        new AlertDialog.Builder(BiometricEnrollActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.enable_failed)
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

    /**
     * Does nothing when no dialog is open, so repeated calls do no harm.
     */
    private void dismissProgress()
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void openRegisterDevice(String noticeType, String email, String mobile)
    {
        Intent intent = new Intent(this, BiometricRegisterDeviceActivity.class);
        intent.putExtra("CurrentUser", currentUser);
        // The field may be empty here; the registration screen sends it back to the server when
        // the code is submitted.
        intent.putExtra("DeviceUId", deviceUId);
        intent.putExtra("NoticeType", noticeType);
        intent.putExtra("Email", email);
        intent.putExtra("Mobile", mobile);
        intent.putExtra("AppName", appName);
        intent.putExtra("AppPlatform", appPlatform);
        startActivityForResult(intent, 2);
    }

    private void openTerms()
    {
        Intent intent = new Intent(this, BiometricTermsActivity.class);
        // Request code 3 sends the return to the terms branch of onActivityResult.
        startActivityForResult(intent, 3);
    }
}
