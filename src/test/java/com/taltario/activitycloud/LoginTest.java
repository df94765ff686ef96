/*
 * Walks the login flows screen by screen against a fresh local backend. The flows are password
 * sign-in, the one-time-code second factor and its SMS reset, forgotten password and login ID,
 * company activation from the home login, and the company check code. Helpers type into and click
 * views on whichever activity is on top, and dialogMessage waits for the newest real dialog before
 * reading it. Codes the backend sends land in its outbox list, and oneTimeCode computes the
 * current authenticator code from a stored secret, so tests can answer both factors. Results are
 * read back from UserPreferences, token claims and the backend's user records.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syriza.cmp.login.ActivateActivity;
import com.syriza.cmp.login.ChangePasswordActivity;
import com.syriza.cmp.login.LoginNewActivity;
import com.syriza.cmp.login.MFAOTPActivity;
import com.syriza.cmp.login.ResetUserMFAActivity;
import com.syriza.cmp.login.VerifySMSCodeActivity;
import com.taltario.activitycloud.home.HomeLoginActivity;
import com.taltario.activitycloud.home.HomeTicketsFormActivity;
import com.taltario.activitycloud.loginutil.WelcomeNew2Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.activity.model.Article;
import app.auth.CompanyInfoRequest;
import app.auth2.UserPreferences;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Backend backend;
    /**
     * A bare runner serves tests that start screens themselves. loginOnMyTicketsPage replaces it
     * with a launched app.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = new AppRunner();
    }

    /** MainActivity after its splash, on the my-tickets page, whose login button is pressed. */
    private MainActivity loginOnMyTicketsPage() {
        app = AppRunner.launch();
        app.step(Duration.ofMillis(10));
        app.step(Duration.ofMillis(1200));
        MainActivity main = app.top();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(MainActivity.PAGE_MY_TICKETS).select();
        app.step(Duration.ofMillis(100));
        main.findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** The login screen, started as the my-tickets page starts it for a user who never logged in. */
    private void loginScreen() {
        app.start(new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class));
    }

    /** Types the account and password into the login screen on top and signs in. */
    private LoginNewActivity signIn(String account, String password) {
        // The 10 ms step lets the newly started login screen come up before its fields are looked
        // up on app.top().
        app.step(Duration.ofMillis(10));
        type(R.id.account, account);
        type(R.id.password, password);
        click(R.id.sign_in_button);
        // Returned right after the click, while the login screen is still on top. Callers then
        // check its result, its finishing or its dialog.
        return app.top();
    }

    private void type(int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
    }

    private void click(int id) {
        app.top().findViewById(id).performClick();
    }

    private boolean atTop(Class<? extends Activity> screen) {
        return screen.isInstance(app.top());
    }

    /** The message of the newest dialog once it shows one. */
    private String dialogMessage() {
        // Progress dialogs are passed over, as is any dialog without the standard message view, so
        // the wait ends on a dialog that actually shows a message.
        app.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && dialog.findViewById(android.R.id.message) != null;
        }, Duration.ofSeconds(20));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The current one-time code of a base32 secret, computed the way an authenticator app does (RFC 6238). */
    private static String oneTimeCode(String secret) throws Exception {
        // The key is the base32 secret decoded to bytes. The 8-byte big-endian counter is epoch
        // milliseconds / 30000, the current 30-second step.
        byte[] key = org.bouncycastle.util.encoders.Base32.decode(secret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
        // HMAC-SHA1 yields 20 bytes. The low 4 bits of the last byte choose an offset from 0 to
        // 15. For example, h[19] = 0x5A gives offset 10, so bytes 10 to 13 are read as an int, its
        // sign bit is cleared, and the result is reduced mod 1,000,000 and zero-padded to six
        // digits.
        int o = h[19] & 15;
        return String.format("%06d", (ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff) % 1000000);
    }

    /** The claims of a token of the stand-in (unsigned JWT). */
    private static JSONObject claims(String token) throws Exception {
        // Splits on dots and decodes only the middle payload segment as URL-safe base64. The
        // header and signature are ignored.
        return new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
    }

    @Test
    public void secondFactorUserLogsInFromMyTicketsPageAndSeesTheirTickets() throws Exception {
        MainActivity main = loginOnMyTicketsPage();
        LoginNewActivity login = signIn("bob", "bob-pass1");
        assertTrue(app.runUntil(() -> atTop(MFAOTPActivity.class), Duration.ofSeconds(20)));
        // claims otp-setup "Y", mfarec "Y": a key is set up, so no secret key and no skip
        assertTrue(app.top().getIntent().getBooleanExtra("SetMFAOTP", false));
        assertFalse(app.top().getIntent().getBooleanExtra("SkipMFAOTP", true));
        assertEquals(View.GONE, app.top().findViewById(R.id.secret_key_content).getVisibility());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.reset).getVisibility());

        // A five-digit code cannot match a six-digit one-time code, so the screen reports failure
        // and stays for another try.
        type(R.id.code, "12345");
        click(R.id.submit);
        assertEquals("Activation failed", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // The right code is computed from the secret the backend stores for this user.
        type(R.id.code, oneTimeCode(backend.find("users", "LoginId", "bob").getString("OtpSecret")));
        click(R.id.submit);
        // the login result reaches the my-tickets page, which loads bob's one registration
        RecyclerView tickets = main.findViewById(R.id.RecycleViewMyActivity);
        assertTrue(app.runUntil(() -> app.top() == main && tickets.getChildCount() == 1, Duration.ofSeconds(20)));
        // The my-tickets page queries registrations with the e-mail of the user who just logged
        // in.
        assertEquals("bob@acme.example", backend.received("/qpass/ActivityGetRegisterSignUp_V1_6_1").get(0).json()
                .getString("RegisterEmail"));
        // The login screen returned RESULT_OK to the page that opened it, which is how the page
        // learns of the login.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserPreferences prefs = new UserPreferences(login);
        assertEquals("bob@acme.example", prefs.getCurrentUser());
        assertEquals("00001318", prefs.getCompanyId());
        assertEquals("Acme Corporation", prefs.getLoginInfo().getCompanyName());
        assertTrue(prefs.getUserTokenExpireDate() > System.currentTimeMillis());
        // The token issued after the code says "N" for otp-setup, unlike the "Y" in the token that
        // led to the code screen.
        assertEquals("N", claims(prefs.getUserToken()).getString("urn:camp:oauth:otp-setup"));
    }

    @Test
    public void firstSetupShowsTheKeyWhoseCodeLogsIn() throws Exception {
        loginScreen();
        LoginNewActivity login = signIn("grace", "grace-pass1");
        assertTrue(app.runUntil(() -> atTop(MFAOTPActivity.class)
                && ((TextView) app.top().findViewById(R.id.secret_key_content)).getText().length() == 16, Duration.ofSeconds(20)));
        String key = ((TextView) app.top().findViewById(R.id.secret_key_content)).getText().toString();
        // claims otp-setup "P", mfarec "N": first setup, which may be skipped where the build allows it
        assertFalse(app.top().getIntent().getBooleanExtra("SetMFAOTP", true));
        assertTrue(app.top().getIntent().getBooleanExtra("SkipMFAOTP", false));
        // the skip button stays hidden: R.bool.enable_skip_login_mfa is false
        assertEquals(View.GONE, app.top().findViewById(R.id.skip).getVisibility());

        type(R.id.code, oneTimeCode(key));
        click(R.id.submit);
        assertTrue(app.runUntil(login::isFinishing, Duration.ofSeconds(20)));
        assertEquals("grace@acme.example", new UserPreferences(login).getCurrentUser());
        JSONObject grace = backend.find("users", "LoginId", "grace");
        // The server stored exactly the key the screen showed and marked setup done with "Y".
        assertEquals(key, grace.getString("OtpSecret"));
        assertEquals("Y", grace.getString("OtpSetup"));
    }

    @Test
    public void resetOfTheSecondFactorNeedsTheSmsCode() throws Exception {
        loginScreen();
        signIn("bob", "bob-pass1");
        assertTrue(app.runUntil(() -> atTop(MFAOTPActivity.class), Duration.ofSeconds(20)));
        click(R.id.reset);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> atTop(ResetUserMFAActivity.class)
                && ((TextView) app.top().findViewById(R.id.description)).getText().toString().endsWith("922333444"), Duration.ofSeconds(20)));
        JSONObject sms = backend.list("outbox").getJSONObject(0);

        type(R.id.code, sms.getString("Code"));
        click(R.id.submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mfaotp_reset_success), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(app.runUntil(() -> atTop(LoginNewActivity.class), Duration.ofSeconds(5)));
        JSONObject bob = backend.find("users", "LoginId", "bob");
        // The reset clears the stored secret and sets setup back to "P", the first-setup state
        // seen in the previous test.
        assertFalse(bob.has("OtpSecret"));
        assertEquals("P", bob.getString("OtpSetup"));
    }

    @Test
    public void expiredLoginTokenAtTheCodeScreenAsksToLogInAgain() throws Exception {
        // Builds a token whose exp is a minute in the past. It has a fixed header, a payload in
        // URL-safe base64 without wrapping or padding, and an empty signature after the final dot,
        // which is the three-part shape claims splits.
        long exp = System.currentTimeMillis() / 1000 - 60;
        String claims = "{\"camp:name\":\"bob\",\"nameid\":\"bob@acme.example\",\"exp\":" + exp + "}";
        String token = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        // Started directly with the extras the login screen would pass. SetMFAOTP is true, as for
        // a user whose key is already set up.
        MFAOTPActivity otp = app.start(new Intent(RuntimeEnvironment.getApplication(), MFAOTPActivity.class)
                .putExtra("Account", "bob").putExtra("UserId", "bob@acme.example").putExtra("ClientId", "stub-client-id")
                .putExtra("ClientSecret", "stub-client-secret").putExtra("Token", token).putExtra("SetMFAOTP", true));
        type(R.id.code, oneTimeCode(backend.find("users", "LoginId", "bob").getString("OtpSecret")));
        click(R.id.submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mfaotp_token_expired), dialogMessage());
        // Besides the dialog, the screen sets result code 3 for whichever screen started it.
        assertEquals(3, shadowOf(otp).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        loginScreen();
        click(R.id.forget_pwd);
        app.step(Duration.ofMillis(10));
        type(R.id.account, "alice");
        click(R.id.submit);
        assertTrue(app.runUntil(() -> atTop(VerifySMSCodeActivity.class), Duration.ofSeconds(20)));
        JSONObject sms = backend.list("outbox").getJSONObject(0);
        // The backend is fresh, so the first outbox entry is this request's SMS, sent to the
        // user's phone.
        assertEquals("912345678", sms.getString("To"));

        type(R.id.code, "12345");
        click(R.id.submit);
        // A wrong code gives the server's message and leaves the code screen open for a retry.
        assertEquals("The verification code is not correct.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.code, sms.getString("Code"));
        click(R.id.submit);
        assertTrue(app.runUntil(() -> atTop(ChangePasswordActivity.class)
                && ((TextView) app.top().findViewById(R.id.description)).length() > 0, Duration.ofSeconds(20)));
        assertEquals("At least 8 characters, with letters and digits.",
                ((TextView) app.top().findViewById(R.id.description)).getText().toString());
        type(R.id.changpassword_new, "alice-new2");
        type(R.id.changpassword_confirm, "alice-new2");
        click(R.id.changpassword_submit);
        // dialogMessage only waits for the success dialog to show. This dialog is an AndroidX
        // AlertDialog, unlike the platform one used in the reset test.
        dialogMessage();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> atTop(LoginNewActivity.class), Duration.ofSeconds(5)));

        // the old password is refused with the server's message, and the screen stays
        LoginNewActivity refused = signIn("alice", "alice-pass1");
        // After the change, the old password gets the server's refusal message and the login
        // screen does not finish.
        assertTrue(dialogMessage().startsWith("The user name or password is incorrect."));
        assertFalse(refused.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        LoginNewActivity login = signIn("alice", "alice-new2");
        assertTrue(app.runUntil(login::isFinishing, Duration.ofSeconds(20)));
        assertEquals("alice@acme.example", new UserPreferences(login).getCurrentUser());
    }

    @Test
    public void forgottenLoginIdIsEmailed() throws Exception {
        loginScreen();
        click(R.id.forget_id);
        app.step(Duration.ofMillis(10));
        type(R.id.account, "nobody@acme.example");
        click(R.id.submit);
        assertEquals("No account was found.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.account, "carol@acme.example");
        click(R.id.submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.forget_pwd_success), dialogMessage());
        JSONObject mail = backend.list("outbox").getJSONObject(0);
        assertEquals("carol@acme.example", mail.getString("To"));
        assertEquals("Your login ID is carol.", mail.getString("Text"));
    }

    @Test
    public void homeLoginActivatesLogsInWelcomesThenOpensTheTicketForm() throws Exception {
        // the extras the sign-up path (HomeTicketsActivity) hands on when nobody is logged in
        ArrayList<Article> info = new ArrayList<>();
        // A placeholder ticket record with empty texts and zero counts, needed only so the
        // parcelable list extra is present.
        info.add(new Article("", "", "", "", "", "", "", 0, 0, 0, new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()));
        app.start(new Intent(RuntimeEnvironment.getApplication(), HomeLoginActivity.class).putExtra("ActivityID", "ACT0001")
                .putExtra("ActivityName", "Spring Fair").putParcelableArrayListExtra("ActivityTicketInfo", info)
                .putExtra("TicketUserSelected", "0"));
        click(R.id.activate);
        app.step(Duration.ofMillis(10));
        click(R.id.back);
        app.step(Duration.ofMillis(10));
        // Going through activate and then back must still leave the activation screen on top.
        assertTrue(atTop(ActivateActivity.class));

        // An unknown company ID gives a failure toast and keeps the activation screen. A known ID
        // opens the login screen with the company's logo and name filled in.
        type(R.id.account, "00009999");
        click(R.id.activate);
        assertTrue(app.runUntil(() -> "Activation failed".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        type(R.id.account, "00001318");
        click(R.id.activate);
        assertTrue(app.runUntil(() -> atTop(LoginNewActivity.class)
                && ((ImageView) app.top().findViewById(R.id.companyLogo)).getDrawable() != null, Duration.ofSeconds(20)));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.companyInfo).getVisibility());
        assertEquals("Acme Corporation", ((TextView) app.top().findViewById(R.id.companyName)).getText().toString());

        signIn("alice", "alice-pass1");
        // After sign-in, the welcome screen shows the company name and then moves on by itself to
        // the ticket form, carrying the ActivityID given at the start.
        assertTrue(app.runUntil(() -> atTop(WelcomeNew2Activity.class), Duration.ofSeconds(20)));
        assertEquals("Acme Corporation", ((TextView) app.top().findViewById(R.id.companyName)).getText().toString());
        assertTrue(app.runUntil(() -> atTop(HomeTicketsFormActivity.class), Duration.ofSeconds(5)));
        assertEquals("ACT0001", app.top().getIntent().getStringExtra("ActivityID"));
        assertEquals("alice@acme.example", new UserPreferences(app.top()).getCurrentUser());
    }

    @Test
    public void checkCodeSignsTheCompanyAndTheTime() throws Exception {
        String code = CompanyInfoRequest.buildCheckCode("00001318");
        // The code is 136 characters long. The time is split around 128 hex digits of a SHA-512
        // hash (64 bytes): its first 4 digits come first and its last 4 come at the end. For
        // example, time 12345678 gives "1234" + hash + "5678".
        String time = code.substring(0, 4) + code.substring(132);
        assertEquals(136, code.length());
        // The time is epoch seconds mod 100,000,000. The 2-second tolerance allows for the clock
        // moving between building and checking the code.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 % 100000000L - Long.parseLong(time)) <= 2);
        // The hash covers the company ID followed directly by the 8-digit time, in UTF-8.
        byte[] hash = MessageDigest.getInstance("SHA-512").digest(("00001318" + time).getBytes(StandardCharsets.UTF_8));
        assertEquals(HexFormat.of().formatHex(hash), code.substring(4, 132));
    }
}
