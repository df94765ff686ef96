package com.taltario.activitycloud;

import android.content.Intent;
import android.widget.EditText;

import com.syriza.cmp.login.LoginNewActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Logs a user of the stand-in's data file in through the login screen, as the app's login prompt does. */
public final class Session {
    private Session() {
    }

    /**
     * Throws an AssertionError naming the account when the login screen has not finished within 20
     * s.
     */
    public static void login(AppRunner app, String account, String password) {
        LoginNewActivity login = app.start(new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class));
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        if (!app.runUntil(login::isFinishing, Duration.ofSeconds(20))) {
            throw new AssertionError("login of " + account + " did not finish");
        }
        // Lets the screen below the login come back before the caller goes on.
        app.step(Duration.ofMillis(10));
    }
}
