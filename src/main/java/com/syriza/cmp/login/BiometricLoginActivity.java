/*
 * Shows a biometric prompt as soon as it is created. A successful match asks the server for a new
 * token using the stored bearer token and device UId. A returned token is saved with its expiry
 * time, and the screen finishes with RESULT_OK. The prompt's negative button finishes with result
 * 1 so the caller can offer the account login. Prompt errors and failed token requests show a
 * toast and finish with RESULT_CANCELED, while a single failed match only shows a toast. Every
 * result carries the launching intent back.
 */
package com.syriza.cmp.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import app.auth.TokenRequestTask;
import app.auth2.BiometricUtils;
import app.auth2.LoadingDialog;
import app.auth2.UserPreferences;
import app.download.AccountPrefs;

import com.taltario.activitycloud.R;

import java.util.Date;

public class BiometricLoginActivity extends AppCompatActivity
{
    /**
     * Set when the token request starts and cleared by dismissLoadingDialog.
     */
    private Dialog loadingDialog;

    private String currentUser;
    /**
     * First taken from the intent, then replaced with the stored value in loginWithServer.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        currentUser = intent.getStringExtra("CurrentUser");
        deviceId = intent.getStringExtra("DeviceUId");

        UserPreferences sessionStore = new UserPreferences(this);
        // The stored login account is appended to the prompt's subtitle.
        String userName = sessionStore.getLoginAccount();

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);

                // The negative button shows the prompt_use_account text, so pressing it means the
                // user chose the account login.
                if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    finishForAccountPassword();
                }
                else {
                    // Any other error ends the prompt, so show a toast and close the screen.
                    showLoginError(errString.toString(), true);
                }
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();

                // A non-matching attempt leaves the prompt open for another try, so the toast is
                // shown without closing the screen.
                showLoginError(null, false);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);

                retryLogin();
            }
        };
        BiometricPrompt prompt = new BiometricPrompt(this, callback);

        BiometricPrompt.PromptInfo info = BiometricUtils.buildPromptInfo(getString(R.string.set_biometric), getString(R.string.prompt_use_biometric)+ userName, getString(R.string.prompt_use_account));

        prompt.authenticate(info);
    }

    private void finishForAccountPassword()
    {
        // Result 1 is neither RESULT_OK nor RESULT_CANCELED, which lets the caller tell this
        // choice apart from a failure.
        setResult(1, getIntent());
        finish();
    }

    private void showLoginError(String message, boolean toLogin)
    {
        String info = getString(R.string.login_failed);
        // The reason is added on its own line after the generic failure text only when it is
        // non-empty.
        if(message != null && !message.isEmpty())
            info += "\n" + message;

        Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // When true, the screen closes with a cancelled result; when false, only the toast is
        // shown.
        if(toLogin) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    private void loginWithServer()
    {
        loadingDialog = LoadingDialog.createDialog(this);

        AccountPrefs statusStore = new AccountPrefs(this);
        statusStore.getAccount();
        statusStore.getPassword();

        String clientId = getString(R.string.kci);
        String clientSecret = getString(R.string.kcs);
        String apiKey = getString(R.string.api_key_get_token);

        UserPreferences userStore = new UserPreferences(this);
        String bearerToken = userStore.getUserToken();
        // The stored device UId replaces the value that came with the intent.
        deviceId = userStore.getDeviceUid();

        TokenRequestTask request = new TokenRequestTask(this, currentUser, clientId, clientSecret, apiKey, bearerToken, deviceId);
        request.setListener(new TokenRequestTask.TokenCallback() {
            @Override
            public void onResult(Context ctx, String token, int expried_in, String reason) {
                // Passes the field currentUser, which the callback reads when it runs.
                handleLoginResult(token, expried_in, currentUser,reason);

            }
        });
        request.execute();
    }

    private void retryLogin()
    {
        loginWithServer();
    }

    /**
     * A non-empty token counts as success whatever the reason; an empty or null token means
     * failure.
     */
    private void handleLoginResult(String token, int expried_in, String currentUser, String reason)
    {
        dismissLoadingDialog();

        if(!TextUtils.isEmpty(token))
        {
            UserPreferences sessionStore = new UserPreferences(this);
            sessionStore.setUserToken(token);

            // Seconds are turned into an absolute time in milliseconds, so 3600 gives now plus
            // 3,600,000 ms. The 1000L makes the product a long, so large values do not overflow
            // int.
            long expire = new Date().getTime() + expried_in * 1000L;
            sessionStore.setUserTokenExpireDate(expire);

            // Clears the logout flag, which marks the session as active again.
            sessionStore.setLogout(false);

            setResult(RESULT_OK, getIntent());
            finish();
        }
        else
        {
            // On failure the screen closes with a cancelled result.
            showLoginError(reason, true);
        }
    }

    private void dismissLoadingDialog()
    {
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismisses the dialog if the screen is destroyed while a request is still pending.
        dismissLoadingDialog();
    }
}
