/*
 * Handles a forgotten password or a forgotten account on one screen, chosen by the
 * "IsForgetPassword" extra; account mode switches the title, prompt and hint to email entry. The
 * submit button and the account field's editor action both run the same validation, which then
 * sends a forget request. The result either opens the SMS verification screen and closes this one
 * or shows a success or error dialog. When account mode gets result code "1", the result instead
 * reveals the name field so the next submission also sends the name.
 */
package com.syriza.cmp.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.auth.ForgetPasswordRequest;
import app.auth2.LoadingDialog;

public class ForgetIdPwdActivity extends AppCompatActivity {

	/**
	 * False when the extra is absent, which selects account mode.
	 */
	private boolean isForgetPassword;

	// UI references.
	private EditText accountInput;
	private EditText nameInput;
	private View nameDivider;
	private Button submitButton;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetidpwd);

		isForgetPassword = getIntent().getBooleanExtra("IsForgetPassword", false);

		// Set up the form.
		TextView title = (TextView) findViewById(R.id.title);
		TextView prompt = (TextView) findViewById(R.id.prompt_input);
		accountInput = (EditText) findViewById(R.id.account);
		nameInput = (EditText) findViewById(R.id.name);
		nameDivider = findViewById(R.id.line1);

		// Password mode keeps the layout's own title, prompt and hint.
		if (!isForgetPassword) {
			title.setText(R.string.forget_account);
			prompt.setText(R.string.prompt_forget_account);
			accountInput.setHint(R.string.email);
			accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}

		accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Either the custom login action id or IME_NULL, such as Enter on a hardware
				// keyboard, submits; returning true consumes the event, and other actions fall
				// through.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					validateAndSubmit();
					return true;
				}
				return false;
			}
		});

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateAndSubmit();
			}
		});

		findViewById(R.id.back_to_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});

		// The register link is hidden in both modes.
		findViewById(R.id.register).setVisibility(View.GONE);
	}

	private void closeScreen() {
		finish();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void validateAndSubmit() {
		accountInput.setError(null);

		String _account = accountInput.getText().toString();
		// The name is read only while its field is visible, so it is sent as null until
		// revealNameField has shown it.
		String _name = null;

		boolean cancel = false;
		View focusView = null;

		if (nameInput.getVisibility() == View.VISIBLE) {
			_name = nameInput.getText().toString();
		}

		// The account is checked before the name, so only the first empty one gets the error and
		// the focus.
		if (TextUtils.isEmpty(_account)) {
			accountInput.setError(getString(R.string.error_field_required));
			focusView = accountInput;
			cancel = true;
		} else if (nameInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(_name)) {
			nameInput.setError(getString(R.string.error_field_required));
			focusView = nameInput;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't submit and focus the first form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to send the request.
			sendForgetRequest(_account, _name);
		}
	}

	private void sendForgetRequest(final String account, String name) {
		loadingDialog = LoadingDialog.createDialog(this);

		// The last argument is true in account mode and false in password mode.
		ForgetPasswordRequest request = new ForgetPasswordRequest(this, account, name, !isForgetPassword);

		request.setListener(new ForgetPasswordRequest.ForgetPasswordListener() {
			@Override
			public void onResult(boolean status, String verifyType, String verifyCode, String mobile, String resultCode, String message) {
				dismissLoadingDialog();

				if (status) {
					// The type is matched case-insensitively, so "sms" and "SMS" both open the
					// verification screen; any other type, including null, shows the generic
					// success message.
					if ("SMS".equalsIgnoreCase(verifyType)) {
						// open Verify SMS screen
						goToVerifySms(account, verifyCode, mobile);
					} else {
						// show message, success
						try {
							// If building or showing the AppCompat dialog throws, the same dialog
							// is built with the framework AlertDialog instead; the other dialogs
							// here follow the same pattern.
							new androidx.appcompat.app.AlertDialog.Builder(ForgetIdPwdActivity.this)
									.setMessage(R.string.forget_pwd_success)
									.setPositiveButton(R.string.ok, null)
									.show();
						} catch (Exception ex) {
							new AlertDialog.Builder(ForgetIdPwdActivity.this)
									.setMessage(R.string.forget_pwd_success)
									.setPositiveButton(R.string.ok, null)
									.show();
						}
					}
				} else {
					// In account mode the string "1" is treated as a request for the name, not a
					// failure; any other code, or any failure in password mode, shows the server
					// message.
					if (!isForgetPassword && "1".equals(resultCode)) {
						// need user to confirm name
						revealNameField();
					} else {
						// show error message
						try {
							new androidx.appcompat.app.AlertDialog.Builder(ForgetIdPwdActivity.this)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.forget_pwd_failed)
									.setMessage(message)
									.setPositiveButton(R.string.ok, null)
									.show();
						} catch (Exception ex) {
							new AlertDialog.Builder(ForgetIdPwdActivity.this)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.forget_pwd_failed)
									.setMessage(message)
									.setPositiveButton(R.string.ok, null)
									.show();
						}
					}
				}
			}
		});
		request.setFlag(true);
		request.submitRequest();
	}

	private void revealNameField() {
		// The divider is shown with the field, and focus moves to the name so the user can type it
		// before resubmitting.
		nameInput.setVisibility(View.VISIBLE);
		nameDivider.setVisibility(View.VISIBLE);
		nameInput.requestFocus();

		try {
			new androidx.appcompat.app.AlertDialog.Builder(ForgetIdPwdActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.forget_id_name_message)
					.setPositiveButton(R.string.ok, null)
					.show();
		} catch (Exception ex) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.forget_id_name_message)
					.setPositiveButton(R.string.ok, null)
					.show();
		}
	}

	/**
	 * Passes the account, verification code and mobile under these keys; finish() removes this
	 * screen so back navigation from verification skips it.
	 */
	private void goToVerifySms(String account, String verifyCode, String mobile) {
		Intent intent = new Intent(this, VerifySMSCodeActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("verifyCode", verifyCode);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		finish();
	}
}
