/*
 * Drives the manager's side of the app against the Backend started in setUp, whose records tests
 * edit with find and put to stage changes on the server. Each test signs in, waits for
 * MainActivity and goes from the management list through event and ticket lists to the per-ticket
 * tab screen. Small helpers find views inside fragments, read texts and the arc's label, and
 * imitate a pull-to-refresh. Assertions compare screen text, local DAO and table contents, and the
 * calls the Backend received by path. Waits go through app.runUntil with time limits, and every
 * wait's result is asserted except one deliberate pause.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.taltario.activitycloud.management.ManagementActivityTab;
import com.taltario.activitycloud.management.ManagementTabListActivity;
import com.taltario.activitycloud.management.ManagementTicketListActivity;
import com.taltario.activitycloud.management.ManagementTicketListCheckBoxActivity;
import com.taltario.activitycloud.management.ScannerSettingActivity;
import com.taltario.activitycloud.management.StatisticsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.activity2.ActivityManagementTable;
import app.activity2.CloudDatabaseHelper;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityTicketTable;
import app.download.SystemPrefs;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    /**
     * Path of the registrant-download call; downloads() counts requests to it per ticket.
     */
    private static final String HEAD = "/qpass/ActivityGetRegisterForManagementHead_V1_3";
    private Backend backend;
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own Backend before anything signs in or launches.
        backend = Backend.start();
        // Closes the process-wide database helper so this test's app opens its own database
        // instead of one left by an earlier test.
        CloudDatabaseHelper.closeInstance();
        // Signs the manager account in through a throwaway runner before the runner under test is
        // launched.
        Session.login(new AppRunner(), "carol", "carol-pass1");
        app = AppRunner.launch();
        // The 10 ms step lets the launcher start the splash; the wait then covers the splash until
        // MainActivity is back on top, giving up after 10 s.
        app.step(Duration.ofMillis(10));
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, Duration.ofSeconds(10)));
    }

    /** Opens management from MainActivity's menu and waits for the managed events. */
    private ManagementTabListActivity openManagement() {
        // Precondition: MainActivity must be the top activity, as setUp leaves it.
        MainActivity main = app.top();
        shadowOf(main).clickMenuItem(R.id.action_management);
        app.step(Duration.ofMillis(10));
        ManagementTabListActivity list = app.top();
        // The ongoing tab's adapter fills asynchronously, so opening counts as done only once it
        // holds at least one event.
        assertTrue(app.runUntil(() -> events(list, 0).getAdapter().getCount() > 0, Duration.ofSeconds(10)));
        return list;
    }

    private static ListView events(ManagementTabListActivity list, int page) {
        // Page 0 is the ongoing tab and page 1 the ended tab; page 1 must have been selected once
        // so its fragment and view exist.
        return list.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listViewManagementActivityList);
    }

    private static List<String> names(ListView list) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh through getView with no recycled view, so rows outside
            // the visible area are read as well.
            found.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtActivityName)).getText().toString());
        }
        return found;
    }

    private void click(ListView list, String name) {
        // The name must be listed: an absent name gives position -1.
        int position = names(list).indexOf(name);
        // The position doubles as the item id; the short step lets the started activity come up.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.step(Duration.ofMillis(10));
    }

    /** Opens an event of the ongoing tab (and the named ticket when it has several) and waits for its statistics. */
    private ManagementActivityTab openTicket(String event, String ticket) {
        ManagementTabListActivity list = openManagement();
        click(events(list, 0), event);
        // A null ticket is for an event with a single ticket, whose click opens the tab screen
        // directly.
        if (ticket != null) {
            ManagementTicketListActivity tickets = app.top();
            click(tickets.findViewById(R.id.listViewManagementTicketList), ticket);
        }
        ManagementActivityTab tab = app.top();
        // The statistics spinner stopping marks the end of the first load; labels and texts are
        // read only after that.
        assertTrue(app.runUntil(() -> !swipe(tab).isRefreshing(), Duration.ofSeconds(10)));
        return tab;
    }

    private static StatisticsFragment statistics(ManagementActivityTab tab) {
        // Assumes the statistics fragment is the first fragment the tab's manager holds.
        return (StatisticsFragment) tab.getSupportFragmentManager().getFragments().get(0);
    }

    private static SwipeRefreshLayout swipe(ManagementActivityTab tab) {
        return statistics(tab).getView().findViewById(R.id.swipe_view);
    }

    private static String text(ManagementActivityTab tab, int id) {
        return ((TextView) statistics(tab).getView().findViewById(id)).getText().toString();
    }

    /** The arc's bottom line, e.g. "1/4" checked in. */
    private static String label(ManagementActivityTab tab) {
        // Reads the arc view's private bottomText field by reflection.
        return ReflectionHelpers.getField(statistics(tab).getView().findViewById(R.id.arc_progress_statistics), "bottomText");
    }

    /** Pulls the view down, as the user's swipe does, and waits for the refresh to end. */
    private void pull(SwipeRefreshLayout swipe) {
        // setRefreshing alone does not notify the listener, so the private listener is fetched and
        // called as a swipe would; the wait relies on the app's refresh handler clearing the
        // spinner within 10 s.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(app.runUntil(() -> !swipe.isRefreshing(), Duration.ofSeconds(10)));
    }

    private static Menu menu(ManagementActivityTab tab) {
        // The tab's menu lives on its own toolbar, so item visibility is checked there.
        return ((Toolbar) tab.findViewById(R.id.ticketToolBar)).getMenu();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private JSONObject registration(String sid) throws Exception {
        // Tests put fields on the returned record to stage a change on the server side.
        return backend.find("registrations", "SID", sid);
    }

    private static String now() {
        // Current wall-clock time in the Asia/Taipei zone as yyyy-MM-dd HH:mm:ss, used as
        // ModifyTime for server-side edits.
        return LocalDateTime.now(ZoneId.of("Asia/Taipei")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void managerSeesOngoingEventsAndInTheOtherTabTheEndedOnes() {
        ManagementTabListActivity list = openManagement();
        // The ongoing tab lists four events in this order; the ended tab holds just one.
        assertEquals(Arrays.asList("Tech Expo 2030", "Charity Concert", "Family Sports Day", "Spring Developer Day"),
                names(events(list, 0)));

        ((TabLayout) list.findViewById(R.id.tabs2)).getTabAt(1).select();
        // The step lets the ended page's fragment build its view before events(list, 1) reads it.
        app.step(Duration.ofMillis(10));
        assertEquals(Arrays.asList("Autumn Trip 2025"), names(events(list, 1)));
    }

    @Test
    public void eventWithSeveralTicketsOpensTheTicketListWhoseAllRowFollowsTheRules() {
        ManagementTabListActivity list = openManagement();
        // This event has several tickets, so the click leads to the ticket list rather than the
        // tab screen.
        click(events(list, 0), "Tech Expo 2030");
        ManagementTicketListActivity tickets = app.top();
        ListView rows = tickets.findViewById(R.id.listViewManagementTicketList);
        // One row per ticket, then an extra all-tickets row at the end.
        assertEquals(Arrays.asList("Expo pass", "Exhibitor pass", "All tickets"), names(rows));
        // stand-by events need one ticket
        click(rows, "All tickets");
        // The pick is refused with a toast and the ticket list stays on top.
        assertEquals("後補模式活動請選擇場次", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() == tickets);

        // several tickets can be picked in the multi-select list
        shadowOf(tickets).clickMenuItem(R.id.action_select_tickets);
        app.step(Duration.ofMillis(10));
        // Multi-select screen for the same event.
        ManagementTicketListCheckBoxActivity select = app.top();
        select.findViewById(R.id.btnEnter).performClick();
        // Confirming with nothing ticked shows a dialog instead of moving on.
        assertEquals("請至少選一個場次", dialogMessage());
        RecyclerView recycler = select.findViewById(R.id.recyclerView);
        // The RecyclerView has no child views until it is measured and laid out; 480 by 800 gives
        // room for the rows so getChildAt(1) exists.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        ((CheckBox) recycler.getChildAt(1).findViewById(R.id.cbList)).performClick();
        select.findViewById(R.id.btnEnter).performClick();
        // Ticking the second row and confirming shows that ticket's id followed by a comma.
        assertEquals("TCT0011,", dialogMessage());
    }

    @Test
    public void eventWithOneTicketOpensTheTabsWithStatisticsOfTheStandInsRegistrations() {
        ManagementActivityTab tab = openTicket("Spring Developer Day", "Morning sessions");
        TabLayout tabs = tab.findViewById(R.id.tabs);
        assertEquals(Arrays.asList("統計", "報名清單", "驗票"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertEquals("Spring Developer Day", text(tab, R.id.txtStatisticsActivityName));
        assertEquals("票卷類別:Morning sessions", text(tab, R.id.txtTicketName));
        // S0001, S0005, S0006 waiting, S0007 checked in
        assertEquals("1/4", label(tab));
        // The sync line counts whole seconds since the last update, so only its shape is matched.
        assertTrue(text(tab, R.id.textViewSync).matches("上次更新: \\d+ 秒前"));
        // The first load has stored all four of the ticket's registrations on the device.
        assertEquals(4, new ActivityRegisterDao(tab).findRegistrations("ACT0001", "TCT0001", 0, "").size());
    }

    @Test
    public void aCheckInOnTheServerShowsAfterAPull() throws Exception {
        ManagementActivityTab tab = openTicket("Spring Developer Day", "Morning sessions");
        assertEquals("1/4", label(tab));
        // A check-in made on the server after the first load; the label stays 1/4 until a pull
        // brings it in, then S0007 and S0005 make 2/4.
        registration("S0005").put("Status", "Y").put("ModifyTime", now());
        pull(swipe(tab));
        assertEquals("2/4", label(tab));
    }

    /** The registrant downloads of one ticket received so far. */
    private long downloads(String ticket) {
        // Matches the ticket id as a substring of the request body, so an id that begins a longer
        // id would be counted for both.
        return backend.received(HEAD).stream().filter(call -> call.body.contains(ticket)).count();
    }

    private ManagementActivityTab reopen(ManagementActivityTab tab) {
        // Finishing the tab returns to the ticket list, from which the same ticket is opened
        // again.
        tab.finish();
        app.step(Duration.ofMillis(10));
        click(((ManagementTicketListActivity) app.top()).findViewById(R.id.listViewManagementTicketList), "Morning sessions");
        ManagementActivityTab again = app.top();
        // The reopened tab reloads; its spinner must stop within 10 s.
        assertTrue(app.runUntil(() -> !swipe(again).isRefreshing(), Duration.ofSeconds(10)));
        return again;
    }

    @Test
    public void firstLoadDownloadsTheRegistrantsOfEachTicketWhoseCountDiffers() throws Exception {
        ManagementActivityTab tab = openTicket("Spring Developer Day", "Morning sessions");
        // The first open downloads this ticket's registrants exactly once.
        assertEquals(1, downloads("TCT0001"));

        // Morning sessions has as many registrants here as on the server; Afternoon workshops has none here
        tab = reopen(tab);
        // On reopening, the ticket with no local registrants gets downloaded.
        assertTrue(app.runUntil(() -> downloads("TCT0002") == 1, Duration.ofSeconds(10)));
        // The result is ignored: the call only runs the app for 300 ms, so a second download of
        // TCT0001, were one started, would be counted.
        app.runUntil(() -> false, Duration.ofMillis(300));
        assertEquals(1, downloads("TCT0001"));

        // a refund on the server: the counts differ and the registrants are downloaded again
        registration("S0006").put("RefundStatus", "Y");
        ManagementActivityTab third = reopen(tab);
        // After the new download, one of the three remaining registrations (S0007) is checked in,
        // so the label reads 1/3.
        assertTrue(app.runUntil(() -> downloads("TCT0001") == 2 && "1/3".equals(label(third)), Duration.ofSeconds(10)));
    }

    @Test
    public void reopeningWhileTheCountRequestFailsStopsTheSpinner() throws Exception {
        ManagementActivityTab tab = openTicket("Spring Developer Day", "Morning sessions");
        // From here every call to the count endpoint answers 500.
        backend.route("/qpass/ActivityGetRegisterCountForManagement", call -> Backend.Reply.text(500, "error"));
        // Even with the count failing, reopening must end the refresh, which reopen waits for, and
        // the label keeps the stored 1/4.
        assertEquals("1/4", label(reopen(tab)));
    }

    @Test
    public void aPullUploadsTheUnsyncedCheckInsThenPullsTheChanges() throws Exception {
        ManagementActivityTab tab = openTicket("Spring Developer Day", "Morning sessions");
        // a check-in made on this device while offline
        ActivityRegisterDao dao = new ActivityRegisterDao(tab);
        // Stored check-in of S0006 with source M that has not been sent yet; the pull must upload
        // it.
        dao.updateCheckInStatus("S0006", "ACT0001", "Y", "M", "TCT0001", "");
        // and one made on another device
        registration("S0001").put("Status", "Y").put("ModifyTime", now());
        pull(swipe(tab));

        // Upload side: the server now has S0006 checked in from source M, plus one check-in log
        // entry for it.
        assertEquals("Y", registration("S0006").getString("Status"));
        assertEquals("M", registration("S0006").getString("CheckInFrom"));
        assertEquals("S0006", backend.list("registerLogs").getJSONObject(0).getString("SID"));
        // Nothing is left unsynced for the ticket after the upload.
        assertNull(dao.findUnsynced("ACT0001", "TCT0001", ""));
        // The server's changes arrive through a single sync-list call.
        assertEquals(1, backend.received("/qpass/ActivityRegisterSyncListByTimeHead_V1_3").size());
        // S0007 was already in, S0006 came from this device and S0001 from the server: 3 of 4.
        assertEquals("3/4", label(tab));
    }

    @Test
    public void refreshRemovesEventsTheServerNoLongerReturnsAndMovesEndedOnes() throws Exception {
        ManagementTabListActivity list = openManagement();
        JSONObject concert = backend.find("events", "ActivityID", "ACT0003");
        // An end time in the past should move the concert to the ended tab on refresh.
        concert.put("ActivityEndTime", "2026-01-01 00:00:00");
        // Emptying ACT0002's manager list is how the test makes that event disappear for this
        // user.
        backend.find("events", "ActivityID", "ACT0002").put("Managers", new JSONArray());

        // The list view's parent is the swipe layout that drives the refresh.
        pull((SwipeRefreshLayout) events(list, 0).getParent());

        // Ongoing drops from four to two: Family Sports Day is gone and Charity Concert has moved
        // to the ended tab.
        assertEquals(Arrays.asList("Tech Expo 2030", "Spring Developer Day"), names(events(list, 0)));
        // The dropped event is deleted from both local tables, not just hidden.
        assertNull(new ActivityManagementTable(list).queryByActivity("ACT0002"));
        assertNull(new ActivityTicketTable(list).queryByActivity("ACT0002"));
        ((TabLayout) list.findViewById(R.id.tabs2)).getTabAt(1).select();
        app.step(Duration.ofMillis(10));
        assertEquals(Arrays.asList("Charity Concert", "Autumn Trip 2025"), names(events(list, 1)));
    }

    @Test
    public void supportModeChangeRestartsTheTabInTheNewMode() throws Exception {
        ManagementActivityTab tab = openTicket("Tech Expo 2030", "Expo pass");
        // In normal mode the switch-to-support item is shown.
        assertTrue(menu(tab).findItem(R.id.action_change_support).isVisible());
        shadowOf(tab).clickMenuItem(R.id.action_change_support);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first choice is taken; the tab then finishes and a new one opens.
        shadowOf(dialog).clickOnItem(0);
        assertTrue(app.runUntil(() -> app.top() != tab, Duration.ofSeconds(10)));

        // The server's ticket, the first in ACT0010's TicketList, now carries mode S.
        assertEquals("S", expoPass().getString("SupportModeStatus"));
        ManagementActivityTab restarted = app.top();
        assertTrue(app.runUntil(() -> !swipe(restarted).isRefreshing(), Duration.ofSeconds(10)));
        // stand-by counts against the ticket's quota of 5
        assertEquals("2/5", label(restarted));
        assertEquals("正常報到: 2 後補報到: 0", text(restarted, R.id.textViewStandByHead));
        // The menus swap: the restarted tab offers the opposite mode change.
        assertTrue(menu(restarted).findItem(R.id.action_change_support_on).isVisible());
        assertFalse(menu(restarted).findItem(R.id.action_change_support).isVisible());
    }

    private JSONObject expoPass() throws Exception {
        return backend.find("events", "ActivityID", "ACT0010").getJSONArray("TicketList").getJSONObject(0);
    }

    @Test
    public void subLevelSwitchRestartsTheTabOnTheChosenCheckpoint() {
        ManagementActivityTab tab = openTicket("Tech Expo 2030", "Expo pass");
        // The tab starts on the first checkpoint, where 2 of 3 are checked in.
        assertEquals("關卡: Main gate", text(tab, R.id.textViewSubLevel));
        assertEquals("2/3", label(tab));
        shadowOf(tab).clickMenuItem(R.id.action_change_sublevel);
        // Item 1 picks the second checkpoint; the tab restarts on it with that checkpoint's own
        // count, 1 of 3.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(app.runUntil(() -> app.top() != tab, Duration.ofSeconds(10)));

        ManagementActivityTab restarted = app.top();
        assertTrue(app.runUntil(() -> !swipe(restarted).isRefreshing(), Duration.ofSeconds(10)));
        assertEquals("關卡: Hall B", text(restarted, R.id.textViewSubLevel));
        assertEquals("1/3", label(restarted));
    }

    @Test
    public void scannerSettingsStoreVibrateAndTone() {
        // Family Sports Day has one ticket, so no ticket row is clicked.
        ManagementActivityTab tab = openTicket("Family Sports Day", null);
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(2).select();
        app.step(Duration.ofMillis(10));
        // The scanner settings item is visible once the third tab, index 2, is selected.
        assertTrue(menu(tab).findItem(R.id.action_scanner_setting).isVisible());
        shadowOf(tab).clickMenuItem(R.id.action_scanner_setting);
        app.step(Duration.ofMillis(10));
        ScannerSettingActivity settings = app.top();
        CheckBox tone = settings.findViewById(R.id.checkBoxTone);
        // Tone starts ticked; unticking it is expected to write "2" to SystemPrefs slot two right
        // away.
        assertTrue(tone.isChecked());
        tone.performClick();
        assertEquals("2", new SystemPrefs(RuntimeEnvironment.getApplication()).getSlotTwo());
    }
}
