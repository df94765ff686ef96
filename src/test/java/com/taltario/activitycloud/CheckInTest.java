/*
 * End-to-end Robolectric tests of the management check-in screens, run against a Backend started
 * for each test and driven through AppRunner. setUp gives each test a fresh backend, a device
 * ANDROID_ID, a fresh runner that clears earlier statics, a logged-in user and the launched main
 * screen. The helpers navigate as a user would: openTab reaches a ticket's tab, tap and row act on
 * list rows, page switches the tab's pager, answer clicks dialog buttons and log reads the log
 * query screen. Each test then checks both the screens and the records or request counts that the
 * backend holds.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.taltario.activitycloud.management.LogQueryActivity;
import com.taltario.activitycloud.management.ManagementActivityTab;
import com.taltario.activitycloud.management.ManagementTicketListActivity;
import com.taltario.activitycloud.management.RegisterDetailActivity;
import com.taltario.activitycloud.management.RegisterListFragment;
import com.taltario.activitycloud.management.ScannerSettingActivity;
import com.taltario.activitycloud.management.StatisticsFragment;
import com.taltario.activitycloud.management.TicketCheckFragment;
import com.taltario.activitycloud.more.TestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.activity.model.ActivityItem;
import app.activity.model.ActivityRegister;
import app.activity.model.ActivityTicket;
import app.activity2.ActivityRegisterDao;
import backend.Backend;
import scanner.CodeScanner;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    /**
     * Bound for each runUntil wait; runUntil measures it in wall-clock time while stepping the
     * looper 100 ms per round.
     */
    private static final Duration WAIT = Duration.ofSeconds(15);
    private Backend backend;
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // Tests that change event or registration data on this backend do so before openTab, so
        // the app downloads the changed data.
        backend = Backend.start();
        // a device has an ANDROID_ID, which the check-in posts as its DeviceID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The runner is built before login because its constructor clears the cached user and
        // token; logging in first would have the login wiped.
        app = new AppRunner();
        Session.login(app, "carol", "carol-pass1");
        app.start(AppRunner.launcherIntent());
        // The first step follows whatever the launcher started at once; the second advances looper
        // time 1.2 s so delayed work posted during launch runs, and step follows any activity that
        // work starts.
        app.step(Duration.ofMillis(10));
        app.step(Duration.ofMillis(1200));
    }

    /**
     * Opens the check-in tab of the ticket from the main menu's management list (through the ticket list when
     * the event has several), as a manager does, and waits for its registrants.
     */
    private ManagementActivityTab openTab(String activityId, String ticketId) {
        // The click starts the management list; step pushes that activity onto the runner's stack,
        // so app.top() below returns it.
        shadowOf(app.<MainActivity>top()).clickMenuItem(R.id.action_management);
        app.step(Duration.ofMillis(10));
        ListView events = app.top().findViewById(R.id.listViewManagementActivityList);
        // The event list fills asynchronously, so rows can be tapped only once its adapter exists
        // and has rows.
        assertTrue(app.runUntil(() -> events.getAdapter() != null && events.getAdapter().getCount() > 0, WAIT));
        tap(events, item -> ((ActivityItem) item).getActivityId().equals(activityId));
        if (app.top() instanceof ManagementTicketListActivity) {
            tap(app.top().findViewById(R.id.listViewManagementTicketList), item -> ((ActivityTicket) item).getTicketId().equals(ticketId));
        }
        ManagementActivityTab tab = app.top();
        // Waits until the local DAO returns a non-null registration result for the ticket, so that
        // callers find the registrant list already loaded.
        assertTrue(app.runUntil(() -> new ActivityRegisterDao(tab).findRegistrations(activityId, ticketId, 0, "") != null, WAIT));
        return tab;
    }

    /**
     * Clicks the first row whose adapter item passes the test, building a fresh row view and using
     * the position as id; the step lets any started activity reach the runner's stack. Throws when
     * no row matches.
     */
    private void tap(ListView list, Predicate<Object> which) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                app.step(Duration.ofMillis(10));
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /**
     * After switching pages, searches every fragment the tab's manager holds, not only the shown
     * page, and returns the first of the wanted type; throws if none exists yet.
     */
    private <T extends Fragment> T page(ManagementActivityTab tab, int page, Class<T> type) {
        ((ViewPager) tab.findViewById(R.id.container)).setCurrentItem(page);
        app.step(Duration.ofMillis(10));
        for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * SIDs in adapter order, so the result reflects the current search filter; after a search
     * matching one registrant it holds just that SID.
     */
    private static List<String> sids(ManagementActivityTab tab) {
        ListAdapter adapter = ((ListView) tab.findViewById(R.id.listViewRegisterList)).getAdapter();
        List<String> sids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            sids.add(((ActivityRegister) adapter.getItem(i)).getSid());
        }
        return sids;
    }

    /** The row of the registrant list for the SID. */
    private static View row(ManagementActivityTab tab, String sid) {
        // The SID must be in the currently filtered list. The row view is built anew on each call,
        // so lambdas in runUntil that call row see the current state, not a stale view.
        ListView list = tab.findViewById(R.id.listViewRegisterList);
        return list.getAdapter().getView(sids(tab).indexOf(sid), null, list);
    }

    /** The status remarks that the log query, opened from the tab's menu, lists (newest first); the log is closed again. */
    private List<String> log(ManagementActivityTab tab) {
        // Opens the log screen from the tab's menu; the step pushes it so app.top() is the log
        // screen.
        shadowOf(tab).clickMenuItem(R.id.action_query_log);
        app.step(Duration.ofMillis(10));
        LogQueryActivity log = app.top();
        ListView entries = log.findViewById(R.id.listViewLog);
        // Entries load asynchronously; this waits for at least one, so it only suits tests that
        // have logged something.
        assertTrue(app.runUntil(() -> entries.getAdapter().getCount() > 0, WAIT));
        List<String> remarks = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            remarks.add(text(entries.getAdapter().getView(i, null, entries), R.id.txtLogStatus));
        }
        // Finishing and stepping lets the runner pop the log screen and resume the tab, so callers
        // keep working on the tab.
        log.finish();
        app.step(Duration.ofMillis(10));
        return remarks;
    }

    /**
     * Acts on whichever dialog was shown last; calling it several times in a row answers a chain
     * of dialogs one by one, since each step lets the next dialog appear.
     */
    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        app.step(Duration.ofMillis(10));
    }

    private JSONObject registration(String sid) throws Exception {
        return backend.find("registrations", "SID", sid);
    }

    /**
     * Wraps the checked exception so the lookup can sit inside a BooleanSupplier lambda, which
     * cannot throw checked exceptions.
     */
    private String status(String sid) {
        try {
            return registration(sid).getString("Status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tests pair index 0 with ticket TCT0001 and index 1 with TCT0002 of event ACT0001.
     */
    private JSONObject ticket(int index) throws Exception {
        return backend.find("events", "ActivityID", "ACT0001").getJSONArray("TicketList").getJSONObject(index);
    }

    /**
     * On gives a connected Wi-Fi network; off removes the active network altogether, which is what
     * the offline tests rely on.
     */
    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Depth-first, parent before children, so the texts come out in layout order; EditText and
     * Button are TextViews too and are included.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void managerSearchesChecksInAndCancelsFromTheList() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        page(tab, 1, RegisterListFragment.class);
        EditText search = tab.findViewById(R.id.editTextSearch);
        // The search narrows on more than the name: a text fragment and a partial email each leave
        // exactly one registrant.
        search.setText("素食");
        assertEquals(List.of("S0006"), sids(tab));
        search.setText("bob@");
        assertEquals(List.of("S0005"), sids(tab));

        row(tab, "S0005").findViewById(R.id.imageButtonUpload).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Check-in runs asynchronously; the row flipping from upload to cancel button is the sign
        // it completed. CheckInFrom M marks a check-in from the list.
        assertTrue(app.runUntil(() -> row(tab, "S0005").findViewById(R.id.imageButtonCancel).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Y", registration("S0005").getString("Status"));
        assertEquals("M", registration("S0005").getString("CheckInFrom"));

        search.setText("林美華");
        row(tab, "S0007").findViewById(R.id.imageButtonCancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.runUntil(() -> row(tab, "S0007").findViewById(R.id.imageButtonUpload).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("N", registration("S0007").getString("Status"));
        // Newest first: the cancel's remark, then the earlier check-in's.
        assertEquals(List.of("取消報到成功", "報到成功"), log(tab));
    }

    @Test
    public void ticketCheckAnswersEachCodeAsTheServerDoes() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        TicketCheckFragment check = page(tab, 2, TicketCheckFragment.class);
        View result = check.getView().findViewById(R.id.linearLayoutCheckResult);
        Vibrator vibrator = (Vibrator) tab.getSystemService(Context.VIBRATOR_SERVICE);

        // CodeScanner.scan hands the code to the fragment as if scanned; the result panel becomes
        // visible once the server answers.
        CodeScanner.scan(check, "S0005");
        assertTrue(app.runUntil(() -> result.getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Bob Wang", text(result, R.id.txtCheckName));
        assertEquals("報到成功", text(result, R.id.txtCheckMessage));
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) result.getBackground()).getColor());
        assertEquals("Y", registration("S0005").getString("Status"));
        // A scan check-in is stored with CheckInFrom S, unlike the list's M.
        assertEquals("S", registration("S0005").getString("CheckInFrom"));
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // vibration off in the scanner settings: the second scan of the code only sounds
        shadowOf(tab).clickMenuItem(R.id.action_scanner_setting);
        app.step(Duration.ofMillis(10));
        ScannerSettingActivity settings = app.top();
        settings.findViewById(R.id.checkBoxVibrate).performClick();
        settings.finish();
        app.step(Duration.ofMillis(10));
        // With vibration turned off, the vibrator still reports the earlier 200 ms while the tone
        // count rises from 1 to 2.
        CodeScanner.scan(check, "S0005");
        assertTrue(app.runUntil(() -> text(result, R.id.txtCheckMessage).equals("此票券已報到"), WAIT));
        assertEquals(Color.parseColor("#FF9800"), ((ColorDrawable) result.getBackground()).getColor());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        CodeScanner.scan(check, "S9999");
        assertTrue(app.runUntil(() -> text(result, R.id.txtCheckMessage).equals("查無此報名資料"), WAIT));
        // An unknown code leaves the name empty in the result panel.
        assertEquals("", text(result, R.id.txtCheckName));
        assertEquals(List.of("查無此報名資料", "此票券已報到", "報到成功"), log(tab));
    }

    @Test
    public void onSiteRegistrationIsMadeAndFoundByItsRemark() throws Exception {
        // SupportMode 3 on the second ticket is what the test sets before expecting the add button
        // to be visible.
        ticket(1).put("SupportMode", "3");
        ManagementActivityTab tab = openTab("ACT0001", "TCT0002");
        assertEquals(View.VISIBLE, tab.fabAdd.getVisibility());
        tab.fabAdd.performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("輪椅入場");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The toast carries the number of the new registration, 6 here.
        assertTrue(app.runUntil(() -> "現場報名 6 現場報名成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        JSONObject made = backend.find("registrations", "Remark", "輪椅入場");
        assertEquals("TCT0002", made.getString("TicketID"));
        assertEquals("Y", made.getString("Status"));
        assertEquals("3", made.getString("CheckInType"));
        assertEquals("輪椅入場", made.getString("Remark"));
        // The ticket's remainder as the backend stores it after the on-site registration.
        assertEquals("11", ticket(1).getString("TicketRemainder"));
        assertEquals(List.of("現場報名成功"), log(tab));

        // the list's pull brings it in; the remark is found in Simplified Chinese too
        RegisterListFragment list = page(tab, 1, RegisterListFragment.class);
        // refreshData loads asynchronously, so each poll calls refreshList to rebuild the adapter
        // from local data until the filtered list holds only the new SID.
        list.refreshData();
        ((EditText) tab.findViewById(R.id.editTextSearch)).setText("轮椅");
        assertTrue(app.runUntil(() -> {
            list.refreshList();
            return sids(tab).equals(List.of(made.optString("SID")));
        }, WAIT));
    }

    @Test
    public void manualScanConfirmsASeat() throws Exception {
        // These ticket settings make the tab show the manual-scan button that opens the seat page.
        ticket(0).put("IsUploadSeat", "Y").put("SupportMode", "2").put("SupportModeStatus", "S");
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        assertEquals(View.VISIBLE, tab.fab.getVisibility());
        tab.fab.performClick();
        app.step(Duration.ofMillis(10));
        TestActivity seats = app.top();
        View confirm = seats.findViewById(R.id.btnSeatSelect);
        // Confirm stays disabled until the seat page reports a seat.
        assertFalse(confirm.isEnabled());
        WebView page = seats.findViewById(R.id.webviewtest);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("ActivityID=ACT0001&TicketID=TCT0001"));
        // the seat page's script tells the app the seat picked
        TestActivity.JsBridge bridge = (TestActivity.JsBridge) shadowOf(page).getJavascriptInterface("APP");
        // Calls the object the seat page's script would call, registered under the name APP.
        bridge.getSeatNameAPP("1", " 入口A", "Y");
        assertTrue(confirm.isEnabled());
        ((EditText) seats.findViewById(R.id.editRemark)).setText("後補");
        confirm.performClick();
        // Confirming finishes the seat screen; step pops it and resumes the tab.
        assertTrue(app.runUntil(() -> app.top() == tab, WAIT));
        assertEquals("座位 1 劃位成功", ShadowToast.getTextOfLatestToast());
        JSONObject seated = backend.find("registrations", "Remark", "後補");
        assertEquals("1", seated.getString("Seat"));
        assertEquals("2", seated.getString("CheckInType"));
        assertEquals(List.of("座位 1 劃位成功"), log(tab));
    }

    @Test
    public void logQueryListsTheCheckInsWithTheQueryString() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        CodeScanner.scan(page(tab, 2, TicketCheckFragment.class), "S0005");
        // Waiting on the backend status ensures the check-in is logged before the cancel, so the
        // log order is fixed.
        assertTrue(app.runUntil(() -> status("S0005").equals("Y"), WAIT));
        page(tab, 1, RegisterListFragment.class);
        ((EditText) tab.findViewById(R.id.editTextSearch)).setText("林美華");
        row(tab, "S0007").findViewById(R.id.imageButtonCancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.runUntil(() -> status("S0007").equals("N"), WAIT));

        shadowOf(tab).clickMenuItem(R.id.action_query_log);
        app.step(Duration.ofMillis(10));
        LogQueryActivity log = app.top();
        ListView entries = log.findViewById(R.id.listViewLog);
        // Exactly two entries: the scan check-in and the cancel.
        assertTrue(app.runUntil(() -> entries.getAdapter().getCount() == 2, WAIT));
        View newest = entries.getAdapter().getView(0, null, entries);
        assertEquals("取消報到成功", text(newest, R.id.txtLogStatus));
        assertEquals("林美華 mei@partner.example  #5", text(newest, R.id.txtLogName));
        ((EditText) log.findViewById(R.id.editTextLogQuery)).setText("Bob");
        log.findViewById(R.id.btnLogQuery).performClick();
        // The query runs again with the text, leaving only the matching registrant's entry.
        assertTrue(app.runUntil(() -> entries.getAdapter().getCount() == 1, WAIT));
        assertEquals("報到成功", text(entries.getAdapter().getView(0, null, entries), R.id.txtLogStatus));
    }

    @Test
    public void detailShowsCheckPointsAndFieldsAndAdminRefundRemovesTheRegistration() throws Exception {
        // With both payment flags set, the refund flow asks about the deposit and the deductible
        // before the refund itself; the three answers below follow that order.
        registration("S0003").put("QPayStatus_Deductible", "Y").put("QPayStatus_DePosit", "Y");
        ManagementActivityTab tab = openTab("ACT0002", "TCT0003");
        page(tab, 1, RegisterListFragment.class);
        row(tab, "S0003").findViewById(R.id.linearLayoutTouch).performClick();
        app.step(Duration.ofMillis(10));
        RegisterDetailActivity detail = app.top();
        ViewGroup shown = detail.findViewById(R.id.linearLayoutRegister);
        assertTrue(app.runUntil(() -> shown.getChildCount() > 0, WAIT));
        // Check points come first with a passed count, 1 of 2 here, each followed by its status,
        // then label and value pairs of the fields.
        assertEquals(List.of("關卡資訊(1/2)", "Registration desk", "Y", "Stadium gate", "N", "Name", "Alice Chen",
                "Phone", "0912-345-678", "聯絡電話", "0912-345-678"), texts(shown, new ArrayList<>()));

        detail.findViewById(R.id.btnAdminRefund).performClick();
        answer(DialogInterface.BUTTON_POSITIVE); // return the deposit
        answer(DialogInterface.BUTTON_NEGATIVE); // keep the deductible
        answer(DialogInterface.BUTTON_POSITIVE); // refund
        // After the refund the detail screen finishes and the runner resumes the tab.
        assertTrue(app.runUntil(() -> app.top() == tab, WAIT));
        JSONObject refunded = registration("S0003");
        assertEquals("Y", refunded.getString("RefundStatus"));
        assertEquals("Y", refunded.getString("IsReturnDePosit"));
        assertEquals("N", refunded.getString("IsReturnDeductible"));
        // The refunded registration leaves the tab's list, which held only it.
        assertEquals(List.of(), sids(tab));
    }

    @Test
    public void checkInMadeOfflineIsUploadedByTheStatisticsPull() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        page(tab, 1, RegisterListFragment.class);
        ((EditText) tab.findViewById(R.id.editTextSearch)).setText("Bob");
        network(false);
        row(tab, "S0005").findViewById(R.id.imageButtonUpload).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Offline, the row flips at once from local data, with no wait, while the backend stays
        // unchanged.
        assertEquals(View.VISIBLE, row(tab, "S0005").findViewById(R.id.imageButtonCancel).getVisibility());
        assertEquals(1, new ActivityRegisterDao(tab).findUnsynced("ACT0001", "TCT0001", "").size());
        assertEquals("N", registration("S0005").getString("Status"));

        network(true);
        page(tab, 0, StatisticsFragment.class).refreshWithNetworkCheck();
        // findUnsynced returns null once nothing waits, which marks the upload as done.
        assertTrue(app.runUntil(() -> new ActivityRegisterDao(tab).findUnsynced("ACT0001", "TCT0001", "") == null, WAIT));
        assertEquals("Y", registration("S0005").getString("Status"));
        assertEquals("M", registration("S0005").getString("CheckInFrom"));
        // The upload goes through another request, not the single check-in endpoint.
        assertEquals(0, backend.received("/qpass/ActivityRegisterCheckIn_V1_6_1").size());
    }

    @Test
    public void offlineTheStandByTicketRefusesWhatNeedsTheServer() throws Exception {
        ticket(0).put("SupportMode", "2").put("SupportModeStatus", "S");
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        page(tab, 1, RegisterListFragment.class);
        network(false);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(tab, "S0005").findViewById(R.id.imageButtonUpload).performClick();
        // The stand-by ticket needs the server, so offline it only toasts and shows no confirm
        // dialog; the latest dialog is still the earlier one.
        assertEquals("此活動支援後補\n請開啟網路連線", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
        row(tab, "S0005").findViewById(R.id.linearLayoutTouch).performClick();
        assertEquals("離線模式不支援詳細欄位預覽", ShadowToast.getTextOfLatestToast());
        // Tapping the row starts no detail screen.
        assertNull(shadowOf(tab).getNextStartedActivity());
        tab.fabAdd.performClick();
        assertEquals("無網路服務", ShadowToast.getTextOfLatestToast());
        CodeScanner.scan(page(tab, 2, TicketCheckFragment.class), "S0005");
        assertEquals(tab.getString(R.string.no_network_service), ShadowToast.getTextOfLatestToast());
        // Gives any stray background request time to arrive before the counts are checked.
        app.step(Duration.ofMillis(500));
        assertEquals(0, backend.received("/qpass/ActivityRegisterCheckIn_V1_6_1").size());
        assertEquals(0, backend.received("/qpass/ActivityManualSign_V1_5_1").size());
    }

    @Test
    public void listPullUploadsWhatWaitsThenDownloadsOnce() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        RegisterListFragment list = page(tab, 1, RegisterListFragment.class);
        SwipeRefreshLayout spinner = list.getView().findViewById(R.id.swipe_view);
        // another device checked 陳小明 in since this one synced
        registration("S0006").put("Status", "Y")
                .put("ModifyTime", LocalDateTime.now(ZoneId.of("Asia/Taipei")).plusSeconds(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // The spinner is set by hand as a swipe would; the pull turning it off marks the end of
        // the refresh.
        spinner.setRefreshing(true);
        list.refreshData();
        assertTrue(app.runUntil(() -> !spinner.isRefreshing(), WAIT));
        assertEquals(View.VISIBLE, row(tab, "S0006").findViewById(R.id.imageButtonCancel).getVisibility());
        assertEquals(1, backend.received("/qpass/ActivityRegisterSyncListByTimeHead_V1_3").size());
        // Nothing waited locally, so the pull made no upload request.
        assertEquals(0, backend.received("/qpass/ActivityRegisterSync_V1_5_1").size());

        network(false);
        row(tab, "S0005").findViewById(R.id.imageButtonUpload).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        network(true);
        list.refreshData();
        // This pull first uploads the offline check-in, then downloads, making the second
        // time-head request.
        assertTrue(app.runUntil(() -> backend.received("/qpass/ActivityRegisterSyncListByTimeHead_V1_3").size() == 2, WAIT));
        // The extra step ensures no later request adds to the counts: exactly one upload and two
        // downloads.
        app.step(Duration.ofMillis(500));
        assertEquals(1, backend.received("/qpass/ActivityRegisterSync_V1_5_1").size());
        assertEquals(2, backend.received("/qpass/ActivityRegisterSyncListByTimeHead_V1_3").size());
        assertEquals("Y", registration("S0005").getString("Status"));
    }
}
