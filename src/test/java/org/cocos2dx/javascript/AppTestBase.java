/*
 * Base class for the activity tests. It captures System.out, where the JavaScript sent by the
 * bridge is printed, and clears static ad state before each test. After each test it destroys
 * every activity it started. start builds the activity with Robolectric and drains the main
 * looper. idle, logs and await let tests step the looper and read the android log, and js and
 * count read back the captured text.
 */
package org.cocos2dx.javascript;

import android.os.Looper;

import com.appbox.baseutils.SHP;
import com.lannevel.union.sdk.cache.AdCacheStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts AppActivity as the manifest does and keeps what the app sent to JavaScript (printed by the bridge). */
public abstract class AppTestBase {
    public static final String USER_DATA_FILE = "file_user_data";
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private Thread.UncaughtExceptionHandler crashHandler;
    /**
     * Static so that the static start can record its controllers; restore destroys them and clears
     * the list after each test.
     */
    private static final List<ActivityController<AppActivity>> started = new ArrayList<>();

    @Before
    public void captureJs() {
        out = System.out;
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        System.setOut(new PrintStream(printed, true));
        // Static state outlives a test, so the ad flag and both ad caches are reset each time.
        AppActivity.isAdInit = false;
        AdCacheStore.feedAds.clear();
        AdCacheStore.interactionAds.clear();
    }

    @After
    public void restore() {
        // LocalBroadcastManager outlives a test: the receivers of its activities must go with it.
        for (ActivityController<AppActivity> controller : started) {
            // Skipped when the test has already destroyed the activity, since a second destroy is
            // not needed.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        started.clear();
        System.setOut(out);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public String js() {
        return printed.toString();
    }

    public int count(String text) {
        // The limit -1 keeps trailing empty parts, so a match at the very end still counts. For
        // example, "xab" split on "ab" gives "x" and "", so the count is 1.
        return js().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    public static ActivityController<AppActivity> start(boolean agreedBefore) {
        if (agreedBefore) {
            // Stores consent as if it had been given on an earlier run, before the activity is
            // built.
            SHP.putBoolean(USER_DATA_FILE, "is_first_enter", false);
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        started.add(controller);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Runs the main looper until the condition holds (work on other threads), 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition and fails once 10000 ms have passed. It then runs queued
        // main-looper work and sleeps 20 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
