/*
 * Drives the notices page, push notifications and device-token registration end to end under
 * Robolectric. Each test gets a new Backend and AppRunner, optionally logs in through Session,
 * launches the app, and moves the main looper forward in fixed steps. The helpers find views by
 * id, synthesise touch gestures, and read back what the Backend received or stored, so each test
 * checks both the screen and the server's records. Push and token events reach
 * MyFirebaseMessagingService by building it directly with the messaging intents. Waits use
 * runUntil with a timeout, and most tests assert its boolean result.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.syriza.cmp.login.LoginNewActivity;
import com.taltario.activitycloud.firebase.MyFirebaseMessagingService;
import com.taltario.activitycloud.message.MessageDetailActivity;
import com.taltario.activitycloud.message.MessageDetailHtmlActivity;

import app.auth2.UserPreferences;
import app.notice.ui.MessageFragment;
import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * backend.received(path) returns the calls made to a path in arrival order, so tests count
     * list calls to tell which page load has come back.
     */
    private static final String LIST = "/serviceapi/api/campapp/GetMessageList";
    private static final String REGISTER = "/serviceapi/api/campapp/RegisterService";

    private Backend backend;
    private AppRunner app;

    /**
     * A new Backend and AppRunner per test means every count of received calls starts at zero in
     * each test.
     */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = new AppRunner();
    }

    /** Logs the user in (none for null), then starts the app and lets the splash finish. */
    private MainActivity start(String account) {
        if (account != null) {
            Session.login(app, account, account + "-pass1");
        }
        app.start(AppRunner.launcherIntent());
        // The short step lets the launcher activity start; the longer one moves the clock past the
        // splash so that top() returns the main activity.
        app.step(Duration.ofMillis(10));
        app.step(Duration.ofMillis(1200));
        return app.top();
    }

    /** Shows the notices page and waits until its first load has come back. */
    private View notices(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(MainActivity.PAGE_NOTICES);
        // One step lets the pager attach the notices fragment before its view is looked up.
        app.step(Duration.ofMillis(10));
        View page = null;
        // The loop keeps the last MessageFragment found; if there is none, page stays null and the
        // findViewById below throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                page = fragment.getView();
            }
        }
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_view);
        // A received call alone does not mean its reply has been applied, so the wait also needs
        // the refresh spinner to have stopped. The result of runUntil is not asserted here, so a
        // timeout shows up as a failure in the caller's own assertions.
        app.runUntil(() -> !backend.received(LIST).isEmpty() && !swipe.isRefreshing(), Duration.ofSeconds(10));
        return page;
    }

    private View row(RecyclerView list, int position) {
        // A view holder exists only for a row that has been laid out, so the list scrolls and
        // steps first; for a position still off screen, findViewHolderForAdapterPosition returns
        // null and itemView throws.
        list.scrollToPosition(position);
        app.step(Duration.ofMillis(10));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView title(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.notice_title);
    }

    /** Unread notices have bold titles. */
    private static boolean bold(TextView title) {
        // A null typeface counts as not bold; the bit test also accepts BOLD_ITALIC.
        return title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** A finger moving over the view from one height to another. */
    private void drag(View view, int fromY, int toY) {
        // All events share one down time t, and the 20 moves are 20 ms apart. For a drag from 20
        // to 800, y advances by 780 / 20 = 39 per move, and the up comes at t + 420, 20 ms after
        // the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * A pull from the list's top: the widget shows its spinner and refreshes once the spinner's
     * animation ends; Robolectric draws no frames, so the animation's end is called here.
     */
    private void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The drag starts near the top edge and pulls down far enough to trigger the refresh
        // gesture.
        drag(swipe, 20, 800);
        // onAnimationEnd is protected on View, so it is reached by reflection and called on every
        // child except the list, which leaves the refresh indicator.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof RecyclerView)) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** Scrolls the list to its end, which loads the next page: waits for the stand-in's reply to that many list calls. */
    private void scrollToEnd(RecyclerView list, int calls) {
        // The upward drag to a negative height carries the list content past its end.
        drag(list, 400, -3000);
        app.step(Duration.ofMillis(10));
        // The cast assumes the list sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // calls is the total number of list calls, including the first load: 2 means the first
        // page plus one more.
        assertTrue(app.runUntil(() -> backend.received(LIST).size() == calls && !swipe.isRefreshing(), Duration.ofSeconds(10)));
    }

    private void push(String alert, String accountId) {
        // The messaging-event action makes the service's own intent handling treat the extras as
        // the data of a received push.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                        .putExtra("alert", alert).putExtra("accountID", accountId)).create().startCommand(0, 1);
    }

    private void newToken(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)).create().startCommand(0, 1);
    }

    private String readStatus(int msgId) {
        try {
            // Any failure, including a missing record, becomes an unchecked exception so the
            // helper can run inside runUntil lambdas.
            return backend.find("notices", "MsgId", String.valueOf(msgId)).getString("ReadStatus");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String registeredToken(String userId) {
        try {
            JSONObject entry = backend.find("pushTokens", "UserId", userId);
            // Null means no token has been stored for that user.
            return entry == null ? null : entry.getString("DeviceToken");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the registration of the token at start has come back. */
    private void registeredAtStart(MainActivity main) {
        // Registration at start has come back once the stored device token is non-empty. Tests
        // that send a new token wait for this first, so the start-up call is already counted.
        assertTrue(app.runUntil(() -> !new UserPreferences(main).getDeviceToken().isEmpty(), Duration.ofSeconds(10)));
    }

    @Test
    public void noticesPageShowsTheFirstTenThenTheRestAtTheEnd() throws Exception {
        RecyclerView list = notices(start("alice")).findViewById(R.id.RecycleViewMessage);
        // The first page holds 10 notices, newest first: 113 at position 0 down to 104 at position
        // 9.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Notice 113", title(list, 0).getText().toString());
        assertEquals("Notice 104", title(list, 9).getText().toString());

        // The second page adds three notices, 103 to 101, for 13 in all.
        scrollToEnd(list, 2);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Notice 101", title(list, 12).getText().toString());
    }

    @Test
    public void pagesFollowTheLastIdUntilAnEmptyPage() throws Exception {
        RecyclerView list = notices(start("alice")).findViewById(R.id.RecycleViewMessage);
        scrollToEnd(list, 2);
        scrollToEnd(list, 3);
        List<Backend.Call> calls = backend.received(LIST);
        // The first call asks from 0, and each later call passes the id of the last notice shown:
        // 104, then 101.
        assertEquals(0, calls.get(0).json().getLong("LastMsgId"));
        assertEquals(104, calls.get(1).json().getLong("LastMsgId"));
        assertEquals(101, calls.get(2).json().getLong("LastMsgId"));
        assertFalse(calls.get(0).json().has("SolutionId"));
        // The third call returns an empty page, which shows a toast and leaves the item count at
        // 13.
        assertEquals("No more notices", ShadowToast.getTextOfLatestToast());
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void userWithoutNoticesSeesTheEmptyText() {
        View page = notices(start("carol"));
        TextView empty = page.findViewById(android.R.id.empty);
        assertTrue(empty.isShown());
        assertEquals("No notices", empty.getText().toString());
        assertFalse(page.findViewById(R.id.RecycleViewMessage).isShown());
    }

    @Test
    public void openedHtmlAndTextNoticesShowReadAfterAReload() throws Exception {
        MainActivity main = start("alice");
        View page = notices(main);
        RecyclerView list = page.findViewById(R.id.RecycleViewMessage);

        // Counting from 113 at the top, row 3 is notice 110, which opens in the HTML viewer; row
        // 2, notice 111, opens as text.
        row(list, 3).performClick();
        app.step(Duration.ofMillis(10));
        MessageDetailHtmlActivity html = app.top();
        assertEquals("Notice 110", ((TextView) html.findViewById(R.id.message_title)).getText().toString());
        assertTrue(shadowOf((WebView) html.findViewById(R.id.message_webview))
                .getLastLoadDataWithBaseURL().data.contains("<h3>Notice 110</h3>"));
        // Opening a notice marks it read on the server as "R".
        assertTrue(app.runUntil(() -> "R".equals(readStatus(110)), Duration.ofSeconds(10)));
        html.finish();
        app.step(Duration.ofMillis(10));

        row(list, 2).performClick();
        app.step(Duration.ofMillis(10));
        MessageDetailActivity text = app.top();
        assertEquals("Details of notice 111 for Alice.",
                ((TextView) text.findViewById(R.id.message_content)).getText().toString());
        assertTrue(app.runUntil(() -> "R".equals(readStatus(111)), Duration.ofSeconds(10)));
        text.finish();
        app.step(Duration.ofMillis(10));
        assertTrue(app.top() == main);

        // Bringing row 0 into view scrolls the list back to its top, so the pull starts from the
        // top and triggers a refresh.
        title(list, 0);
        pullToRefresh(page.findViewById(R.id.swipe_view));
        // Two list calls in all: the first load plus the refresh.
        assertTrue(app.runUntil(() -> backend.received(LIST).size() == 2
                && !((SwipeRefreshLayout) page.findViewById(R.id.swipe_view)).isRefreshing(), Duration.ofSeconds(10)));
        assertFalse(bold(title(list, 2)));
        assertFalse(bold(title(list, 3)));
        // Row 1, notice 112, was never opened and stays bold.
        assertTrue(bold(title(list, 1)));
    }

    @Test
    public void resetFlagOnALaterPageLogsTheUserOut() throws Exception {
        // The reset flag is set on the user's record before login, yet the first page still loads
        // in full; the test expects it to act on the next page.
        backend.find("users", "LoginId", "alice").put("NoticesReset", "Y");
        MainActivity main = start("alice");
        RecyclerView list = notices(main).findViewById(R.id.RecycleViewMessage);
        assertEquals(10, list.getAdapter().getItemCount());

        drag(list, 400, -3000);
        // The reset finishes the main activity, records a logout, and marks the device token for
        // registration again.
        assertTrue(app.runUntil(main::isFinishing, Duration.ofSeconds(10)));
        UserPreferences prefs = new UserPreferences(main);
        assertTrue(prefs.isLogout());
        assertTrue(prefs.isDeviceTokenNeedReg());
    }

    @Test
    public void pushForTheUserShowsANotificationThatOpensTheNotices() throws Exception {
        MainActivity main = start("alice");
        // This account id differs from the logged-in user's only in letter case, and a
        // notification is still shown.
        push("A new notice", "ALICE@acme.example");
        List<Notification> shown = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("A new notice", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Starting the tapped notification's intent brings back the existing MainActivity instead
        // of creating a new one.
        assertTrue(app.start(tap) == main);
        View page = notices(main);
        assertEquals(MainActivity.PAGE_NOTICES, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(page.isShown());
    }

    @Test
    public void pushForAnotherAccountIsDropped() throws Exception {
        MainActivity main = start("alice");
        push("A notice for Bob", "bob@acme.example");
        assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsRegisteredForTheUser() throws Exception {
        MainActivity main = start("alice");
        registeredAtStart(main);
        newToken("token-of-alice");
        assertTrue(app.runUntil(() -> "token-of-alice".equals(new UserPreferences(main).getDeviceToken()), Duration.ofSeconds(10)));
        assertEquals("token-of-alice", registeredToken("alice@acme.example"));
    }

    @Test
    public void tokenFromBeforeLoginIsRegisteredAfterLogin() throws Exception {
        MainActivity main = start(null);
        newToken("token-before-login");
        // Without a logged-in user, the new token is held back: no registration call is made.
        app.step(Duration.ofMillis(500));
        assertTrue(backend.received(REGISTER).isEmpty());

        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(MainActivity.PAGE_MY_TICKETS);
        app.step(Duration.ofMillis(100));
        pager.findViewById(R.id.btnLogin).performClick();
        app.step(Duration.ofMillis(100));
        LoginNewActivity login = app.top();
        ((EditText) login.findViewById(R.id.account)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("alice-pass1");
        login.findViewById(R.id.sign_in_button).performClick();
        // The held-back token is registered once login completes, with a longer wait because login
        // and registration both go through the server.
        assertTrue(app.runUntil(() -> "token-before-login".equals(registeredToken("alice@acme.example")), Duration.ofSeconds(20)));
    }

    @Test
    public void registrationIsTriedThreeTimesThenLeftForLater() throws Exception {
        MainActivity main = start("alice");
        registeredAtStart(main);
        // An invalid session token makes the server refuse the registration.
        new UserPreferences(main).setUserToken("not-a-session");
        newToken("token-refused");
        // Four calls: the one at start plus three tries of the new token.
        assertTrue(app.runUntil(() -> backend.received(REGISTER).size() == 4, Duration.ofSeconds(10)));
        // only the third attempt reports the failure, once its reply has come back
        assertTrue(app.runUntil(() -> new UserPreferences(main).isDeviceTokenNeedReg(), Duration.ofSeconds(10)));
        // After a further 500 ms the count is still 4, so no fourth try is made; the token stays
        // marked for later registration and is not stored.
        app.step(Duration.ofMillis(500));
        assertEquals(4, backend.received(REGISTER).size());
        assertTrue(new UserPreferences(main).isDeviceTokenNeedReg());
        assertFalse("token-refused".equals(registeredToken("alice@acme.example")));
    }
}
