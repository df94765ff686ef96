/*
 * Lets the user set a new password in one of two modes that the launching intent selects. In a
 * normal change the old password is required. In a reset, a verification code and a reset code
 * come from the intent and the old-password field is hidden. On creation it requests the password
 * rule items and shows the first item's text in the description. Submitting validates the form
 * locally and, only when every check passes, sends either a reset or an update request. Each
 * callback dismisses the shared loading dialog, then shows either a success dialog whose OK button
 * finishes the activity or a failure dialog that leaves the form open.
 */
package com.syriza.cmp.login;

import app.auth.GetItemsRequest;
import app.auth.PasswordUpdateRequest;
import app.auth.ResetPasswordRequest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import java.util.ArrayList;

import app.auth2.LoadingDialog;

public class ChangePasswordActivity extends AppCompatActivity {
	// UI references.
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private TextView descriptionView;

	/**
	 * Holds at most one open loading dialog; creating a new one replaces the reference, and
	 * dismissLoadingDialog nulls it so a second dismiss does nothing.
	 */
	private Dialog loadingDialog;

	/**
	 * Account name from the "CurrentUser" extra; only the non-reset update request uses it.
	 */
	private String currentUser;

	/**
	 * Read once in onCreate from the "IsResetPassword" extra, false when absent; it decides which
	 * fields are checked and which request is sent.
	 */
	private boolean isResetPassword;

	/**
	 * Both codes are read only in reset mode and handed to the reset request; in change mode they
	 * stay null.
	 */
	private String verifyCode;
	private String resetCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		currentUser = getIntent().getStringExtra("CurrentUser");
		isResetPassword = getIntent().getBooleanExtra("IsResetPassword", false);

		descriptionView = (TextView)findViewById(R.id.description);

		// Set up the password form.
		oldPasswordInput = (EditText) findViewById(R.id.changpassword_old);
		newPasswordInput = (EditText) findViewById(R.id.changpassword_new);
		confirmPasswordInput = (EditText) findViewById(R.id.changpassword_confirm);
		View submitButton = findViewById(R.id.changpassword_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPasswordChange();
            }
        });

		// The old-password label and input are hidden because reset mode never checks or sends the
		// old password.
		if (isResetPassword) {
			verifyCode = getIntent().getStringExtra("verifyCode");
			resetCode = getIntent().getStringExtra("code");

			findViewById(R.id.password).setVisibility(View.GONE);
			oldPasswordInput.setVisibility(View.GONE);
		}

		// get password rules
		descriptionView.setText("");
		loadPasswordRules();
	}

	/**
	 * Attempts to change the login password.
	 * If there are form errors (missing fields, reused or mismatched passwords), the
	 * errors are presented and no actual change attempt is made.
	 */
	private void attemptPasswordChange() {
		// Reset errors.
		oldPasswordInput.setError(null);
		// All three errors are cleared so only the failure found by this attempt is shown.
		newPasswordInput.setError(null);
		confirmPasswordInput.setError(null);

		// Store values at the time of the change attempt.
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String newConfirmPassword = confirmPasswordInput.getText().toString();

		// The checks form an else-if chain, so only the first failing field gets an error and the
		// focus. In order: old present (change mode), new present, confirmation present, new
		// differs from old (change mode), and confirmation matches. For example, an empty new
		// password together with a mismatched confirmation reports only the empty field.
		boolean cancel = false;
		View focusView = null;


		if (!isResetPassword && TextUtils.isEmpty(oldPassword)) {
			oldPasswordInput.setError(getString(R.string.error_field_required));
			focusView = oldPasswordInput;
			cancel = true;
		} else if (TextUtils.isEmpty(newPassword)) {
			newPasswordInput.setError(getString(R.string.error_field_required));
			focusView = newPasswordInput;
			cancel = true;
		} else if (TextUtils.isEmpty(newConfirmPassword)) {
			confirmPasswordInput.setError(getString(R.string.error_field_required));
			focusView = confirmPasswordInput;
			cancel = true;
		} else if (!isResetPassword && oldPassword.equals(newPassword)) {
			newPasswordInput.setError(getString(R.string.change_password_alert3));
			focusView = newPasswordInput;
			cancel = true;
		} else if (!newPassword.equals(newConfirmPassword)) {
			confirmPasswordInput.setError(getString(R.string.change_password_alert4));
			focusView = confirmPasswordInput;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't submit and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			if (isResetPassword) {
				// Show a progress spinner, and kick off a background task to reset password
				loadingDialog = LoadingDialog.createDialog(this);

				ResetPasswordRequest request = new ResetPasswordRequest(this, verifyCode, resetCode, newPassword);
				request.setListener(new ResetPasswordRequest.ResetPasswordCallback() {
					@Override
					public void onResult(boolean status, String message) {
						dismissLoadingDialog();

						// On failure the server's message is shown and the form stays for another
						// try; unlike the update path, success here sets no activity result.
						if (status) {
							String msg = getString(R.string.change_password_success2) + ", " + getString(R.string.alert_message_login_new_password);
							new AlertDialog.Builder(ChangePasswordActivity.this)
									.setMessage(msg)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											finish();
										}
									})
									.show();
						} else {
							new AlertDialog.Builder(ChangePasswordActivity.this)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.update_fail)
									.setMessage(message)
									.setPositiveButton(R.string.ok, null)
									.show();
						}
					}
				});
				request.setFlag(true);
				request.submit();
			} else {
				// Show a progress spinner, and kick off a background task to update the password.
				loadingDialog = LoadingDialog.createDialog(this);

				final Context context = this;
				// The update request carries the current user plus the old and new passwords; the
				// trailing false is passed unchanged.
				PasswordUpdateRequest request = new PasswordUpdateRequest(context, currentUser, oldPassword, newPassword, false);
				request.setListener(new PasswordUpdateRequest.PasswordUpdateCallback() {
					@Override
					public void onResult(Context context, boolean status, String message) {
						dismissLoadingDialog();

						if (status) {
							// RESULT_OK is set only on a successful update so the caller can tell
							// a completed change; any other exit keeps the default result.
							setResult(Activity.RESULT_OK);

							String msg = getString(R.string.change_password_success2) + ", " + getString(R.string.alert_message_login_new_password);
							// This context is the callback's parameter, which shadows the outer
							// local of the same name.
							new AlertDialog.Builder(context)
									.setMessage(msg)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											finish();
										}
									})
									.show();
						} else {
							new AlertDialog.Builder(context)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.update_fail)
									.setMessage(message)
									.setPositiveButton(R.string.ok, null)
									.show();
						}
					}
				});
				request.setFlag(true);
				request.submit();
			}
		}
	}

	private void dismissLoadingDialog() {
		// The null check lets every callback call this even when no dialog is open.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void loadPasswordRules() {
		// The loading dialog covers the rule fetch and is dismissed whether or not items arrive.
		loadingDialog = LoadingDialog.createDialog(this);
		GetItemsRequest request = new GetItemsRequest(this, GetItemsRequest.ItemType.PasswordRule);
		request.setListener(new GetItemsRequest.GetItemsListener() {
			@Override
			public void onResult(ArrayList items) {
				// A null or empty list leaves the description empty.
				if ((items != null) && (items.size() > 0)) {
					showPasswordRules(items);
				}

				dismissLoadingDialog();
			}
		});
		request.submitRequest();
	}

	/**
	 * Only the first item's text is shown and further items are ignored; the check repeats the
	 * caller's so the method also holds up when called alone.
	 */
	private void showPasswordRules(ArrayList items) {
		if ((items != null) && (items.size() > 0)) {
			descriptionView.setText(((GetItemsRequest.Item) items.get(0)).text);
		}
	}
}
