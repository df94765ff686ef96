/*
 * Takes a company code, sends it through CompanyInfoRequest while a loading dialog shows, and
 * handles the answer in handleActivateResult. When a certificate comes back, it is saved to
 * UserPreferences and the screen finishes with RESULT_OK, carrying the certificate bundle plus
 * "isFromActivate" and "companyId". When the certificate is null, the screen stays open and shows
 * a centred toast. Skip also finishes with RESULT_OK but passes back the extras the screen was
 * started with, so only the activate path adds isFromActivate.
 */
package com.syriza.cmp.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.CompanyInfoRequest;
import app.auth2.LoadingDialog;
import app.auth2.UserPreferences;
import app.data.Certificate;

import com.taltario.activitycloud.R;

public class ActivateActivity extends AppCompatActivity {
    private Button activateButton;
    private Button skipButton;
    // UI references.
    private EditText accountInput;
    private Dialog progressDialog;

    private void requestActivation(String companyCode) {
        // The dialog is kept in a field so dismissProgress can close it once the listener fires.
        progressDialog = LoadingDialog.createDialog(this);

        CompanyInfoRequest request = new CompanyInfoRequest(this, companyCode);
        request.setListener(new CompanyInfoRequest.CompanyInfoListener() {
            @Override
            public void onResult(String companyId, Certificate cert) {
                handleActivateResult(companyId, cert);
            }
        });
        request.submitRequest();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second dismissProgress call do nothing.
            progressDialog = null;
        }
    }

    private void handleActivateResult(String companyId, Certificate cert) {
        if (cert != null) {
            // The certificate is stored before the dialog is dismissed and the activity finishes.
            new UserPreferences(this).setLoginInfo(cert);
            dismissProgress();
            Intent resultIntent = new Intent();
            // The result extras start from the certificate's own bundle, so the caller gets its
            // fields plus the two keys added below.
            Bundle extras = cert.toBundle();
            extras.putBoolean("isFromActivate", true);
            extras.putString("companyId", companyId);
            resultIntent.putExtras(extras);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            dismissProgress();
            Toast toast = Toast.makeText(getApplicationContext(), R.string.activate_failed, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void showHintDialog() {
        // Tries the AppCompat dialog first. If building or showing it throws, the same icon, title
        // and message are shown with the platform AlertDialog. A null positive listener just
        // dismisses the dialog.
        try {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setIcon(R.drawable.btn_scode_info)
                    .setTitle(R.string.hint_activate)
                    .setMessage(R.string.prompt_activate)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            new android.app.AlertDialog.Builder(this)
                    .setIcon(R.drawable.btn_scode_info)
                    .setTitle(R.string.hint_activate)
                    .setMessage(R.string.prompt_activate)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void finishWithExtras() {
        Intent intent = new Intent();
        // getExtras returns null when the activity was started without extras; in that case an
        // empty result intent is returned.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void attemptActivation() {
        // Reset errors.
        accountInput.setError(null);

        // Store values at the time of the login attempt.
        String scode = accountInput.getText().toString();
        // cancel and focusView collect a failed check so focus moves to the first field in error.
        boolean cancel = false;
        View focusView = null;

        // The code field is required.
        if (TextUtils.isEmpty(scode)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt activation and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off the activation request.
            requestActivation(scode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        accountInput = findViewById(R.id.account);

        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Reacts to the IME action tied to R.id.login or to IME_NULL (a plain Enter key).
                // Returning true consumes the event; any other action falls through to default
                // handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptActivation();
                    return true;
                }
                return false;
            }
        });

        activateButton = findViewById(R.id.activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptActivation();
            }
        });
        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithExtras();
            }
        });
        // Tapping the info title only shows the hint dialog.
        findViewById(R.id.infoTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintDialog();
            }
        });
    }
}
