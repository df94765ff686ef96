package com.taltario.activitycloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import app.activity2.CloudDatabaseHelper;
import app.auth2.UserPreferences;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way the system would: starts the launcher activity through its intent filter,
 * starts each activity that the top one starts (an activity already in the stack is brought back
 * with onNewIntent where its launch mode or the intent's flags say so), and hands a finished
 * activity's result back to the one that asked for it.
 */
public class AppRunner {
    /**
     * The three deques move in lockstep. Every push or pop on one is matched on the others, so the
     * same depth in each describes the same activity, top first.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    /** Whether the activity below asked for the result of each activity in the stack. */
    private final Deque<Boolean> forResult = new ArrayDeque<>();

    /**
     * A runner starts like a new process: nothing that an earlier test left in statics (the cached
     * user, the database helper of an earlier test's app, the file provider's roots).
     */
    public AppRunner() {
        settleEarlierWork();
        ReflectionHelpers.setStaticField(UserPreferences.class, "currentUser", null);
        ReflectionHelpers.setStaticField(UserPreferences.class, "userToken", null);
        CloudDatabaseHelper.closeInstance();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Background tasks that an earlier test left running would post their results into this test:
     * let them end, and drop what they posted for that test's screens, which are gone.
     */
    private static void settleEarlierWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s of real time for the AsyncTask pool to have no running or queued task,
        // then goes on regardless.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
        }
        // An idle that throws is retried, up to 100 times. The first idle that runs through ends
        // the loop; after 100 failures the rest stays queued.
        for (int i = 0; i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException goneScreen) {
                // a result for a screen of the earlier test
            }
        }
    }

    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Throws when the package declares no launcher activity; with several, the first match is
        // used.
        ResolveInfo info = found.get(0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the launcher activity and runs until the app settles. */
    public static AppRunner launch() {
        AppRunner runner = new AppRunner();
        runner.start(launcherIntent());
        return runner;
    }

    public <T extends Activity> T start(Intent intent) {
        return start(intent, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent, boolean resultWanted) {
        // The intent needs an explicit component, because both reusable and Class.forName read it.
        ActivityController<? extends Activity> existing = reusable(intent);
        if (existing != null) {
            // Everything above the reused activity is destroyed without handing back a result, and
            // its intent and flag go with it. If the reused one is already on top, nothing is
            // popped.
            while (stack.peek() != existing) {
                stack.pop().pause().stop().destroy();
                intents.pop();
                forResult.pop();
            }
            existing.newIntent(intent).resume();
            return (T) existing.get();
        }
        ActivityController<? extends Activity> top = stack.peek();
        // A destroyed top can only be the last activity, finished in step but left on the stack.
        // Otherwise the old top is only paused, not stopped, before the new one is set up.
        if (top != null && top.get().isDestroyed()) {
            // the app had been left: the new activity starts alone
            stack.pop();
            intents.pop();
            forResult.pop();
        } else if (top != null) {
            top.pause();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.push(controller);
            intents.push(intent);
            forResult.push(resultWanted);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> reusable(Intent intent) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // An activity missing from the manifest fails the start here.
            throw new IllegalStateException(e);
        }
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (ActivityController<? extends Activity> controller : stack) {
            boolean same = controller.get().getClass().getName().equals(intent.getComponent().getClassName());
            // The stack iterates top first, so the topmost instance of the class is picked.
            // Single-top reuses only an instance that is already on top.
            if (same && (clearTop || (singleTop && controller == stack.peek()))) {
                return controller;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        // Fails when the stack is empty. A wrong T fails with ClassCastException where the result
        // is assigned.
        return (T) stack.peek().get();
    }

    /** Idles the main looper, follows started and finished activities, and advances the clock by step. */
    public void step(Duration step) {
        shadowOf(Looper.getMainLooper()).idleFor(step);
        // With no activity there is nothing to follow, but the clock has still moved.
        boolean changed = !stack.isEmpty();
        while (changed) {
            changed = false;
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult asked = shadow.peekNextStartedActivityForResult();
            Intent next = shadow.getNextStartedActivity();
            // A startActivityForResult call lands in both the plain queue and the for-result
            // queue. When the next entries match, they are one start, and the for-result entry is
            // taken too so the two queues stay aligned.
            boolean resultWanted = asked != null && next != null && asked.intent.filterEquals(next);
            if (resultWanted) {
                shadow.getNextStartedActivityForResult();
            }
            // Only explicit intents into the app's own package are started. Any other started
            // intent has already been taken off the queue and is dropped.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top.getPackageName())) {
                start(next, resultWanted);
                changed = true;
            } else if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                Intent doneIntent = intents.pop();
                done.pause().stop().destroy();
                ActivityController<? extends Activity> parent = stack.peek();
                // The parent gets the result before it resumes. The result is matched to the
                // request through the intent that started the finished activity, which is why
                // intents are kept beside the stack.
                if (forResult.pop()) {
                    shadowOf(parent.get()).receiveResult(doneIntent, shadow.getResultCode(), shadow.getResultIntent());
                }
                parent.resume();
                changed = true;
            } else if (top.isFinishing() && !top.isDestroyed()) {
                // the last activity finished: the app is left
                stack.peek().pause().stop().destroy();
            }
            // Idling after each change runs what the new or resumed activity posted, which may
            // start or finish another activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Steps until the condition holds, for at most the given time of real and looper time. */
    public boolean runUntil(BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        // The condition is tested before the clock, so a condition met by the last step still
        // counts. Each round takes at least 10 ms of real time and moves the looper 100 ms, so a
        // 15 s timeout can move the looper clock up to about 150 s.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
