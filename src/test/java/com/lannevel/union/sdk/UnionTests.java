/*
 * Provides what the union SDK's Robolectric tests share. start feeds SETTINGS to both ad tools and
 * makes a fresh activity current. The listener factories put every result into a list that a test
 * then waits on with await, which drives the main looper until a condition holds. events and field
 * read back the reports that were logged under the ReportHandler tag. Tests call start before
 * loading anything, because the loaders read their waterfalls from the settings handed over there.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the union SDK's tests share: settings, a current activity, the reports sent, waiting. */
public final class UnionTests {
    /** Slot 7: a waterfall whose first layer fails (empty unit id), then three that load; slot 8: a full-screen one. */
    public static final String SETTINGS = "{\"data\":{\"app_id\":{\"gdt\":\"g\",\"tt\":\"t\"},\"uroi_enable\":true,"
            + "\"uroi_app_id\":\"u\",\"as\":[{\"slot_id\":7,\"wf\":{\"req_count\":1,\"so\":["
            + "{\"id\":\"gdt\",\"si\":\"\",\"pos\":1,\"vt\":60,\"cpm\":\"100\"},{\"id\":\"tt\",\"si\":\"a?ticket=7a\",\"pos\":2,\"vt\":60,\"cpm\":\"90\"},"
            + "{\"id\":\"gdt\",\"si\":\"b\",\"pos\":3,\"vt\":60,\"cpm\":\"80\"},{\"id\":\"tt\",\"si\":\"c\",\"pos\":4,\"vt\":60,\"cpm\":\"70\"}]}},"
            + "{\"slot_id\":8,\"name\":\"full_screen\",\"wf\":{\"req_count\":1,\"so\":[{\"id\":\"tt\",\"si\":\"f\",\"pos\":1,\"vt\":60,\"cpm\":\"90\"}]}}]}}";

    private UnionTests() {
    }

    /** Hands the settings to AdTool and AdUnionTool and starts an activity that becomes the current one. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so the lifecycle callbacks record it as the
        // current activity.
        app.registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
        // Both tools get the same JSON, so the adx side and the union side see the same slots and
        // app ids.
        AdTool.getAdTool().init(app, SETTINGS);
        AdUnionTool.getAdTool().init(app, SETTINGS);
        // setup drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    /**
     * The unit id may carry a ticket, as in "a?ticket=7a", which the duplicate check in the cache
     * tests compares.
     */
    public static UnionAdSlot slot(long slotId, String unitId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setUnitId(unitId);
        return slot;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField only sees fields declared on type itself, and the null receiver below
        // limits this to static fields; setAccessible allows private ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Shows a view in the activity (its exposure). */
    public static void attach(Activity activity, View view) {
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
    }

    /** The reports sent under an event name, as the adx tracker logged them. */
    public static List<String> events(String name) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportHandler")) {
            // The trailing space keeps "union_preload" from also matching "union_preload_error"
            // reports.
            if (item.msg.startsWith(name + " ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    /** A field of a logged report or U-ROI record ("" when absent). */
    public static String field(String logged, String name) {
        // The name must follow "{" or a space, so "unit_id" does not match inside "xunit_id". For
        // "{unit_id=d?ticket=7a, sdk=tt}" the value is "d?ticket=7a", read up to the next comma or
        // brace.
        Matcher m = Pattern.compile("[{ ]" + name + "=([^,}]*)").matcher(logged);
        // Returning "" rather than null keeps fields' list aligned one-to-one with the reports.
        return m.find() ? m.group(1) : "";
    }

    public static List<String> fields(List<String> logged, String name) {
        List<String> values = new ArrayList<>();
        for (String l : logged) {
            values.add(field(l, name));
        }
        return values;
    }

    /** Runs the main looper, posts due within 800 ms too, until done (other threads post to it); at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock, because runToNextTask moves the looper's own clock
        // forward.
        long end = System.currentTimeMillis() + 5000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            // This is how far ahead the next post is on the looper clock. For example, 300 ms
            // means that post runs now by advancing the clock, while 2000 ms is left alone and the
            // condition is checked instead.
            long ahead = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            // The condition is only checked when no post is due within 800 ms, so work scheduled
            // shortly is always run before a test looks at its results.
            if (ahead > 0 && ahead <= 800) {
                main.runToNextTask();
            } else if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets other threads post to the main looper between turns.
            Thread.sleep(5);
        }
    }

    /** Lets posted work run (and work of other threads post) for a moment. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 200;
        // Done becomes true after 200 ms of wall time, but posts due within 800 ms still run first
        // and can stretch the wait.
        await(() -> System.currentTimeMillis() > end);
    }

    // Load listeners: each adds the ads it gets, or the error code, to out.

    public static UnionFeedAd.UnionFeedAdListener feed(List<Object> out) {
        return new UnionFeedAd.UnionFeedAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(List<UnionFeedAd> ads) { out.addAll(ads); }
        };
    }

    public static UnionBannerAd.UnionBannerAdListener banner(List<Object> out) {
        return new UnionBannerAd.UnionBannerAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(List<UnionBannerAd> ads) { out.addAll(ads); }
        };
    }

    public static UnionDrawVideoAd.UnionDrawVideoAdListener draw(List<Object> out) {
        return new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(List<UnionDrawVideoAd> ads) { out.addAll(ads); }
        };
    }

    public static UnionInteractionAd.UnionInteractionAdListener interaction(List<Object> out) {
        return new UnionInteractionAd.UnionInteractionAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(List<UnionInteractionAd> ads) { out.addAll(ads); }
        };
    }

    /**
     * Full-screen, reward and splash listeners get one ad per load, so they add it without
     * unpacking a list.
     */
    public static UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreen(List<Object> out) {
        return new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(UnionFullScreenVideoAd ad) { out.add(ad); }
        };
    }

    public static UnionRewardVideoAd.UnionRewardVideoAdListener reward(List<Object> out) {
        return new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(UnionRewardVideoAd ad) { out.add(ad); }
        };
    }

    public static UnionSplashAd.UnionSplashAdListener splash(List<Object> out) {
        return new UnionSplashAd.UnionSplashAdListener() {
            public void onError(int code, String message) { out.add(code); }
            public void onLoad(UnionSplashAd ad) { out.add(ad); }
            // A splash timeout is stored as the string "timeout", which sets it apart from both
            // error codes and ads.
            public void onTimeout() { out.add("timeout"); }
            public void onZoomOut() { }
            public boolean isSupportZoomOut() { return false; }
        };
    }

    /** Records the ad's callbacks, by name, whichever ad type it listens to. */
    public static class Calls extends ArrayList<String> implements UnionRewardVideoAd.RewardAdInteractionListener,
            UnionFullScreenVideoAd.FullScreenVideoAdInteractionListener, UnionInteractionAd.InteractionListener,
            UnionSplashAd.InteractionListener, UnionFeedAd.InteractionListener {
        /**
         * Every variant of show or click records the same name, so one expected list fits every ad
         * type.
         */
        public void onAdShow() { add("show"); }
        public void onAdVideoBarClick() { add("click"); }
        public void onVideoComplete() { add("complete"); }
        public void onVideoError() { add("error"); }
        public void onRewardVerify(boolean verify, int amount, String name) { add("reward"); }
        public void onAdClose() { add("close"); }
        public void onAdShow(View view) { add("show"); }
        public void onAdClick(View view) { add("click"); }
        public void onAdSkip() { add("skip"); }
    }
}
