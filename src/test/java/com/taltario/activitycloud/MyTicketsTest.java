/*
 * Exercises the user's my-tickets page and the screens it leads to. Most tests go through
 * myTickets, which signs in via Session, launches the app and moves MainActivity's view pager to
 * the my-tickets page; one test signs in through the login screen instead. Backend records are
 * edited before the app loads them to stage draws, approvals, refund windows and extra sign-ups,
 * and the Backend's received calls are checked for request fields and counts. Helpers read what
 * lists and detail screens show by binding adapter rows, flattening visible text views into
 * bar-separated strings, decoding the QR bitmap with ZXing and polling for activities started in
 * the background. Two pieces of static state, the database helper and FileProvider's root cache,
 * are reset around each test.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syriza.cmp.login.LoginNewActivity;
import com.taltario.activitycloud.home.HomeActivityMoreActivity;
import com.taltario.activitycloud.home.HomeDetailActivity;
import com.taltario.activitycloud.home.HomeLoginActivity;
import com.taltario.activitycloud.management.RegisterDetailActivity;
import com.taltario.activitycloud.more.ImageViewerActivity;
import com.taltario.activitycloud.myactivity.ExpandActivity;
import com.taltario.activitycloud.myactivity.ExpandRegister;
import com.taltario.activitycloud.myactivity.MyActivityTicketDetailActivity;
import com.taltario.activitycloud.myactivity.MyActivityTicketDetailListActivity;

import app.activity.model.ActivityDetail;
import app.activity2.CloudDatabaseHelper;
import app.activity2.MyActivityStore;
import app.auth2.UserPreferences;
import app.download.SystemPrefs;
import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The my-tickets page (MainActivity's second page) and what it opens: tickets, refund, info zones, check-points. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {
    /**
     * Sign-up list endpoint; its request count and JSON body show whether and how the page asked
     * the server.
     */
    private static final String SIGN_UP_LIST = "/qpass/ActivityGetRegisterSignUp_V1_6_1";
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // the helper is one per process: a new test's app gets a new database
        CloudDatabaseHelper.closeInstance();
        // Also run before the test, so a cache left behind by another test class is cleared as
        // well.
        forgetFileRoots();
    }

    /** The file provider keeps the roots of the first test's files in a static: the next test has its own. */
    @After
    public void forgetFileRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void loginFromTheMyTicketsPageListsTheUsersEventsHidingEndedOnes() throws Exception {
        AppRunner app = AppRunner.launch();
        app.step(Duration.ofMillis(10));
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, Duration.ofSeconds(5)));
        ((ViewPager) app.top().findViewById(R.id.viewpager)).setCurrentItem(MainActivity.PAGE_MY_TICKETS);
        // The my-tickets page's login button leads to the login screen.
        app.top().findViewById(R.id.btnLogin).performClick();
        app.step(Duration.ofMillis(10));
        LoginNewActivity login = app.top();
        ((EditText) login.findViewById(R.id.account)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("alice-pass1");
        login.findViewById(R.id.sign_in_button).performClick();
        // Three conditions must hold within 30 s: back on MainActivity, the sign-up list
        // requested, and both rows bound.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && !backend.received(SIGN_UP_LIST).isEmpty()
                && ((RecyclerView) app.top().findViewById(R.id.RecycleViewMyActivity)).getChildCount() == 2, Duration.ofSeconds(30)));
        // Only the two upcoming events are listed; the ended one is hidden.
        assertEquals("[Spring Developer Day 2030-04-18 ~ 2030-04-18, Family Sports Day 2030-05-09 ~ 2030-05-09]",
                rows(app.top().findViewById(R.id.RecycleViewMyActivity)).toString());
        JSONObject sent = backend.received(SIGN_UP_LIST).get(0).json();
        assertEquals("alice@acme.example", sent.getString("RegisterEmail"));
        // The request asks the server to hide ended events with IsHideExpired Y.
        assertEquals("Y", sent.getString("IsHideExpired"));
        // The store query returns three records, one more than the two rows shown.
        assertEquals(3, new MyActivityStore(app.top()).queryByActivityId("").size());
        File playbill = new File(app.top().getFilesDir(), "playbill-ACT0002.png");
        // The playbill of ACT0002 is saved under the app's files directory in the background; the
        // wait allows 20 s.
        assertTrue(app.runUntil(playbill::exists, Duration.ofSeconds(20)));
        ImageView image = ((RecyclerView) app.top().findViewById(R.id.RecycleViewMyActivity)).getChildAt(1).findViewById(R.id.imgIndex);
        // Once saved, the second row's image holds a 160 px wide bitmap.
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void upcomingEventsComeFirstThenPastOnesWithTheirLabels() throws Exception {
        // With slot one set to "0" the request goes out with IsHideExpired N, so past events are
        // listed too.
        new SystemPrefs(RuntimeEnvironment.getApplication()).setSlotOne("0");
        // an earlier sign-up (Charity Concert), listed first by the server; ACT0001 lost its draw,
        // ACT0002 waits for approval
        JSONObject earlier = new JSONObject(backend.find("registrations", "SID", "S0003").toString())
                .put("SID", "S0011").put("ActivityID", "ACT0003").put("TicketID", "TCT0004").put("SubLevelList", new JSONArray());
        // The copy is built from its JSON text, so S0003 itself is untouched; a new array with the
        // copy first, then every existing registration, replaces the server's list.
        JSONArray registrations = new JSONArray().put(earlier);
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            registrations.put(reg);
        }
        backend.data().put("registrations", registrations);
        // Both ACT0001 registrations become unverified with draw status 0; S0003 is only made
        // unverified.
        for (String sid : new String[]{"S0001", "S0002"}) {
            backend.find("registrations", "SID", sid).put("Verify", "N").put("DrawLotsStatus", "0");
        }
        backend.find("registrations", "SID", "S0003").put("Verify", "N");

        AppRunner app = myTickets();
        // Rows are ordered by the app, upcoming ones first from the earliest start, then past
        // ones, regardless of the server listing the concert first; status labels show in
        // parentheses.
        assertEquals("[Spring Developer Day 2030-04-18 ~ 2030-04-18 (Not drawn),"
                + " Family Sports Day 2030-05-09 ~ 2030-05-09 (Awaiting approval),"
                + " Charity Concert 2030-06-20 ~ 2030-06-20,"
                + " Autumn Trip 2025 2025-10-04 ~ 2025-10-05 (Ended)]", rows(app.top().findViewById(R.id.RecycleViewMyActivity)).toString());
        assertEquals("N", backend.received(SIGN_UP_LIST).get(0).json().getString("IsHideExpired"));
    }

    @Test
    public void offlineThePageListsWhatTheDeviceHolds() throws Exception {
        // The first load, still online, makes the single sign-up call; everything after this must
        // come from the device.
        myTickets();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting a disconnected Wi-Fi network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // A new server-side sign-up that must not appear, since nothing should be fetched offline.
        backend.list("registrations").put(new JSONObject(backend.find("registrations", "SID", "S0003").toString())
                .put("SID", "S0011").put("ActivityID", "ACT0003").put("TicketID", "TCT0004"));

        AppRunner offline = AppRunner.launch();
        RecyclerView list = offline.top().findViewById(R.id.RecycleViewMyActivity);
        // The list sits two levels below the swipe layout.
        EventListTest.pull((SwipeRefreshLayout) list.getParent().getParent());
        offline.step(Duration.ofSeconds(1));
        // Two rows from the device's own data and still just one sign-up call: the pull made no
        // request.
        assertEquals(2, rows(list).size());
        assertEquals(1, backend.received(SIGN_UP_LIST).size());
    }

    @Test
    public void severalTicketsOfAnEventAreListedAndOneOpens() {
        AppRunner app = myTickets();
        ((RecyclerView) app.top().findViewById(R.id.RecycleViewMyActivity)).getChildAt(0).findViewById(R.id.btnShowTicket).performClick();
        app.step(Duration.ofMillis(10));
        MyActivityTicketDetailListActivity list = app.top();
        // The cards sit three levels below relativeLayoutTicketDetail.
        ViewGroup cards = (ViewGroup) ((ViewGroup) ((ViewGroup) list.findViewById(R.id.relativeLayoutTicketDetail)).getChildAt(0)).getChildAt(0);
        // One card per ticket the user holds for this event.
        assertEquals(2, cards.getChildCount());
        assertEquals("No. 2|Spring Developer Day 2030-04-18 13:30|Registrant: Alice Chen||", text(cards.getChildAt(1)));

        // Tapping a card opens that ticket's detail screen with its SID as an extra.
        cards.getChildAt(1).performClick();
        app.step(Duration.ofMillis(10));
        MyActivityTicketDetailActivity ticket = app.top();
        assertEquals("S0002", ticket.getIntent().getStringExtra("SID"));
    }

    @Test
    public void ticketShowsItsFieldsAndTheQrCodeOfItsSid() throws Exception {
        AppRunner app = myTickets();
        // Opened directly from a built intent instead of through the list.
        MyActivityTicketDetailActivity ticket = app.start(ticketIntent("S0001"));
        // Each field is a single visible TextView, so text() adds one trailing bar.
        assertEquals("No. 1|", text(ticket.findViewById(R.id.textViewSerial)));
        assertEquals("2030-04-18 09:00|", text(ticket.findViewById(R.id.textViewTicketDate)));
        assertEquals("Alice Chen|", text(ticket.findViewById(R.id.textViewRegisterName)));
        // The QR image decodes back to the ticket's SID.
        assertEquals("S0001", decode(((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.imageViewQrCode)).getDrawable()).getBitmap()));

        // Tapping the address starts a maps search built from it.
        ticket.findViewById(R.id.textViewAddress).performClick();
        assertEquals("http://www.google.com/maps/search/1 Harbour Road, Taipei", shadowOf(ticket).getNextStartedActivity().getDataString());
        ((CheckBox) ticket.findViewById(R.id.checkBoxLight)).setChecked(true);
        // Ticking the light box sets window brightness to 230/255, about 0.902.
        assertEquals(230 / 255f, ticket.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void ticketImageIsTheQrCodeOnlyForAnApprovedUnusedTicket() throws Exception {
        new SystemPrefs(RuntimeEnvironment.getApplication()).setSlotOne("0");
        backend.find("registrations", "SID", "S0002").put("Verify", "N");
        AppRunner app = myTickets();
        // The ended S0004 shows the invalid drawable instead of a QR code, and the unverified
        // S0002 shows to_be_comfirm.
        assertEquals(R.drawable.invalid, image(app.start(ticketIntent("S0004"))));
        assertEquals(R.drawable.to_be_comfirm, image(app.start(ticketIntent("S0002"))));
    }

    @Test
    public void refundInsideTheWindowMarksTheTicketRefundedOnBothSides() throws Exception {
        AppRunner app = myTickets();
        MyActivityTicketDetailActivity ticket = app.start(ticketIntent("S0001"));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.buttons_refund).getVisibility());
        // The refund is sent only after the confirmation dialog's positive button is pressed.
        ticket.findViewById(R.id.buttonTicketRefund).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The refund button is disabled once the refund is done; up to 20 s allowed.
        assertTrue(app.runUntil(() -> !ticket.findViewById(R.id.buttonTicketRefund).isEnabled(), Duration.ofSeconds(20)));
        assertEquals("The ticket is refunded.", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", backend.find("registrations", "SID", "S0001").getString("RefundStatus"));
        assertEquals("61", backend.find("events", "ActivityID", "ACT0001").getJSONArray("TicketList").getJSONObject(0).getString("TicketRemainder"));
        // The stored record for the same ticket and serial also reads Y.
        ActivityDetail stored = (ActivityDetail) new MyActivityStore(ticket).queryByTicket("TCT0001", "alice@acme.example", "1").get(0);
        assertEquals("Y", stored.getRefundStatus());
        // The QR view is redrawn with a 64 px wide bitmap.
        assertEquals(64, ((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.imageViewQrCode)).getDrawable()).getBitmap().getWidth());

        // Reopened, the ticket hides its refund buttons.
        MyActivityTicketDetailActivity again = app.start(ticketIntent("S0001"));
        assertEquals(View.GONE, again.findViewById(R.id.buttons_refund).getVisibility());
    }

    @Test
    public void refundButtonShowsOnlyInsideAnOpenRefundWindow() throws Exception {
        new SystemPrefs(RuntimeEnvironment.getApplication()).setSlotOne("0");
        backend.find("registrations", "SID", "S0002").put("DrawLotsStatus", "0");
        backend.find("events", "ActivityID", "ACT0002").getJSONArray("TicketList").getJSONObject(0).put("RefundStatus", "N");
        backend.find("registrations", "SID", "S0003").put("SubLevelList", new JSONArray());
        AppRunner app = myTickets();
        // Four tickets, one open window: S0001 stays refundable, S0002 lost its draw, S0003's
        // ticket has refunds turned off, and S0004's window has ended.
        assertEquals(View.VISIBLE, refundButtons(app, "S0001"));
        assertEquals("lost the draw", View.GONE, refundButtons(app, "S0002"));
        assertEquals("ticket not refundable", View.GONE, refundButtons(app, "S0003"));
        assertEquals("window ended", View.GONE, refundButtons(app, "S0004"));
    }

    @Test
    public void refundWithoutALoggedInUserGoesToTheLogin() throws Exception {
        AppRunner app = myTickets();
        // An empty current user counts as signed out.
        new UserPreferences(app.top()).setCurrentUser("");
        MyActivityTicketDetailActivity ticket = app.start(ticketIntent("S0001"));
        // The refund tap sends the user to the login screen carrying the SID, closes the ticket
        // screen and leaves the server record unrefunded.
        ticket.findViewById(R.id.buttonTicketRefund).performClick();
        Intent login = shadowOf(ticket).getNextStartedActivity();
        assertEquals(HomeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("S0001", login.getStringExtra("SID"));
        assertTrue(ticket.isFinishing());
        assertEquals("N", backend.find("registrations", "SID", "S0001").getString("RefundStatus"));
    }

    @Test
    public void eventWithInfoZonesShowsThemWithItsImagesFilesAndDescription() throws Exception {
        AppRunner app = myTickets();
        ((RecyclerView) app.top().findViewById(R.id.RecycleViewMyActivity)).getChildAt(0).findViewById(R.id.btnActivityDetail).performClick();
        app.step(Duration.ofMillis(10));
        // An event with info zones opens ExpandActivity, whereas one without opens
        // HomeDetailActivity, as registrationWithCheckPointsShowsTheirStates shows.
        ExpandActivity expand = app.top();
        RecyclerView zones = expand.findViewById(R.id.recyclerViewExpand);
        // The extra step lets the zone list lay out its rows.
        app.step(Duration.ofMillis(10));
        assertEquals("Event details|Venue|Agenda|", titles(zones));

        View venue = zones.getChildAt(1);
        // Tapping the Venue header expands it and loads its HTML into a WebView.
        venue.performClick();
        app.step(Duration.ofMillis(10));
        WebView web = zones.getChildAt(1).findViewById(R.id.sub_item_webview);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Take exit 2"));
        // The page's JavaScript bridge object is called by reflection, as a tap on an image in the
        // page would; imageClick should open the image viewer.
        Object bridge = shadowOf(web).getJavascriptInterface("injectedObject");
        bridge.getClass().getMethod("imageClick", String.class).invoke(bridge, "https://api.activitycloud.example/qpass/file/downloadplaybill?pic=venue-map.png");
        app.step(Duration.ofMillis(10));
        ImageViewerActivity viewer = app.top();
        ImageView picture = viewer.findViewById(R.id.imageViewPicture);
        // The picture is downloaded in the background; 20 s allowed.
        assertTrue(app.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(20)));
        assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

        viewer.finish();
        app.step(Duration.ofMillis(10));
        // Back on the zone list, the first header is expanded to reach the description link and
        // file list.
        zones.getChildAt(0).performClick();
        app.step(Duration.ofMillis(10));
        View summary = zones.getChildAt(0);
        summary.findViewById(R.id.txtActivityDescriptionMore).performClick();
        Intent more = shadowOf(expand).getNextStartedActivity();
        assertEquals(HomeActivityMoreActivity.class.getName(), more.getComponent().getClassName());
        // The more link passes the full description as an extra.
        assertTrue(more.getStringExtra("ActivityDescription").contains("closing party"));
        ((ViewGroup) summary.findViewById(R.id.linearLayoutFile)).getChildAt(0).performClick();
        // The file tap fetches the file first, so the VIEW intent is awaited with nextStarted.
        Intent file = nextStarted(expand);
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        // The intent opens the downloaded copy through the app's FileProvider under download/.
        assertEquals("content://com.taltario.activitycloud.fileprovider/download/agenda.pdf", file.getDataString());
        // The fetch named the file by its DFS path.
        assertEquals("dfs/ACT0001/agenda.pdf", backend.received("/qpass/ActivityGetDfsFile").get(0).json().getString("DfsPath"));
    }

    @Test
    public void registrationWithCheckPointsShowsTheirStates() {
        AppRunner app = myTickets();
        // Row 1 is Family Sports Day, which has checkpoints but no info zones.
        View row = ((RecyclerView) app.top().findViewById(R.id.RecycleViewMyActivity)).getChildAt(1);
        row.findViewById(R.id.btnActivityDetail).performClick();
        // Without info zones the detail button starts HomeDetailActivity.
        assertEquals("no info zones", HomeDetailActivity.class.getName(), shadowOf((Activity) app.top()).getNextStartedActivity().getComponent().getClassName());
        // The show-ticket button opens ExpandRegister for this registration.
        row.findViewById(R.id.btnShowTicket).performClick();
        app.step(Duration.ofMillis(10));
        ExpandRegister expand = app.top();
        RecyclerView items = expand.findViewById(R.id.recyclerViewExpand);
        app.step(Duration.ofMillis(10));
        // Expanding item 1 lists the checkpoints below it.
        items.getChildAt(1).performClick();
        app.step(Duration.ofMillis(10));
        // Check-points(1/2) means one of the two was passed, matching the Y and N in the next
        // test.
        assertEquals("Ticket information|Check-points(1/2)|Registration desk|Stadium gate|", titles(items));
    }

    @Test
    public void registrationDetailShowsItsFieldsAndCheckPointsAndDialsThePhone() throws Exception {
        AppRunner app = myTickets();
        // Opened directly for S0003 with the extras the list would pass.
        ExpandRegister expand = app.start(new Intent(app.top(), ExpandRegister.class).putExtra("SID", "S0003")
                .putExtra("ActivityID", "ACT0002").putExtra("TicketID", "TCT0003")
                .putExtra("RegisterMail", "alice@acme.example").putExtra("Serial", "1"));
        app.step(Duration.ofMillis(10));
        // The more-detail link opens RegisterDetailActivity as a non-main view, IsMain N.
        expand.findViewById(R.id.textViewMoreDetail4).performClick();
        app.step(Duration.ofMillis(10));
        RegisterDetailActivity detail = app.top();
        assertEquals("N", detail.getIntent().getStringExtra("IsMain"));
        ViewGroup fields = detail.findViewById(R.id.linearLayoutRegister);
        // Fields are loaded in the background.
        assertTrue(app.runUntil(() -> fields.getChildCount() > 0, Duration.ofSeconds(20)));
        // Flattened: checkpoint header, each checkpoint followed by Y or N, then label and value
        // pairs.
        assertEquals("關卡資訊(1/2)|Registration desk|Y|Stadium gate|N|Name|Alice Chen|Phone|0912-345-678|聯絡電話|0912-345-678|", text(fields));
        assertEquals(View.GONE, detail.findViewById(R.id.btnAdminRefund).getVisibility());

        // The phone row is second to last; its child 1 holds the number.
        ViewGroup phone = (ViewGroup) fields.getChildAt(fields.getChildCount() - 2);
        phone.getChildAt(1).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirmation queued before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0912-345-678", dial.getDataString());
    }

    private AppRunner myTickets() {
        // Signs in through a throwaway runner, then launches the app under test.
        Session.login(new AppRunner(), "alice", "alice-pass1");
        AppRunner app = AppRunner.launch();
        app.step(Duration.ofMillis(10));
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, Duration.ofSeconds(5)));
        ((ViewPager) app.top().findViewById(R.id.viewpager)).setCurrentItem(MainActivity.PAGE_MY_TICKETS);
        RecyclerView list = app.top().findViewById(R.id.RecycleViewMyActivity);
        // Waits up to 20 s for the sign-up call and at least one laid-out row.
        assertTrue(app.runUntil(() -> !backend.received(SIGN_UP_LIST).isEmpty() && list.getChildCount() > 0, Duration.ofSeconds(20)));
        app.step(Duration.ofMillis(500));
        return app;
    }

    /** The intent with which the list screens open a stored ticket. */
    private Intent ticketIntent(String sid) throws Exception {
        // The stored ticket is found by the server record's TicketID, RegisterEmail and Serial;
        // get(0) needs the store to already hold a match.
        JSONObject reg = backend.find("registrations", "SID", sid);
        ActivityDetail ticket = (ActivityDetail) new MyActivityStore(RuntimeEnvironment.getApplication())
                .queryByTicket(reg.getString("TicketID"), reg.getString("RegisterEmail"), reg.getString("Serial")).get(0);
        return new Intent(RuntimeEnvironment.getApplication(), MyActivityTicketDetailActivity.class)
                .putExtra("SID", sid).putExtra("ActivityID", ticket.getActivityId()).putExtra("TicketID", ticket.getTicketId())
                .putExtra("RegisterMail", ticket.getRegisterMail()).putExtra("Serial", ticket.getSerial())
                .putExtra("TicketRefundStatus", ticket.getTicketRefundStatus()).putExtra("RefundStatus", ticket.getRefundStatus());
    }

    private int refundButtons(AppRunner app, String sid) throws Exception {
        // Visibility of the refund button group: VISIBLE or GONE in these tests.
        return app.start(ticketIntent(sid)).findViewById(R.id.buttons_refund).getVisibility();
    }

    /** The rows the list shows: name, dates and status label. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Every adapter position is bound into a new holder, so rows outside the laid-out area
            // count too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(R.id.txtExpired);
            // Name, a space, the date range, then the label in parentheses when it is visible,
            // e.g. " (Ended)".
            rows.add(((TextView) holder.itemView.findViewById(R.id.txtActivityName)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.txtActivityTime)).getText()
                    + (label.getVisibility() == View.VISIBLE ? " (" + label.getText() + ")" : ""));
        }
        return rows;
    }

    private static String titles(RecyclerView items) {
        StringBuilder out = new StringBuilder();
        // Only laid-out children are read, unlike rows().
        for (int i = 0; i < items.getChildCount(); i++) {
            out.append(text(items.getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts of the visible text views in and under a view, each followed by "|". */
    private static String text(View view) {
        // Invisible and gone views add nothing, along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView subclasses such as buttons and check boxes count as text too.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        // Views that are neither text nor groups add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static int image(MyActivityTicketDetailActivity ticket) {
        // The resource id the drawable came from, which tells a fixed image apart from a generated
        // QR bitmap.
        return shadowOf(((ImageView) ticket.findViewById(R.id.imageViewQrCode)).getDrawable()).getCreatedFromResId();
    }

    /** The next activity that the activity starts, waiting for the stand-in's reply (real time too). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 200 rounds, each running 100 ms of looper time and sleeping 10 ms of real time, so
        // about 2 s of real sleep at most.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Takes the intent off the queue; null if none arrived in time.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // ARGB pixels row by row, with a stride equal to the width, the layout RGBLuminanceSource
        // reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // QRCodeReader throws when it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
