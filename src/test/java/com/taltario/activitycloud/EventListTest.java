/*
 * Drives the app's first page in Robolectric against a Backend started fresh before each test.
 * Each test waits for the page's rows to appear, edits the backend's lists ("events", "tokens") or
 * stops the backend, then replays a pull-to-refresh and checks what the list, a dialog or a toast
 * shows. rows reads the list back as "name time" strings. pull fires the same refresh a swipe
 * would. The last test calls a request class directly and checks both its parsed reply and the
 * header the backend recorded.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.auth.GetItemsRequest;
import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The public event list (MainActivity's first page) and the request bases under it. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {
    /**
     * Replaced before every test, so each test starts from the backend's initial data and its
     * empty record of received requests.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void mainPageListsTheOpenEvents() {
        AppRunner app = AppRunner.launch();
        RecyclerView list = app.top().findViewById(R.id.RecycleViewIndex);
        // Counts attached row views, so the wait ends once all three rows are bound. The backend's
        // data also holds an event the page must not list, which is checked below.
        assertTrue(app.runUntil(() -> list.getChildCount() == 3, Duration.ofSeconds(20)));
        List<String> rows = rows(list);
        assertEquals("Spring Developer Day 2030-04-18 ~ 2030-04-18", rows.get(0));
        assertEquals("Charity Concert 2030-06-20 ~ 2030-06-20", rows.get(2));
        assertFalse(String.join(",", rows).contains("Autumn Trip"));
    }

    @Test
    public void eventAddedOnTheServerShowsAfterAPull() throws Exception {
        AppRunner app = AppRunner.launch();
        RecyclerView list = app.top().findViewById(R.id.RecycleViewIndex);
        assertTrue(app.runUntil(() -> list.getChildCount() == 3 && app.top() instanceof MainActivity, Duration.ofSeconds(20)));
        // Copies the second event through its JSON text, so the new record has every field of a
        // real one. Only its ID and name change. Putting the original object again would alias it
        // rather than add a separate record.
        JSONObject added = new JSONObject(backend.list("events").getJSONObject(1).toString())
                .put("ActivityID", "ACT0004").put("ActivityName", "Winter Market");
        backend.list("events").put(added);

        // The page only fetches again on a refresh. The added record is then expected as the
        // fourth and last row.
        pull(app.top().findViewById(R.id.swipe_view));
        assertTrue(app.runUntil(() -> list.getChildCount() == 4, Duration.ofSeconds(20)));
        assertTrue(rows(list).get(3).startsWith("Winter Market"));
    }

    @Test
    public void expiredSessionShowsTheExpiredDialog() throws Exception {
        AppRunner app = AppRunner.launch();
        app.step(Duration.ofMillis(10));
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, Duration.ofSeconds(5)));
        Session.login(app, "alice", "alice-pass1");
        // Backdates every issued token's exp claim to a minute ago, in epoch seconds. The refresh
        // below then uses a session whose token has already expired.
        for (JSONObject token : Backend.each(backend.list("tokens"))) {
            token.put("exp", System.currentTimeMillis() / 1000 - 60);
        }

        pull(app.top().findViewById(R.id.swipe_view));
        assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Duration.ofSeconds(20)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_title_expired),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void noServerShowsConnectFailed() {
        // Stopping before launch means the first page's load cannot connect. The app must then
        // report that with a toast instead of showing a list.
        backend.stop();
        AppRunner app = AppRunner.launch();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_message_connect_failed);
        assertTrue(app.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30)));
    }

    @Test
    public void campRequestBaseHandsItsParsedReplyToTheCaller() {
        AtomicReference<ArrayList<GetItemsRequest.Item>> items = new AtomicReference<>();
        GetItemsRequest request = new GetItemsRequest(RuntimeEnvironment.getApplication(), GetItemsRequest.ItemType.MobileCountryCode);
        // The listener stores the parsed list, so a non-null reference means the reply has
        // arrived. A bare AppRunner just advances the app until then, with no activity involved.
        request.setListener(items::set);
        request.submitRequest();
        assertTrue(new AppRunner().runUntil(() -> items.get() != null, Duration.ofSeconds(20)));
        assertEquals("886", items.get().get(0).value);
        assertEquals(3, items.get().size());
        // The backend keeps every request it receives, grouped by path. The first request to the
        // items endpoint must carry the API key header.
        assertEquals("stub-camp-api-key", backend.received("/campapi/api/CampApp/GetItems").get(0).header("x-api-key"));
    }

    /**
     * Joins each attached row's name and time with one space, in child order. The expected strings
     * above rely on that order.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txtActivityName)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.txtActivityTime)).getText());
        }
        return rows;
    }

    /** What a user's pull-down does: the layout calls its refresh listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no getter for its refresh listener, so the private field is read
        // by reflection. If the library renames the field, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first, as a real swipe does, so the page's listener runs with
        // the refresh already in progress.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
