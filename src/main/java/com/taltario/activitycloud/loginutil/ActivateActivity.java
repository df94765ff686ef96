/*
 * Lets the user activate the app for a company by entering an account. Submitting, by button or
 * keyboard action, checks that the field is not empty, shows a progress dialog and sends a
 * CompanyInfoRequest in activation mode. Its listener hands the returned BrandingInfo to
 * finishActivation. A non-null result starts a branding download and goes back to the caller with
 * RESULT_OK; a null one shows a toast and keeps the screen open. Skipping also returns RESULT_OK
 * but carries only the incoming extras, so callers tell the two cases apart by the extras.
 */
package com.taltario.activitycloud.loginutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltario.activitycloud.R;

import app.image.BrandingInfo;

import app.download.DialogHelper;

import app.company.CompanyInfoRequest;

import app.branding.BrandingDownloader;

public class ActivateActivity extends Activity {

    /**
     * Set by doActivate and cleared by dismissProgress once the request has answered.
     */
    private Dialog progressDialog;
    private EditText accountInput;
    private Button activateButton;
    private Button skipButton;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        accountInput = (EditText) findViewById(R.id.account);
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles the login IME action and the IME_NULL id sent for an Enter key; any
                // other action returns false and gets default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    submitAccount();
                    return true;
                }
                return false;
            }

        });

        activateButton = (Button) findViewById(R.id.activate);
        activateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitAccount();
            }

        });

        skipButton = (Button) findViewById(R.id.skip);
        skipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                returnWithoutActivation();
            }

        });

        View infoTitle = findViewById(R.id.infoTitle);
        infoTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHelpDialog();
            }

        });

    }

    public void submitAccount() {
        // Clears an error left from an earlier attempt before validating again.
        accountInput.setError(null);
        final String account = accountInput.getText().toString();
        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(account)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        }

        // focusView is non-null here, because cancel is only set together with it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            doActivate(account);
        }

    }

    private void doActivate(final String account) {
        progressDialog = DialogHelper.showProgressDialog(this);

        CompanyInfoRequest companyInfoRequest = new CompanyInfoRequest(this, account, false);
        companyInfoRequest.setListener(new CompanyInfoRequest.CompanyInfoListener() {

            @Override
            public void onCompanyInfo(Context context, BrandingInfo loginInfo) {
                finishActivation(loginInfo);
            }

        });
        // Set before requestCompanyInfo so the request is sent in activation mode.
        companyInfoRequest.setActivationMode(true);
        companyInfoRequest.requestCompanyInfo();
    }

    private void dismissProgress() {
        // The null check lets this run when no dialog is showing, and clearing the field makes a
        // second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void finishActivation(BrandingInfo loginInfo) {
        // A null BrandingInfo is treated as a failed activation.
        if (loginInfo != null) {
            BrandingDownloader downloader = new BrandingDownloader(this);
            downloader.download(loginInfo);

            dismissProgress();

            Intent result = new Intent();
            // The result carries the branding fields as extras for the caller.
            result.putExtras(loginInfo.toBundle());
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            dismissProgress();
            Toast toast = Toast.makeText(getApplicationContext(), R.string.activate_failed, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void showHelpDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.prompt_activate)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void returnWithoutActivation() {
        Intent result = new Intent();
        if (getIntent().getExtras() != null)
            result.putExtras(getIntent().getExtras());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

}
