/*
 * Checks the launch sequence: MainActivity starts the splash screen for a result, the splash stays
 * on top for a while, then returns RESULT_OK and gives the screen back to MainActivity with its
 * action bar showing.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltario.activitycloud.loginutil.WelcomeNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsSplashThenMainActivity() {
        AppRunner app = AppRunner.launch();
        MainActivity main = app.top();
        Intent splash = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(WelcomeNewActivity.class.getName(), splash.getComponent().getClassName());

        // Timing: the splash is still on top 510 ms in (10 + 500) and has returned by 1110 ms
        // (another 600), so its delay must fall between those two marks.
        app.step(Duration.ofMillis(10));
        WelcomeNewActivity welcome = app.top();
        app.step(Duration.ofMillis(500));
        assertTrue(app.top() == welcome);

        app.step(Duration.ofMillis(600));
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertTrue(app.top() == main);
        assertTrue(main.getSupportActionBar().isShowing());
    }
}
