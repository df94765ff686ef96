/*
 * Robolectric end-to-end tests of the account flows against a fake Backend that is started before
 * each test. The flows are the update prompt at launch, a forced password change, setting a
 * missing mobile number, turning biometric login on, using it and turning it off, and sign-up
 * through the agreement screen followed by a login. Helpers drive the screens through AppRunner
 * and poll with runUntil up to WAIT. Each test checks both what the screens show and the records
 * or requests the backend holds.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syriza.cmp.login.AgreementActivity;
import com.syriza.cmp.login.BiometricEnrollActivity;
import com.syriza.cmp.login.BiometricLoginActivity;
import com.syriza.cmp.login.BiometricRegisterDeviceActivity;
import com.syriza.cmp.login.ChangePasswordActivity;
import com.syriza.cmp.login.RegisterActivity;
import com.syriza.cmp.login.SetMobilePhoneNumberActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.attrs.AppConstants;
import app.auth2.UserPreferences;
import app.download.AccountPrefs;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The upper bound for each runUntil poll; a condition not met in time makes the enclosing
     * assertTrue fail.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend from here, and reads its data through find and received.
        backend = Backend.start();
    }

    /** Logs the user in, then starts the app and runs until the given screen is on top after the splash. */
    private static AppRunner startAs(String account, String password, Class<? extends Activity> screen) {
        // Logs in with a separate runner before the launch, so the launched app starts with the
        // session already in place.
        Session.login(new AppRunner(), account, password);
        AppRunner app = AppRunner.launch();
        // Advances 10 ms before polling, so the splash can move on toward the target screen.
        app.step(Duration.ofMillis(10));
        // isInstance lets a subclass of the requested screen count as reached.
        assertTrue(app.runUntil(() -> screen.isInstance(app.top()), WAIT));
        return app;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Submits the form and checks that the screen refused it with the given error on the field. */
    private static void assertRefused(Activity activity, int submit, int field, int error) {
        activity.findViewById(submit).performClick();
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(activity.getString(error), String.valueOf(((EditText) activity.findViewById(field)).getError()));
    }

    /** Waits for an appcompat alert dialog other than the one given, and returns it. */
    private static androidx.appcompat.app.AlertDialog dialogAfter(AppRunner app, Dialog previous) {
        // The shadow keeps reporting the latest dialog after it is dismissed. Passing the earlier
        // dialog makes the wait hold out for a new one.
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog() != previous, WAIT));
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startOffersUpdateOnlyForNewerVersion() throws Exception {
        AppRunner app = AppRunner.launch();
        // The first launch must ask for the app version exactly once.
        assertTrue(app.runUntil(() -> backend.received("/qpass/AppVersion/").size() == 1, WAIT));
        // The condition is never true, so this just runs one more second to give a prompt time to
        // appear before the null check.
        app.runUntil(() -> false, Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the served version makes the next launch offer the update.
        backend.data().getJSONObject("appVersion").put("AppVersion", "1.1");
        AppRunner next = AppRunner.launch();
        assertTrue(next.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.1 of the app is available.", shadowOf(prompt).getMessage().toString());
        // The positive button must start an ACTION_VIEW intent for the store link from
        // MainActivity; idling the main looper lets that start happen first.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(next.<MainActivity>top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConstants.getPlayStoreLink(), store.getDataString());
    }

    @Test
    public void userFlaggedForResetChangesPasswordAtStartThenLogsInWithIt() throws Exception {
        // An account flagged for reset lands on the change-password screen right after login.
        AppRunner app = startAs("dave", "dave-pass1", ChangePasswordActivity.class);
        ChangePasswordActivity change = app.top();
        TextView rule = change.findViewById(R.id.description);
        // The password rule text arrives asynchronously, so the test waits for it before typing.
        assertTrue(app.runUntil(() -> rule.getText().toString().startsWith("At least 8 characters"), WAIT));

        type(change, R.id.changpassword_old, "dave-pass1");
        type(change, R.id.changpassword_new, "dave-pass2");
        type(change, R.id.changpassword_confirm, "dave-pass3");
        // A new password and confirmation that differ are refused on the form, with the error on
        // the confirm field.
        assertRefused(change, R.id.changpassword_submit, R.id.changpassword_confirm, R.string.change_password_alert4);

        // The new passwords now match but the old one is wrong. The server refuses it in a dialog,
        // and the stored password stays unchanged.
        type(change, R.id.changpassword_old, "wrong-pass1");
        type(change, R.id.changpassword_confirm, "dave-pass2");
        change.findViewById(R.id.changpassword_submit).performClick();
        Dialog refused = dialogAfter(app, null);
        assertEquals("The old password is not correct.", message(refused));
        refused.dismiss();
        assertEquals("dave-pass1", backend.find("users", "LoginId", "dave").getString("Password"));

        type(change, R.id.changpassword_old, "dave-pass1");
        change.findViewById(R.id.changpassword_submit).performClick();
        // Passing the refusal dialog makes the wait hold out for the success dialog.
        androidx.appcompat.app.AlertDialog done = dialogAfter(app, refused);
        assertTrue(message(done).startsWith(change.getString(R.string.change_password_success2)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, WAIT));
        // Confirming the success leads to MainActivity and clears the reset flag on the backend.
        assertEquals("N", backend.find("users", "LoginId", "dave").getString("NeedResetPassword"));

        // The user is marked logged out, then logs in with the new password; the cleared logout
        // flag shows that login succeeded.
        new UserPreferences(change).setLogout(true);
        Session.login(app, "dave", "dave-pass2");
        assertFalse(new UserPreferences(change).isLogout());
    }

    @Test
    public void userWithoutMobileSetsItAtStart() throws Exception {
        // An account with no mobile number is sent to this screen after login.
        AppRunner app = startAs("erin", "erin-pass1", SetMobilePhoneNumberActivity.class);
        SetMobilePhoneNumberActivity mobile = app.top();
        Spinner countries = mobile.findViewById(R.id.spinner_country);
        // The country list loads asynchronously, so the test waits for the adapter before reading
        // item 1.
        assertTrue(app.runUntil(() -> countries.getAdapter() != null, WAIT));
        assertEquals("China +86", countries.getAdapter().getItem(1).toString());
        countries.setSelection(1);
        type(mobile, R.id.password, "erin-pass1");
        type(mobile, R.id.mobile_phone_number, "13800138000");
        mobile.findViewById(R.id.submit).performClick();

        androidx.appcompat.app.AlertDialog done = dialogAfter(app, null);
        assertEquals(mobile.getString(R.string.update_success), message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, WAIT));
        JSONObject erin = backend.find("users", "LoginId", "erin");
        assertEquals("13800138000", erin.getString("Mobile"));
        // The stored country code has no plus sign, although the spinner shows one.
        assertEquals("86", erin.getString("MobileCountryCode"));
        assertEquals("N", erin.getString("NeedModifyMobile"));
    }

    /**
     * The biometric manager shadow reports that authentication is possible, so the app offers
     * biometric login.
     */
    @Test
    public void biometricLoginTurnedOnUsedAndTurnedOff() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        AppRunner app = startAs("alice", "alice-pass1", MainActivity.class);
        MainActivity main = app.top();
        JSONObject alice = backend.find("users", "LoginId", "alice");

        // The enrol flow runs enable, then agree, then the device registration screen.
        shadowOf(main).clickMenuItem(R.id.action_biometric);
        app.step(Duration.ofMillis(10));
        BiometricEnrollActivity enroll = app.top();
        enroll.findViewById(R.id.enable).performClick();
        app.step(Duration.ofMillis(10));
        app.top().findViewById(R.id.agree).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof BiometricRegisterDeviceActivity, WAIT));
        BiometricRegisterDeviceActivity register = app.top();
        // A wrong activation code gives an alert titled activate_failed.
        type(register, R.id.code, "wrong");
        register.findViewById(R.id.submit).performClick();
        assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT));
        assertEquals(register.getString(R.string.activate_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The code the backend holds for the account completes the registration and returns to the
        // same enrol screen.
        type(register, R.id.code, alice.getString("DeviceCode"));
        register.findViewById(R.id.submit).performClick();
        assertTrue(app.runUntil(() -> app.top() == enroll && enroll.getString(R.string.enable_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), WAIT));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(app.runUntil(() -> app.top() == main, WAIT));
        UserPreferences prefs = new UserPreferences(main);
        // The device id kept locally must equal the first device the backend recorded, and the
        // biometric flag must become "Y".
        assertEquals(alice.getJSONArray("Devices").getJSONObject(0).getString("DeviceUId"), prefs.getDeviceUid());
        assertEquals("Y", new AccountPrefs(main).getBiometricLogin());

        // Marking the user logged out makes the login button lead to the biometric prompt.
        prefs.setLogout(true);
        main.findViewById(R.id.btnLogin).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof BiometricLoginActivity && ShadowBiometricPrompt.getCurrentPrompt() != null, WAIT));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(app.runUntil(() -> app.top() == main, WAIT));
        assertFalse(prefs.isLogout());
        // The last token request must carry the stored device id as device_id.
        Backend.Call grant = backend.received("/campapi/token").get(backend.received("/campapi/token").size() - 1);
        assertEquals(prefs.getDeviceUid(), grant.form().get("device_id"));

        shadowOf(main).clickMenuItem(R.id.action_biometric);
        app.step(Duration.ofMillis(10));
        BiometricEnrollActivity disable = app.top();
        // Opening the menu again starts a new enrol screen, not the earlier instance.
        assertNotEquals(enroll, disable);
        disable.findViewById(R.id.dont_enable).performClick();
        assertTrue(app.runUntil(() -> disable.getString(R.string.dont_enable_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), WAIT));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(app.runUntil(() -> app.top() == main, WAIT));
        assertEquals("N", new AccountPrefs(main).getBiometricLogin());
        // The check reads the record fetched earlier; its Devices array is now empty, so the
        // backend changed that object in place.
        assertEquals(0, alice.getJSONArray("Devices").length());
    }

    /** Opens the sign-up form through the agreement. */
    private static RegisterActivity agree(AppRunner app) {
        AgreementActivity agreement = app.start(new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class));
        // Agree becomes enabled only once the terms have loaded, so the test waits for it.
        assertTrue(app.runUntil(() -> agreement.findViewById(R.id.agree).isEnabled(), WAIT));
        assertEquals("Terms of use", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
        agreement.findViewById(R.id.agree).performClick();
        app.step(Duration.ofMillis(10));
        return app.top();
    }

    /** Logs the user in from the my-tickets page of a new start and waits for the page to list the user's events. */
    private void logInFromMyTickets(String account, String password) throws Exception {
        // asked counts the list requests made so far, so the later checks look only at requests
        // made after the login.
        String list = "/qpass/ActivityGetRegisterSignUp_V1_6_1";
        int asked = backend.received(list).size();
        // An empty current user makes the new start begin logged out.
        new UserPreferences(RuntimeEnvironment.getApplication()).setCurrentUser("");
        AppRunner app = AppRunner.launch();
        app.step(Duration.ofMillis(10));
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, WAIT));
        ((ViewPager) app.top().findViewById(R.id.viewpager)).setCurrentItem(MainActivity.PAGE_MY_TICKETS);
        // Pressing the login button on the my-tickets page opens the login form on top.
        app.top().findViewById(R.id.btnLogin).performClick();
        app.step(Duration.ofMillis(10));
        type(app.top(), R.id.account, account);
        type(app.top(), R.id.password, password);
        app.top().findViewById(R.id.sign_in_button).performClick();
        // The wait needs both the return to MainActivity and a new list request.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && backend.received(list).size() > asked, WAIT));
        // The first request made after login must post the account as RegisterEmail.
        assertEquals(account, backend.received(list).get(asked).json().getString("RegisterEmail"));
        // After login the my-tickets page hides its login button.
        assertEquals(View.GONE, app.top().findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void agreementLeadsToSignUpWhichRefusesMissingFieldsAndMismatchThenTheUserLogsIn() throws Exception {
        AppRunner app = new AppRunner();
        RegisterActivity register = agree(app);
        type(register, R.id.email, "frank@acme.example");
        type(register, R.id.password, "frankpass1");
        type(register, R.id.confirmPassword, "frankpass2");
        type(register, R.id.companyName, "ACME corporation");
        type(register, R.id.phone1, "02-2700-1234");
        // The name is missing, so the error goes on the name field. Once the name is filled in,
        // the password mismatch is what gets refused.
        assertRefused(register, R.id.submit, R.id.name, R.string.error_field_required);
        type(register, R.id.name, "Frank");
        assertRefused(register, R.id.submit, R.id.confirmPassword, R.string.error_field_password_nomatch);
        // No register call reached the backend, so both refusals happened on the form.
        assertTrue(backend.received("/campapi/api/User/Register").isEmpty());

        type(register, R.id.confirmPassword, "frankpass1");
        register.findViewById(R.id.submit).performClick();
        androidx.appcompat.app.AlertDialog done = dialogAfter(app, null);
        assertEquals(register.getString(R.string.register_success), message(done));
        JSONObject frank = backend.find("users", "Email", "frank@acme.example");
        // The new user record holds the accepted agreement's id and the chosen password.
        assertEquals("AGR0001", frank.getString("AgreementId"));
        assertEquals("frankpass1", frank.getString("Password"));
        // the company of that name, whatever its case
        assertEquals("00001318", frank.getString("CompanyID"));
        // The new account can log in and gets its events listed.
        logInFromMyTickets("frank@acme.example", "frankpass1");

        // a company that the data lacks is made
        AppRunner second = new AppRunner();
        // A fresh runner goes through the agreement again for a second sign-up.
        register = agree(second);
        type(register, R.id.email, "heidi@globex.example");
        type(register, R.id.password, "heidipass1");
        type(register, R.id.confirmPassword, "heidipass1");
        type(register, R.id.companyName, "Globex");
        type(register, R.id.phone1, "02-2345-6789");
        type(register, R.id.name, "Heidi");
        register.findViewById(R.id.submit).performClick();
        // Passing the first success dialog makes the wait hold out for this sign-up's own dialog.
        assertEquals(register.getString(R.string.register_success), message(dialogAfter(second, done)));
        // A company name the data lacks gets a new company record under the id given to the user.
        assertEquals("00001319", backend.find("users", "Email", "heidi@globex.example").getString("CompanyID"));
        assertEquals("Globex", backend.find("companies", "CompanyID", "00001319").getString("CompanyName"));
        logInFromMyTickets("heidi@globex.example", "heidipass1");
    }
}
