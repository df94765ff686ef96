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
import androidx.viewpager.widget.ViewPager;

import com.taltario.activitycloud.management.LogQueryActivity;
import com.taltario.activitycloud.management.ManagementActivityTab;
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
    private static final Duration WAIT = Duration.ofSeconds(15);
    private Backend backend;
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // a device has an ANDROID_ID, which the check-in posts as its DeviceID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        app = new AppRunner();
        Session.login(app, "carol", "carol-pass1");
        app.start(AppRunner.launcherIntent());
        app.step(Duration.ofMillis(10));
        app.step(Duration.ofMillis(1200));
    }

    /** Opens the check-in tab of the ticket from the main menu's management list, as a manager does, and waits for its registrants. */
    private ManagementActivityTab openTab(String activityId, String ticketId) {
        shadowOf(app.<MainActivity>top()).clickMenuItem(R.id.action_management);
        app.step(Duration.ofMillis(10));
        ListView events = app.top().findViewById(R.id.listViewManagementActivityList);
        assertTrue(app.runUntil(() -> events.getAdapter() != null && events.getAdapter().getCount() > 0, WAIT));
        tap(events, item -> ((ActivityItem) item).getActivityId().equals(activityId));
        tap(app.top().findViewById(R.id.listViewManagementTicketList), item -> ((ActivityTicket) item).getTicketId().equals(ticketId));
        ManagementActivityTab tab = app.top();
        assertTrue(app.runUntil(() -> new ActivityRegisterDao(tab).findRegistrations(activityId, ticketId, 0, "") != null, WAIT));
        return tab;
    }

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
        ListView list = tab.findViewById(R.id.listViewRegisterList);
        return list.getAdapter().getView(sids(tab).indexOf(sid), null, list);
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        app.step(Duration.ofMillis(10));
    }

    private JSONObject registration(String sid) throws Exception {
        return backend.find("registrations", "SID", sid);
    }

    private JSONObject ticket(int index) throws Exception {
        return backend.find("events", "ActivityID", "ACT0001").getJSONArray("TicketList").getJSONObject(index);
    }

    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void managerSearchesChecksInAndCancelsFromTheList() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        page(tab, 1, RegisterListFragment.class);
        EditText search = tab.findViewById(R.id.editTextSearch);
        search.setText("素食");
        assertEquals(List.of("S0006"), sids(tab));
        search.setText("bob@");
        assertEquals(List.of("S0005"), sids(tab));

        row(tab, "S0005").findViewById(R.id.imageButtonUpload).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.runUntil(() -> row(tab, "S0005").findViewById(R.id.imageButtonCancel).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Y", registration("S0005").getString("Status"));
        assertEquals("M", registration("S0005").getString("CheckInFrom"));

        search.setText("林美華");
        row(tab, "S0007").findViewById(R.id.imageButtonCancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.runUntil(() -> row(tab, "S0007").findViewById(R.id.imageButtonUpload).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("N", registration("S0007").getString("Status"));
        assertEquals(2, backend.list("registerLogs").length());
    }

    @Test
    public void ticketCheckAnswersEachCodeAsTheServerDoes() throws Exception {
        ManagementActivityTab tab = openTab("ACT0001", "TCT0001");
        TicketCheckFragment check = page(tab, 2, TicketCheckFragment.class);
        View result = check.getView().findViewById(R.id.linearLayoutCheckResult);
        Vibrator vibrator = (Vibrator) tab.getSystemService(Context.VIBRATOR_SERVICE);

        CodeScanner.scan(check, "S0005");
        assertTrue(app.runUntil(() -> result.getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Bob Wang", text(result, R.id.txtCheckName));
        assertEquals("報到成功", text(result, R.id.txtCheckMessage));
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) result.getBackground()).getColor());
        assertEquals("Y", registration("S0005").getString("Status"));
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
        CodeScanner.scan(check, "S0005");
        assertTrue(app.runUntil(() -> text(result, R.id.txtCheckMessage).equals("此票券已報到"), WAIT));
        assertEquals(Color.parseColor("#FF9800"), ((ColorDrawable) result.getBackground()).getColor());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        CodeScanner.scan(check, "S9999");
        assertTrue(app.runUntil(() -> text(result, R.id.txtCheckMessage).equals("查無此報名資料"), WAIT));
        assertEquals("", text(result, R.id.txtCheckName));
        assertEquals(3, backend.list("registerLogs").length());
    }
}
