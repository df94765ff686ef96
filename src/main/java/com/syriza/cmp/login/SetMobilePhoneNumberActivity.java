/*
 * Lets a user change the mobile number tied to their account. When the launching intent forbids
 * that, the screen only shows a notice whose OK button closes it. In editable mode it pre-fills
 * the current number and loads country codes from the server. It then sorts that list, preselects
 * the current code, and sends password, number and chosen code in one update request. On success
 * the new code and number return to the caller as result extras, and the activity finishes when
 * the confirmation's OK is tapped.
 */
package com.syriza.cmp.login;

import app.auth.GetItemsRequest;
import app.auth.MobileUpdateRequest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.auth2.LoadingDialog;

public class SetMobilePhoneNumberActivity extends AppCompatActivity {

    private EditText passwordInput;
    private EditText mobileNumberInput;
    private Spinner countrySpinner;
    private Button submitButton;

    private String currentUser;
    private String mobileCountryCode;
    private String mobileNumber;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_mobile_phone_number);
        // The extra defaults to true, so a caller that omits it gets the editable form.
        boolean canSetMobilePhoneNumber = getIntent().getBooleanExtra("canSetPhoneNumber", true);
        if (canSetMobilePhoneNumber) {
            passwordInput = findViewById(R.id.password);
            mobileNumberInput = findViewById(R.id.mobile_phone_number);
            countrySpinner = findViewById(R.id.spinner_country);
            submitButton = findViewById(R.id.submit);
            submitButton.setOnClickListener(v -> onSubmitClicked());

            currentUser = getIntent().getStringExtra("CurrentUser");
            mobileCountryCode = getIntent().getStringExtra("mobileCountryCode");
            mobileNumber = getIntent().getStringExtra("mobile");
            if (!TextUtils.isEmpty(mobileNumber)) {
                mobileNumberInput.setText(mobileNumber);
            }
            loadCountryCodes();
        } else {
            this.findViewById(R.id.action_container).setVisibility(View.GONE);
            TextView promptView = this.findViewById(R.id.prompt_input);
            promptView.setText(R.string.prompt_not_set_mobile_phone_number);
            submitButton = this.findViewById(R.id.submit);
            submitButton.setText(R.string.ok);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void onSubmitClicked() {
        passwordInput.setError(null);
        mobileNumberInput.setError(null);

        String password = passwordInput.getText().toString();
        String mobileNumber = mobileNumberInput.getText().toString();
        // Null when the spinner never received an adapter, which happens when the country list
        // came back null or empty.
        GetItemsRequest.Item countryCode = (GetItemsRequest.Item) countrySpinner.getSelectedItem();

        boolean cancel = false;
        View focusView = null;
        // Check for passwordInput.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberInput.setError(getString(R.string.error_field_required));
            focusView = mobileNumberInput;
            cancel = true;
        } else if (null == countryCode) {
            Toast toast = Toast.makeText(this, getString(R.string.error_field_required) + ":" + getString(R.string.country), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            focusView = mobileNumberInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // countryCode.value is the code string sent to the server, the same field
            // setupCountrySpinner compares against the incoming mobileCountryCode.
            updateMobileNumber(password, mobileNumber, countryCode.value);
        }
    }

    private void dismissProgressDialog() {
        if (null != progressDialog) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void loadCountryCodes() {
        progressDialog = LoadingDialog.createDialog(this);

        GetItemsRequest request = new GetItemsRequest(this, GetItemsRequest.ItemType.MobileCountryCode);
        request.setListener(new GetItemsRequest.GetItemsListener() {
            @Override
            public void onResult(ArrayList<GetItemsRequest.Item> items) {
                // Null or empty results leave the spinner without an adapter, which
                // onSubmitClicked later reports as a missing country; the loading dialog is
                // dismissed either way.
                if (null != items && items.size() > 0) {
                    setupCountrySpinner(items);
                }
                dismissProgressDialog();
            }
        });
        request.setAsync(true);
        request.submitRequest();
    }

    private void setupCountrySpinner(ArrayList<GetItemsRequest.Item> items) {
        // Sorts ascending by orderBy: for items with orderBy 3 and 1 the comparison returns 2, so
        // the item with 1 comes first.
        Collections.sort(items, new Comparator<GetItemsRequest.Item>() {
            @Override
            public int compare(GetItemsRequest.Item item, GetItemsRequest.Item item2) {
                return item.orderBy-item2.orderBy;
            }
        });
        // The adapter is built after sorting, so spinner positions match indexes in the sorted
        // list that the search below walks.
        ArrayAdapter<GetItemsRequest.Item> adapter = new ArrayAdapter<GetItemsRequest.Item>(this, R.layout.spinner_item_register, android.R.id.text1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        // Preselects the caller's code by case-insensitive match on item value, stopping at the
        // first hit. With no match selectedIndex stays -1 and the spinner keeps its default first
        // item.
        if (!TextUtils.isEmpty(mobileCountryCode)) {
            int selectedIndex = -1;
            int i = 0;
            while (i < items.size()) {
                if (mobileCountryCode.equalsIgnoreCase(items.get(i).value)) {
                    selectedIndex = i;
                    break;
                }
                i++;
            }
            if (selectedIndex > -1) {
                countrySpinner.setSelection(selectedIndex);
            }
        }
    }

    /**
     * password, mobile and countryCode come from onSubmitClicked after its non-empty checks;
     * mobile and countryCode are also captured for the result intent.
     */
    private void updateMobileNumber(String password, String mobile, String countryCode) {
        progressDialog = LoadingDialog.createDialog(this);

        MobileUpdateRequest request = new MobileUpdateRequest(this, currentUser, countryCode, mobile, password);
        request.setListener(new MobileUpdateRequest.MobileUpdateCallback() {
            @Override
            public void onResult(boolean result, String msg) {
                dismissProgressDialog();
                if (result) {
                    Intent intent = new Intent();
                    // The result extras use the same keys onCreate reads, "mobileCountryCode" and
                    // "mobile".
                    intent.putExtra("mobileCountryCode", countryCode);
                    intent.putExtra("mobile", mobile);
                    SetMobilePhoneNumberActivity.this.setResult(RESULT_OK, intent);
                    // setResult has already run, so the caller receives the new values once OK
                    // finishes the activity.
                    new AlertDialog.Builder(SetMobilePhoneNumberActivity.this)
                            .setMessage(R.string.update_success)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SetMobilePhoneNumberActivity.this.finish();
                                }
                            })
                            .show();
                } else {
                    // On failure the activity stays open with the typed values intact, so the user
                    // can correct them and submit again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetMobilePhoneNumberActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(R.string.update_fail);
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
