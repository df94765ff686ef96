/*
 * Loads an agreement through AgreementRequest as soon as the screen is created, with a loading
 * dialog showing. The title goes in a TextView and the HTML body in a WebView. Agree stays
 * disabled until both the content and an agreement id have arrived. Agree then opens
 * RegisterActivity with the id as "AgreementId" and closes this screen; disagree just closes it.
 */
package com.syriza.cmp.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.AgreementRequest;
import app.auth2.LoadingDialog;
import app.model.AgreementData;

import com.taltario.activitycloud.R;

public class AgreementActivity extends AppCompatActivity {
    private TextView titleView;
    private WebView contentView;
    private Button agreeButton;

    private Dialog progressDialog;
    private String agreementId;

    private void navigateToRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // agreementId is set here, because the button is only enabled after showAgreement stores
        // it.
        intent.putExtra("AgreementId", agreementId);
        startActivity(intent);
        AgreementActivity.this.finish();
    }

    private void closeAgreement() {
        finish();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadAgreement() {
        // Show a progress spinner, and kick off a background task to perform the user get agreement attempt.
        progressDialog = LoadingDialog.createDialog(this);

        AgreementRequest agreementRequest = new AgreementRequest(this);
        agreementRequest.setListener(new AgreementRequest.AgreementListener() {
            @Override
            public void onResult(AgreementData agreement) {
                dismissProgress();
                // showAgreement ignores null, so a failed load leaves the button disabled and only
                // the toast below appears.
                showAgreement(agreement);
                if (agreement == null) {
                    Toast toast = Toast.makeText(AgreementActivity.this, R.string.get_agreement_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        agreementRequest.submitRequest();
    }

    private void showAgreement(AgreementData agreement) {
        // The title is shown even when content or id is missing, but then the button stays
        // disabled.
        if (agreement != null) {
            titleView.setText(agreement.title);
            if (agreement.content != null && agreement.agreementId != null) {
                // The HTML string is loaded with a null base URL and decoded as utf-8.
                contentView.loadDataWithBaseURL(null, agreement.content, "text/html", "utf-8", null);
                agreementId = agreement.agreementId;
                agreeButton.setEnabled(true);
                // The background swaps to the active look together with enabling.
                agreeButton.setBackgroundResource(R.drawable.bg_button_activate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        titleView = (TextView)findViewById(R.id.title);
        contentView = (WebView) findViewById(R.id.content);

        agreeButton = (Button) findViewById(R.id.agree);
        // Disabled until loadAgreement delivers content and an id.
        agreeButton.setEnabled(false);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToRegister();
            }
        });

        Button disagreeButton = (Button) findViewById(R.id.disagree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAgreement();
            }
        });

        loadAgreement();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden and destroyed before super.onDestroy to free its resources along
        // with the activity.
        if (null != contentView) {
            contentView.setVisibility(View.GONE);
            contentView.destroy();
        }
        super.onDestroy();
    }
}
