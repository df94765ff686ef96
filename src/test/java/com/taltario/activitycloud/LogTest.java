/*
 * Checks that the tracker writes start, leave and error rows to apptracker.db and that upload
 * rounds send and mark them. Reflection resets the process-wide scheduler, reporter and crash
 * handler before and after every test. Each test drives the app or LogHelper, calls round, and
 * then reads the database read-only through count and unsent. The sendstate column is what the
 * tests read. It stays null when a round skips uploading for lack of network, becomes 'N' after a
 * failed attempt, and becomes 'Y' once the row is sent.
 */
package com.taltario.activitycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.taltario.camp.apptracker.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.auth2.LogHelper;
import app.notify.SessionCleaner;
import app.report.UploadScheduler;
import app.tracker.TrackerDbHelper;
import backend.Backend;

/**
 * Usage and error logs: the app's start and leaving, failed requests and uncaught errors go to
 * apptracker.db, and UploadScheduler's rounds take them to the stand-in's ClientLog endpoints.
 * A round is the scheduler's own timer task (schedule2), which runs at once; the tests wait for it
 * on the scheduler's timer instead of its 60 s period.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private Backend backend;
    private Context context;
    /**
     * network keeps the shadow's initial active network, so a test that clears it can restore it
     * later.
     */
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        context = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        // Clearing here as well as in tearDown means no test starts with a scheduler, reporter or
        // handler left over from an earlier one.
        forgetTracker();
    }

    @After
    public void tearDown() throws Exception {
        forgetTracker();
    }

    /** The tracker's state lives in statics for the process: each test starts as a new process. */
    private static void forgetTracker() throws Exception {
        UploadScheduler scheduler = scheduler();
        if (scheduler != null) {
            // The scheduler is cancelled before its reference is dropped, so no round from this
            // test runs on into the next.
            scheduler.cancel();
        }
        setStatic(UploadScheduler.class, "instance", null);
        setStatic(ErrorReporter.class, "reporter", null);
        setStatic(ErrorReporter.class, "userIdProvider", null);
        // Only the handler the app installed is removed. Any other default handler stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof SessionCleaner) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Closing the helper makes the next test reopen apptracker.db instead of reusing this
        // test's connection.
        TrackerDbHelper.closeDataBase();
    }

    @Test
    public void startAndLeaveAreUploadedWithTheDeviceFields() throws Exception {
        // The login happens before launch, so the OpenApp and CloseApp history rows and the fatal
        // error row all carry the user's ID.
        Session.login(new AppRunner(), "alice", "alice-pass1");
        AppRunner app = launchPastSplash();
        // the first page's events and playbills arrive before the app is left
        assertTrue(app.runUntil(() -> context.getFilesDir().list((dir, name) -> name.startsWith("playbill-")).length == 3,
                Duration.ofSeconds(20)));
        MainActivity main = app.top();
        // A throw on a separate thread reaches the default uncaught-exception handler, which must
        // record it as an error row with ErrorType "0". The join makes sure that has happened
        // before the app is left.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        // Finishing the main activity and stepping once records the leave, which is the CloseApp
        // history row.
        main.finish();
        app.step(Duration.ofMillis(10));

        round();
        JSONObject open = backend.list("openAppLogs").getJSONObject(0);
        List<String> history = new ArrayList<>();
        for (JSONObject entry : Backend.each(backend.list("historyLogs"))) {
            history.add(entry.getString("Event1") + " " + entry.optString("CampUserId"));
            // Every history row shares the open log's UUID and uses platform "2".
            assertEquals(open.getString("UUID"), entry.getString("UUID"));
            assertEquals("2", entry.getString("APPPlatform"));
        }
        assertEquals("[OpenApp alice@acme.example, CloseApp alice@acme.example]", history.toString());
        JSONObject fatal = null;
        for (JSONObject entry : Backend.each(backend.list("errorLogs"))) {
            if (entry.getString("LogMessage").contains("boom")) {
                fatal = entry;
            }
        }
        assertNotNull(fatal);
        assertEquals("0", fatal.getString("ErrorType"));
        assertEquals("alice@acme.example", fatal.getString("CampUserId"));
        // The open row and the fatal row must carry the same device fields. These are the UUID
        // kept in the "uuid" preferences, the package name, version "1.0" build "1", an OS version
        // ending in the SDK level in brackets, and the build's brand and model.
        for (JSONObject entry : new JSONObject[]{open, fatal}) {
            assertEquals(context.getSharedPreferences("uuid", 0).getString("uuid", null), entry.getString("UUID"));
            assertEquals(context.getPackageName(), entry.getString("APPName"));
            assertEquals("2", entry.getString("APPPlatform"));
            assertEquals("1.0", entry.getString("APPVersion"));
            assertEquals("1", entry.getString("APPBuildVersion"));
            assertTrue(entry.getString("APPOSVersion").endsWith("(" + Build.VERSION.SDK_INT + ")"));
            assertEquals(Build.BRAND, entry.getString("PhoneBrand"));
            assertEquals(Build.MODEL, entry.getString("PhoneModel"));
        }
        assertEquals("[]", unsent().toString());
    }

    @Test
    public void failedRequestIsLoggedAndGoesUpOnceTheServerIsBack() throws Exception {
        backend.stop();
        // With the server down, the first page's search request fails and is logged as an error
        // row whose message names ActivitySearchAll.
        AppRunner app = AppRunner.launch();
        assertTrue(app.runUntil(() -> count("errorlog", "logmessage like '%ActivitySearchAll%'") > 0,
                Duration.ofSeconds(20)));

        round();
        // In SQLite, IS NOT treats NULL as an ordinary value, so a row left null would be counted
        // here. Zero in every table means the failed round marked each row 'N'.
        assertEquals(0, count("openapplog", "sendstate is not 'N'"));
        assertEquals(0, count("historylog", "sendstate is not 'N'"));
        assertEquals(0, count("errorlog", "sendstate is not 'N'"));

        // The restarted backend starts with empty lists. The next round must still resend the 'N'
        // rows, and the open log arrives exactly once.
        backend = Backend.start();
        round();
        assertEquals("[]", unsent().toString());
        assertEquals(1, backend.list("openAppLogs").length());
        JSONObject error = null;
        for (JSONObject entry : Backend.each(backend.list("errorLogs"))) {
            if (entry.getString("LogMessage").contains("ActivitySearchAll")) {
                error = entry;
            }
        }
        assertEquals("3", error.getString("ErrorType"));
        // A failed request is logged with ErrorType "3", and the logged message includes the error
        // code the request reported.
        assertTrue(error.getString("LogMessage"), error.getString("LogMessage").contains(", error code:-2"));
    }

    @Test
    public void roundWaitsForTheNetworkAndSendsThirtyRowsOfATable() throws Exception {
        // With no active network the round uploads nothing. Rows stay null rather than turning
        // 'N', and no request reaches the error endpoint.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // 31 rows are one more than a round sends from a single table.
        for (int i = 1; i <= 31; i++) {
            LogHelper.logLowPriority(context, "alice@acme.example", "request " + i + " failed");
        }
        round();
        assertEquals(31, count("errorlog", "sendstate is null"));
        assertEquals(0, backend.received("/serviceapi/api/ClientLog/ErrorLogMulti").size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Rows are sent in insertion order, at most 30 per table per round. This round sends
        // requests 1 to 30 and leaves request 31 null. The third round sends it as the 31st entry.
        round();
        assertEquals(30, count("errorlog", "sendstate = 'Y'"));
        assertEquals(1, count("errorlog", "sendstate is null and logmessage = 'request 31 failed'"));
        JSONArray sent = backend.list("errorLogs");
        assertEquals(30, sent.length());
        assertEquals("request 1 failed", sent.getJSONObject(0).getString("LogMessage"));

        round();
        assertEquals(31, count("errorlog", "sendstate = 'Y'"));
        assertEquals("request 31 failed", backend.list("errorLogs").getJSONObject(30).getString("LogMessage"));
    }

    @Test
    public void leavingTrimsSentRowsAndCutsOversizedTables() throws Exception {
        // With no network nothing is uploaded, so the seeded rows keep the send states given
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRunner app = launchPastSplash();
        // Lets any timer work queued during launch finish before rows are inserted behind it.
        awaitTimer();
        SQLiteDatabase db = TrackerDbHelper.getInstance(context).getWritableDatabase();
        // A recursive CTE inserts 101 error rows already marked 'Y', all dated 2000-01-01. The
        // next statement adds one 'N' row.
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 101)"
                + " INSERT INTO errorlog (createdate, sendstate) SELECT '2000-01-01', 'Y' FROM n");
        db.execSQL("INSERT INTO errorlog (createdate, sendstate) VALUES ('2000-01-01', 'N')");
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 800)"
                + " INSERT INTO historylog (createdate, sendstate) SELECT '2000-01-01', 'Y' FROM n");
        // Seeds 60,000 open-log rows with distinct create dates that sort in order, from
        // '2000-01-01 00001' to '2000-01-01 60000'.
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 60000)"
                + " INSERT INTO openapplog (createdate) SELECT printf('2000-01-01 %05d', i) FROM n");
        // Taken before leaving, because leaving adds its own CloseApp row to historylog.
        long history = count("historylog", null);

        ((MainActivity) app.top()).finish();
        app.step(Duration.ofMillis(10));

        // Leaving deletes sent error rows but keeps the 'N' one, and leaves history untouched
        // apart from the new row. The open log is cut to 50,000 rows. With the launch's own row
        // there were 60,001, so the 10,001 oldest by create date go: the seeded '00001' through
        // '10001'.
        assertEquals(0, count("errorlog", "sendstate = 'Y'"));
        assertEquals(1, count("errorlog", "sendstate = 'N'"));
        assertEquals(history + 1, count("historylog", null));
        assertEquals(50000, count("openapplog", null));
        assertEquals(0, count("openapplog", "createdate <= '2000-01-01 10001'"));
    }

    /**
     * Steps 10 ms so the launch proceeds, then 1.2 s, after which callers find MainActivity on
     * top.
     */
    private static AppRunner launchPastSplash() {
        AppRunner app = AppRunner.launch();
        app.step(Duration.ofMillis(10));
        app.step(Duration.ofMillis(1200));
        return app;
    }

    /** One round of the scheduler's timer task, run at once; returns when it is done. */
    private static void round() throws Exception {
        // schedule2 queues one upload task. awaitTimer then queues a marker behind it on the same
        // timer, so it returns only after that round has finished.
        scheduler().schedule2();
        awaitTimer();
    }

    /** Waits until the scheduler's timer has run the tasks that are due. */
    private static void awaitTimer() throws Exception {
        // The timer runs its tasks one at a time, so this 1 ms task can only count down after
        // every task due before it has run.
        CountDownLatch done = new CountDownLatch(1);
        scheduler().schedule(new TimerTask() {
            @Override
            public void run() {
                done.countDown();
            }
        }, 1);
        // The 30 s cap makes a stuck round fail the test instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static UploadScheduler scheduler() throws Exception {
        Field field = UploadScheduler.class.getDeclaredField("instance");
        field.setAccessible(true);
        return (UploadScheduler) field.get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Opened read-only for each query and closed by try-with-resources, so the test never writes
     * to the app's database.
     */
    private SQLiteDatabase trackerDb() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("apptracker.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    private long count(String table, String where) {
        try (SQLiteDatabase db = trackerDb()) {
            return DatabaseUtils.queryNumEntries(db, table, where);
        }
    }

    /** "table id state" of the rows not marked sent. */
    private List<String> unsent() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = trackerDb()) {
            for (String table : new String[]{"openapplog", "historylog", "errorlog"}) {
                // IS NOT 'Y' matches null rows as well as 'N' rows, so anything not yet sent is
                // listed.
                try (Cursor cursor = db.rawQuery("SELECT _id, sendstate FROM " + table + " WHERE sendstate IS NOT 'Y'", null)) {
                    while (cursor.moveToNext()) {
                        rows.add(table + " " + cursor.getInt(0) + " " + cursor.getString(1));
                    }
                }
            }
        }
        return rows;
    }
}
