/*
 * Walks the public sign-up flow that starts from the event list: the event detail, the attachment
 * download, ticket choice, the form and the result, checking both the screens and the Backend's
 * records. openFirstEvent builds a fresh AppRunner, optionally logs in, and taps the first row.
 * openTickets, choose, fill and submit then move through the screens in the order the app
 * requires, each waiting on the top activity with runUntil. Tests edit event, ticket or
 * registration records in the Backend before a step to set up a case, and read them afterwards to
 * check what was sent. texts gathers visible text, so assertions match what a user sees and not
 * view ids.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taltario.activitycloud.home.HomeActivityMoreActivity;
import com.taltario.activitycloud.home.HomeDetailActivity;
import com.taltario.activitycloud.home.HomeLoginActivity;
import com.taltario.activitycloud.home.HomeTicketsActivity;
import com.taltario.activitycloud.home.HomeTicketsFormActivity;
import com.taltario.activitycloud.home.HomeTicketsResultActivity;

import app.auth2.UserPreferences;
import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The public sign-up: event detail, attachment, tickets, form and result, from the event list. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * A single timeout is used for every wait that depends on the server.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);
    /**
     * The sign-up path is counted to prove a refused form sends nothing.
     */
    private static final String SIGN_UP = "/qpass/ActivityRegisterSignUpWithoutCode_V1_5_1";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A fresh Backend per test means each test's edits to events and registrations do not
        // carry over.
        backend = Backend.start();
        // the user that an earlier test logged in stays cached in a static field: forget it
        new UserPreferences(RuntimeEnvironment.getApplication()).setCurrentUser("");
    }

    /** Starts the app (logged in as the user, if one is given) and opens the first event of the list. */
    private static AppRunner openFirstEvent(String user, String password) {
        // Each call builds its own runner, so every test starts with its own activity stack.
        AppRunner app = new AppRunner();
        if (user != null) {
            Session.login(app, user, password);
        }
        MainActivity main = app.start(AppRunner.launcherIntent());
        app.step(Duration.ofMillis(10));
        app.step(Duration.ofMillis(1200));
        RecyclerView list = main.findViewById(R.id.RecycleViewIndex);
        // The wait needs both conditions: main must be on top, past the splash and any login, and
        // the list must already have rows from the server.
        assertTrue(app.runUntil(() -> app.top() == main && list.getChildCount() > 0, WAIT));
        // getChildAt(0) is the first laid-out row, which is the first event because the list has
        // just loaded at its top.
        list.getChildAt(0).performClick();
        app.step(Duration.ofMillis(10));
        return app;
    }

    /** Taps the sign button of the event's detail and waits for the tickets. */
    private static HomeTicketsActivity openTickets(AppRunner app) {
        app.top().findViewById(R.id.buttonSign).performClick();
        // The tickets screen can appear before its data arrives; a view tagged spinner_0 exists
        // only once the tickets have been drawn.
        assertTrue(app.runUntil(() -> app.top() instanceof HomeTicketsActivity
                && app.top().findViewById(R.id.scrollViewTicket).findViewWithTag("spinner_0") != null, WAIT));
        return app.top();
    }

    /** Chooses a quantity of each ticket and taps the sign button. */
    private static void choose(AppRunner app, HomeTicketsActivity tickets, int... quantities) {
        // quantities[i] is the spinner position for ticket i; position 0 for every ticket is
        // refused with a toast, as the refusal test shows.
        for (int i = 0; i < quantities.length; i++) {
            ((Spinner) tickets.findViewById(R.id.scrollViewTicket).findViewWithTag("spinner_" + i)).setSelection(quantities[i]);
        }
        tickets.findViewById(R.id.buttonSign).performClick();
        app.step(Duration.ofMillis(10));
    }

    private static void fill(View form, String... tagsAndValues) {
        // Arguments come in tag and value pairs; an odd count makes the last tagsAndValues[i + 1]
        // throw.
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            ((EditText) form.findViewWithTag(tagsAndValues[i])).setText(tagsAndValues[i + 1]);
        }
    }

    private static HomeTicketsResultActivity submit(AppRunner app) {
        app.top().findViewById(R.id.buttonSign).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof HomeTicketsResultActivity, WAIT));
        return app.top();
    }

    private static void clickButton(android.app.Activity activity, int text) {
        // Buttons are found by their visible text rather than an id, and the first touchable match
        // is clicked; if none matches, the AssertionError carries the text sought.
        for (View button : activity.getWindow().getDecorView().getTouchables()) {
            if (button instanceof TextView && ((TextView) button).getText().toString().equals(activity.getString(text))) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError(activity.getString(text));
    }

    private JSONObject ticket(String activityId, String ticketId) throws Exception {
        // Searches the event's TicketList by TicketID and throws if the ticket is absent, so a
        // typo in a test fails loudly.
        for (JSONObject ticket : Backend.each(backend.find("events", "ActivityID", activityId).getJSONArray("TicketList"))) {
            if (ticket.getString("TicketID").equals(ticketId)) {
                return ticket;
            }
        }
        throw new AssertionError(ticketId);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects depth first. getVisibility reads only the view's own flag, and a hidden group's
        // children are never entered, so anything under a hidden parent is left out.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void eventDetailShowsTheEventAndMoreShowsTheFullDescription() throws Exception {
        AppRunner app = openFirstEvent(null, null);
        HomeDetailActivity detail = app.top();
        List<String> shown = texts(detail.findViewById(android.R.id.content));
        // containsAll ignores order and extra texts; on failure the message prints everything that
        // was shown.
        assertTrue(shown.toString(), shown.containsAll(List.of("Spring Developer Day", "2030-04-18 ~ 2030-04-18",
                "View 2 tickets", "Acme Events", "Grace Lin", "02-2700-1234", "events@acme.example", "agenda.pdf")));
        assertTrue(((TextView) detail.findViewById(R.id.txtActivityDescription)).getText().toString()
                .startsWith("Spring Developer Day: talks, workshops and a closing party."));
        // the playbill that the list saved
        File playbill = new File(detail.getFilesDir(), "playbill-ACT0001.png");
        // The image must be the bitmap decoded from that saved file, checked by the path it was
        // created from.
        assertTrue(playbill.isFile());
        Drawable image = ((ImageView) detail.findViewById(R.id.imageViewIndexDetail)).getDrawable();
        assertEquals(playbill.getPath(), shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromPath());

        detail.findViewById(R.id.txtActivityDescriptionMore).performClick();
        app.step(Duration.ofMillis(10));
        HomeActivityMoreActivity more = app.top();
        WebView page = more.findViewById(R.id.webViewDescription);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data
                .contains(backend.find("events", "ActivityID", "ACT0001").getString("ActivityDescription")));
    }

    @Test
    public void attachmentIsSavedAndOpenedThroughTheFileProvider() throws Exception {
        AppRunner app = openFirstEvent(null, null);
        HomeDetailActivity detail = app.top();
        ViewGroup files = detail.findViewById(R.id.linearLayoutFile);
        files.getChildAt(0).performClick();
        // the viewer is another app's: the looper is run here, as the runner would drop its intent
        long end = System.currentTimeMillis() + WAIT.toMillis();
        // The deadline is in real time: each pass moves the looper clock 100 ms, and the short
        // sleep gives the download's background work time to finish.
        while (shadowOf(detail).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        // The served file, the downloaded copy and the bytes behind the content URI must all be
        // identical.
        byte[] served = Files.readAllBytes(new File("stubs/backend/files/dfs/ACT0001/agenda.pdf").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(detail.getExternalFilesDir(null), "QPassDownload/agenda.pdf").toPath()));
        try (InputStream in = detail.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(served, in.readAllBytes());
        }
    }

    @Test
    public void ticketsShowTheirQuantitiesAndTheUsersSignedStatus() throws Exception {
        // alice holds one "Afternoon workshops" ticket already: with one allowed, it is signed
        ticket("ACT0001", "TCT0002").put("LimitPerUser", "1");
        AppRunner app = openFirstEvent("alice", "alice-pass1");
        HomeTicketsActivity tickets = openTickets(app);
        View list = tickets.findViewById(R.id.scrollViewTicket);
        Spinner morning = list.findViewWithTag("spinner_0");
        assertEquals(View.VISIBLE, morning.getVisibility());
        assertEquals(2, morning.getCount());
        // A ticket already signed up to its limit hides its quantity spinner.
        assertEquals(View.GONE, list.findViewWithTag("spinner_1").getVisibility());
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Morning sessions", "Afternoon workshops",
                tickets.getString(R.string.signed), "Remaining 60 tickets")));
    }

    @Test
    public void ticketCountShowsTheTicketsWithoutSigning() {
        AppRunner app = openFirstEvent(null, null);
        // Tapping the ticket count opens the tickets as a read-only list.
        app.top().findViewById(R.id.txtActivityTicketNum).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof HomeTicketsActivity
                && texts(app.top().findViewById(R.id.scrollViewTicket)).contains("Afternoon workshops"), WAIT));
        HomeTicketsActivity tickets = app.top();
        assertEquals(View.GONE, tickets.findViewById(R.id.buttonSign).getVisibility());
        assertEquals(View.GONE, tickets.findViewById(R.id.buttonSignFull).getVisibility());
        // no quantities to choose
        assertNull(tickets.findViewById(R.id.scrollViewTicket).findViewWithTag("spinner_0"));
    }

    @Test
    public void ticketChoiceWithoutQuantityOrBeyondTheKindsLimitIsRefused() throws Exception {
        // With a limit of one ticket kind per sign-up, choosing one of each of two kinds is
        // refused.
        backend.find("events", "ActivityID", "ACT0001").put("LimitTicketAll", 1);
        AppRunner app = openFirstEvent("alice", "alice-pass1");
        HomeTicketsActivity tickets = openTickets(app);

        choose(app, tickets, 0, 0);
        assertEquals("請選擇數量", ShadowToast.getTextOfLatestToast());
        choose(app, tickets, 1, 1);
        assertEquals("本活動限制報名 1 場", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() == tickets);
    }

    @Test
    public void ticketInfoWithAnEmptyLimitLeavesTheTicketsPageEmpty() throws Exception {
        // An empty lower limit in the ticket info must not build any quantity spinner.
        backend.find("events", "ActivityID", "ACT0001").put("TicketLimitLower", "");
        AppRunner app = openFirstEvent(null, null);
        app.top().findViewById(R.id.buttonSign).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof HomeTicketsActivity
                && !backend.received("/qpass/ActivityTicketInfo_V1_5_1").isEmpty(), WAIT));
        // After the ticket info call has arrived, a further 500 ms lets its reply be handled
        // before the check.
        app.step(Duration.ofMillis(500));
        assertNull(app.top().findViewById(R.id.scrollViewTicket).findViewWithTag("spinner_0"));
    }

    @Test
    public void signButtonWithoutLoginGoesToLogin() {
        AppRunner app = openFirstEvent(null, null);
        HomeTicketsActivity tickets = openTickets(app);
        ((Spinner) tickets.findViewById(R.id.scrollViewTicket).findViewWithTag("spinner_0")).setSelection(1);
        tickets.findViewById(R.id.buttonSign).performClick();
        // Without a login, the sign button starts the login screen instead of the form.
        assertEquals(HomeLoginActivity.class.getName(), shadowOf(tickets).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpOfTwoTicketsFromTheEventListRegistersBothAndShowsThem() throws Exception {
        // alice has no ticket for the first event yet
        JSONArray registrations = backend.list("registrations");
        // Removing from the end keeps the remaining indexes valid as entries are deleted.
        for (int i = registrations.length() - 1; i >= 0; i--) {
            if (registrations.getJSONObject(i).getString("RegisterEmail").equals("alice@acme.example")
                    && registrations.getJSONObject(i).getString("ActivityID").equals("ACT0001")) {
                registrations.remove(i);
            }
        }
        AppRunner app = openFirstEvent("alice", "alice-pass1");
        choose(app, openTickets(app), 1, 1);
        HomeTicketsFormActivity form = app.top();
        View fields = form.findViewById(R.id.linearLayoutForm);
        // the phone bound to alice for the afternoon ticket is filled in
        assertTrue(app.runUntil(() -> "0912-345-678".equals(((EditText) fields.findViewWithTag("field_1_0_1")).getText().toString()), WAIT));
        fill(fields, "group_0", "R&D", "field_0_0_0", "Alice Chen", "field_1_0_0", "Ming Chen");

        HomeTicketsResultActivity result = submit(app);
        List<String> shown = texts(result.findViewById(R.id.relativeLayoutResult));
        assertTrue(shown.toString(), shown.containsAll(List.of(result.getString(R.string.success_ticket),
                "Morning sessions Sign-up complete", "Afternoon workshops Sign-up complete")));
        List<String> made = new ArrayList<>();
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            // Only the two new registrations are kept, selected by the serial values 6 and 7.
            if (reg.getString("RegisterEmail").equals("alice@acme.example") && reg.getString("Serial").matches("[67]")) {
                made.add(reg.getString("TicketID") + " " + reg.getString("RegisterName") + " " + reg.getString("RegisterTel")
                        + " " + reg.getJSONArray("RegisterFieldList").getJSONObject(2).getString("FieldData"));
            }
        }
        // The first ticket's phone is empty, hence the double space; both registrations carry the
        // group value at index 2 of their field list.
        assertEquals(List.of("TCT0001 Alice Chen  R&D", "TCT0002 Ming Chen 0912-345-678 R&D"), made);
        // Each ticket's remaining count on the server drops after the booking.
        assertEquals("59", ticket("ACT0001", "TCT0001").getString("TicketRemainder"));
        assertEquals("11", ticket("ACT0001", "TCT0002").getString("TicketRemainder"));

        clickButton(result, R.string.button_get_ticket);
        app.step(Duration.ofMillis(10));
        MainActivity main = app.top();
        assertEquals(MainActivity.PAGE_MY_TICKETS, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // the page loads the new sign-up from the server, with no pull
        RecyclerView mine = main.findViewById(R.id.RecycleViewMyActivity);
        // Two rows: the new sign-up and one other event from the Backend's data, loaded without
        // any pull.
        assertTrue(app.runUntil(() -> mine.getChildCount() == 2, WAIT));
        assertTrue(texts(mine).toString(), texts(mine).containsAll(List.of("Spring Developer Day", "Family Sports Day")));
    }

    @Test
    public void emptyRequiredFieldIsRefusedAndNothingIsSent() {
        AppRunner app = openFirstEvent("alice", "alice-pass1");
        choose(app, openTickets(app), 1, 0);
        HomeTicketsFormActivity form = app.top();
        form.findViewById(R.id.buttonSign).performClick();
        app.step(Duration.ofMillis(500));
        assertEquals("Please fill in Name", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() == form);
        assertTrue(backend.received(SIGN_UP).isEmpty());
    }

    @Test
    public void signUpPastTheRemainingCountShowsTheServersMessage() throws Exception {
        AppRunner app = openFirstEvent("alice", "alice-pass1");
        choose(app, openTickets(app), 0, 1);
        // the last afternoon tickets go while alice fills the form
        ticket("ACT0001", "TCT0002").put("TicketRemainder", "0");
        // The count is taken before submitting, to prove the refused sign-up adds no registration.
        int registrations = backend.list("registrations").length();
        fill(app.top().findViewById(R.id.linearLayoutForm), "field_1_0_0", "Alice Chen");

        HomeTicketsResultActivity result = submit(app);
        List<String> shown = texts(result.findViewById(R.id.relativeLayoutResult));
        assertTrue(shown.toString(), shown.containsAll(List.of(result.getString(R.string.fail_ticket), "Afternoon workshops No tickets left")));
        assertEquals(registrations, backend.list("registrations").length());

        clickButton(result, R.string.goto_index);
        app.step(Duration.ofMillis(10));
        MainActivity main = app.top();
        // Going to the index returns to the main activity's events page.
        assertEquals(MainActivity.PAGE_EVENTS, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
