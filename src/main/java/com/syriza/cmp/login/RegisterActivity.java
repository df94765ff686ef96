/*
 * Collects a sign-up form, checks it locally and sends it with RegisterUserRequest. onCreate binds
 * the views and gives both spinners adapters in which position 0 maps to an empty code. The submit
 * button runs attemptRegister, which stops at the first failed check, and only a form that passes
 * every check reaches submitRegistration. That method reads the optional fields and maps spinner
 * positions to codes. It builds the request with the agreement id from the launching intent, then
 * shows a success dialog that closes the screen, or a failure toast.
 */
package com.syriza.cmp.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.auth.RegisterUserRequest;

import app.auth2.LoadingDialog;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Comes from the launching intent and is passed unchanged to the request. It is null if the
     * extra is missing.
     */
    private String agreementId;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText nameInput;
    private EditText englishNameInput;
    private Spinner sexSpinner;
    private EditText companyNameInput;
    private EditText phone1Input;
    private EditText phone2Input;
    private EditText faxInput;
    private Spinner countrySpinner;
    private EditText postCodeInput;
    private EditText addressInput;

    /**
     * Set by submitRegistration and cleared by dismissProgress when the request reports back.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Intent i = getIntent();
        agreementId = i.getStringExtra("AgreementId");

        Button submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // Tapping the info title shows the password rules in a dialog.
        findViewById(R.id.infoTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordHint();
            }
        });

        emailInput = (EditText)findViewById(R.id.email);
        passwordInput = (EditText)findViewById(R.id.password);
        confirmPasswordInput = (EditText)findViewById(R.id.confirmPassword);
        nameInput = (EditText)findViewById(R.id.name);
        englishNameInput = (EditText)findViewById(R.id.englishName);
        sexSpinner = (Spinner)findViewById(R.id.sex);
        companyNameInput = (EditText)findViewById(R.id.companyName);
        phone1Input = (EditText)findViewById(R.id.phone1);
        phone2Input = (EditText)findViewById(R.id.phone2);
        faxInput = (EditText)findViewById(R.id.fax);
        countrySpinner = (Spinner)findViewById(R.id.country);
        postCodeInput = (EditText)findViewById(R.id.postCode);
        addressInput = (EditText)findViewById(R.id.address);

        // The collapsed view uses the custom item layout. Position 0 maps to an empty sex code in
        // submitRegistration.
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_register,
                android.R.id.text1,
                getResources().getStringArray(R.array.register_sex)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // setHint shows only when the TextView's text is empty, so the hint appears for
                // position 0 only if that array entry is blank.
                if (position == 0) {
                    TextView tv = (TextView)v;
                    tv.setHint(R.string.sex);
                }
                return v;
            }
        };
        // The drop-down list uses the stock layout without the hint override, so position 0
        // appears there as a plain row.
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexAdapter);

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_register,
                android.R.id.text1,
                getResources().getStringArray(R.array.register_country)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView tv = (TextView)v;
                    tv.setHint(R.string.country);
                }
                return v;
            }
        };
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
    }

    private void attemptRegister() {
        // Reset errors.
        emailInput.setError(null);
        passwordInput.setError(null);
        confirmPasswordInput.setError(null);
        nameInput.setError(null);
        companyNameInput.setError(null);
        phone1Input.setError(null);

        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString().trim();
        // Values are trimmed, so an all-space field counts as empty. The length check and the
        // submitted password both use the trimmed text.
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String companyName = companyNameInput.getText().toString().trim();
        String phone1 = phone1Input.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Required fields are checked in a fixed order, and only the first empty one is marked.
        // For example, with email and phone1 both empty, only email gets an error and focus.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordInput.setError(getString(R.string.error_field_required));
            focusView = confirmPasswordInput;
            cancel = true;
        } else if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.error_field_required));
            focusView = nameInput;
            cancel = true;
        } else if (TextUtils.isEmpty(companyName)) {
            companyNameInput.setError(getString(R.string.error_field_required));
            focusView = companyNameInput;
            cancel = true;
        } else if (TextUtils.isEmpty(phone1)) {
            phone1Input.setError(getString(R.string.error_field_required));
            focusView = phone1Input;
            cancel = true;
        }

        // Check for a valid password.
        else if (password.length() < 8) {
            // Format checks run only once every required field is filled. Length comes first, so
            // "abc123" (6 chars) fails here before the letter-and-digit check runs.
            passwordInput.setError(getString(R.string.error_field_password_length));
            focusView = passwordInput;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            passwordInput.setError(getString(R.string.error_field_password_format_invalid));
            focusView = passwordInput;
            cancel = true;
        } else if (!password.equals(confirmPassword)) {
            // Both values are trimmed, so "abc12345 " and "abc12345" count as matching.
            confirmPasswordInput.setError(getString(R.string.error_field_password_nomatch));
            focusView = confirmPasswordInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt to register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Only these four checked values are passed in. The remaining fields are read inside
            // submitRegistration.
            submitRegistration(email, password, name, companyName);
        }
    }

    private void closeActivity() {
        finish();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * If building or showing the AppCompat dialog throws, the same message is shown with the
     * framework AlertDialog instead.
     */
    private void showPasswordHint() {
        try {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(R.string.prompt_password_register)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.prompt_password_register)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void submitRegistration(String email,
                                    String password,
                                    String name,
                                    String companyName) {
        progressDialog = LoadingDialog.createDialog(this);

        // The optional fields are read as typed, without trim. phone1 is read again here
        // untrimmed, so any surrounding spaces are sent even though validation used the trimmed
        // text.
        String englishName = englishNameInput.getText().toString();

        int sex_ = sexSpinner.getSelectedItemPosition();
        // Spinner position to code: 1 gives "M" and 2 gives "F". Position 0, or no selection (-1),
        // gives "".
        String sex = (sex_ == 1 ? "M" : (sex_ == 2 ? "F" : ""));

        String phone1 = phone1Input.getText().toString();
        String phone2 = phone2Input.getText().toString();
        String fax = faxInput.getText().toString();

        int country_ = countrySpinner.getSelectedItemPosition();
        // Position 1 gives "TW", 2 gives "CN" and 3 gives "US". Any other position, including 0,
        // sends an empty country.
        String country = (country_ == 1 ? "TW" : (country_ == 2 ? "CN" : (country_ == 3 ? "US" : "")));

        String postCode = postCodeInput.getText().toString();
        String address = addressInput.getText().toString();

        RegisterUserRequest request = new RegisterUserRequest(this, email, agreementId, password, name, englishName, sex, companyName,
                phone1, phone2, fax, country, postCode, address);
        request.setListener(new RegisterUserRequest.RegisterListener() {
            @Override
            public void onResult(boolean success, String ex) {
                // The progress dialog is dismissed first on every outcome, before any message
                // appears.
                dismissProgress();
                if (success) {
                    // The same AppCompat-then-framework fallback as the password hint is used. The
                    // screen finishes only when OK is pressed.
                    try {
                        new androidx.appcompat.app.AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(R.string.register_success)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(R.string.register_success)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                } else if (ex != null && ex.length() > 0) {
                    // The server's text is appended directly after the localized prefix, with no
                    // separator added.
                    Toast toast = Toast.makeText(RegisterActivity.this, getString(R.string.error_message_server_error) + ex, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        request.submit();
    }

    /**
     * Accepts only letters and digits and needs at least one of each. For example, "abc12345"
     * passes, "abcdefgh" fails for lack of a digit, and "abc-1234" fails on the hyphen.
     */
    public boolean isPasswordValid(String password) {
        boolean hasNumber = false;
        boolean hasLetter = false;
        for (int i = 0; i < password.length(); i++) {
            char chr = password.charAt(i);
            // Any space or symbol rejects the password at once. The Character checks are
            // Unicode-aware, so non-Latin letters and digits are accepted too.
            if (!Character.isLetterOrDigit(chr)) {
                return false;
            }
            if (Character.isDigit(chr)) {
                hasNumber = true;
            } else {
                hasLetter = true;
            }
        }
        // An empty string sets neither flag and returns false.
        return hasNumber && hasLetter;
    }

}
