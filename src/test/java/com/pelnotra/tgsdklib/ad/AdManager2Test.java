/*
 * Drives the TG ad engine through TGSDK's static front, as TgAdManager does, against a local HTTP
 * ad server whose per-path hit counts show the engine's tracking calls. setUp clears the
 * AdManager2 and AdStore singletons, registers UnionActivityUtils for activity callbacks, and
 * records each listener callback in events as a short string. The engine works on its own threads
 * and posts to the paused main looper. For that reason await runs short posts while it polls,
 * retryAfter steps over the long back-off delays one by one, and drain after each test waits until
 * no engine thread is running. Tests read the started activities from the shadow and drive their
 * views by index.
 */
package com.pelnotra.tgsdklib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.TgAdManager;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.pelnotra.tgsdklib.TGVideoActivity;
import com.pelnotra.tgsdklib.TGWebActivity;
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.server.LocalServer;

/**
 * The TG SDK's ad engine through TGSDK's front, as TgAdManager calls it, against the local ad server.
 * A plain Application keeps the app's own start (which also starts the ad SDKs) out of these runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManager2Test {
    private static final String UNIT = "unit1";
    /**
     * Copy-on-write because callbacks can add from the engine's threads while the test reads or
     * clears the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.reset();
        // Dropping both singletons gives each test a fresh engine and store, with no cached ad or
        // back-off left from before.
        for (Class<?> c : new Class<?>[] {AdManager2.class, AdStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Registered so UnionActivityUtils gets lifecycle callbacks for the activities these tests
        // build.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback becomes one string; close carries whether the ad completed, as in
        // "close:true".
        TGSDK.setADListener(new ITGADListener() {
            public void onShowSuccess(String id, String extra) { events.add("show"); }
            public void onShowFailed(String id, String extra, String msg) { events.add("showFailed:" + msg); }
            public void onADClick(String id, String extra) { events.add("click"); }
            public void onADClose(String id, String extra, boolean complete) { events.add("close:" + complete); }
        });
        TGSDK.initialize(activity, new TGSDKServiceResultCallBack() {
            public void onFailure(Object sender, String msg) { }
            public void onSuccess(Object sender, Map<String, String> result) { }
        });
    }

    /** Lets the engine's threads and what they post finish, so that none reaches the next test. */
    @After
    public void drain() throws Exception {
        // Ends once three checks in a row, 20 ms apart, find no other thread with a com.pelnotra
        // frame on its stack; a busy check starts the count again. Each check first runs await(()
        // -> true), so due main-looper posts run and can let engine threads finish.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            await(() -> true);
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                busy |= t.getKey() != Thread.currentThread() && Arrays.toString(t.getValue()).contains("com.pelnotra");
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * The cache-id callbacks log only whether the id is empty, so "award:false" means a reward
     * video was cached under a non-empty id.
     */
    private void preloadAd() throws Exception {
        TGSDK.preloadAd(activity, new ITGPreloadListener() {
            public void onPreloadSuccess(String id) { events.add("preloadSuccess"); }
            public void onPreloadFailed(String id, String msg) { events.add("preloadFailed:" + msg); }
            public void onAwardVideoLoaded(String cacheId) { events.add("award:" + cacheId.isEmpty()); }
            public void onInterstitialLoaded(String id) { events.add("interstitial"); }
            public void onInterstitialVideoLoaded(String cacheId) { events.add("video:" + cacheId.isEmpty()); }
        });
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    private static long ahead() {
        // Milliseconds on the looper clock until the main looper's next scheduled task.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /** Runs the main looper (posts due within 800 ms too, the downloader's delay) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass runs what is due. If the next post is at most 800 ms away, the clock moves
            // to it and runs it; posts further off, such as back-offs of a minute or more, are
            // left for retryAfter. Only when nothing is that close is done checked, and after 10 s
            // of real time the wait fails.
            main.idle();
            if (ahead() > 0 && ahead() <= 800) {
                main.runToNextTask();
            } else if (done.getAsBoolean()) {
                return;
            } else {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        }
    }

    /** Waits for the back-off to be scheduled, checks its delay and lets it pass. */
    private static void retryAfter(long delay) throws InterruptedException {
        // A post more than 800 ms ahead is the back-off, since await runs the shorter ones; its
        // delay must match exactly, for example 60000 for the first retry.
        await(() -> ahead() > 800);
        assertEquals(delay, ahead());
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
    }

    private static View child(Activity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Views sit by index in the activity's single root group: the tests use index 0 for the
        // video or web view and index 1 for a view whose click closes the activity.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /** A press of the back key as the phone sends it: down, then up. */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // Robolectric records started activities without running them, so the intent is taken,
        // checked against the expected class and built into that activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void preloadDownloadsTheFirstCreative() throws Exception {
        assertFalse(TGSDK.couldShowAd(UNIT));
        preloadAd();
        await(() -> server.count("/track/c1/loadSuccess") == 1);
        // One preload gives success, then reward and interstitial video callbacks with non-empty
        // cache ids.
        assertEquals(Arrays.asList("preloadSuccess", "award:false", "video:false"), events);
        assertEquals(1, server.count("/track/c1/loadBegin"));
        assertEquals(1, server.count("/files/placeholder.mp4"));
        // The first creative's file exists at the path AdStore records.
        assertTrue(new File(AdStore.getInstance().cachedPaths).isFile());
        assertTrue(TGSDK.couldShowAd(UNIT));
        Field instance = AdManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager2.getInstance().preload(); // without init: the response makes its downloader
        await(() -> server.count("/track/c1/loadSuccess") == 2);
    }

    @Test
    public void showAdOpensThePlayerAndLoadsTheNextCreative() throws Exception {
        TGSDK.showAd(activity, UNIT);
        // Before any preload, showAd fails at once with the not-ready message.
        assertEquals(Arrays.asList("showFailed:AD Not Ready"), events);
        preloadAd();
        await(() -> TGSDK.couldShowAd(UNIT));
        TGSDK.showAd(activity, UNIT);
        assertTrue(events.contains("show"));
        assertEquals(TGVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Showing tracks c1's start and makes the engine download the next creative, c2, so a
        // second reward video is cached.
        await(() -> server.count("/track/c1/start") == 1 && server.count("/track/c2/loadSuccess") == 1);
        assertEquals(2, count("award:false"));
    }

    @Test
    public void completedVideoOpensTheCompanionWhichReportsItsLoadAndClosesOnBack() throws Exception {
        preloadAd();
        await(() -> TGSDK.couldShowAd(UNIT));
        TGSDK.showAd(activity, UNIT);
        TGVideoActivity player = started(activity, TGVideoActivity.class);
        VideoView video = (VideoView) child(player, 0);
        // The player plays the first of the comma-separated cached paths.
        assertEquals(AdStore.getInstance().lastCachedPaths.split(",")[0], shadowOf(video).getVideoPath());
        video.performClick();
        // Completion closes the player and opens the companion page.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        TGWebActivity page = started(player, TGWebActivity.class);
        WebView web = (WebView) child(page, 0);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        back(page);
        assertTrue(page.isFinishing());
        // Five c1 hits: complete, then the page's start, load begin, load success and close.
        await(() -> server.count("/track/c1/complete") + server.count("/track/c1/webStart")
                + server.count("/track/c1/webLoadBegin") + server.count("/track/c1/webLoadSuccess")
                + server.count("/track/c1/webClose") == 5);
        // The first three events are the preload's, so show, click and close:true follow them.
        assertEquals(Arrays.asList("show", "click", "close:true"), events.subList(3, 6));
    }

    @Test
    public void videoWithoutCompanionStaysAndReportsErrorClickAndClose() throws Exception {
        preloadAd();
        await(() -> TGSDK.couldShowAd(UNIT));
        TGSDK.showAd(activity, UNIT);
        // The first show's player is not used; its intent is only taken so that started below
        // reads the second.
        shadowOf(activity).getNextStartedActivity();
        await(() -> count("award:false") == 2);
        TGSDK.showAd(activity, UNIT);
        TGVideoActivity player = started(activity, TGVideoActivity.class);
        VideoView video = (VideoView) child(player, 0);
        // This time the second cached path plays, the creative without a companion.
        assertEquals(AdStore.getInstance().lastCachedPaths.split(",")[1], shadowOf(video).getVideoPath());
        events.clear();
        // A play error reports showFailed with its what and extra values, 1 and 0; completion
        // afterwards leaves the player open, as there is no page to go to.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(player.isFinishing());
        video.performClick();
        // The view at index 1 closes the player, and close still reports complete true after the
        // error.
        child(player, 1).performClick();
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("showFailed:Video play error: 1,0", "click", "close:true"), events);
        // Seven c2 hits in all, five of which are each checked to occur once.
        await(() -> server.count("/track/c2/") == 7);
        for (String hit : new String[] {"start", "fail", "complete", "click", "cancel"}) {
            assertEquals(hit, 1, server.count("/track/c2/" + hit));
        }
        await(() -> server.count("/track/c3/loadSuccess") == 1); // the last creative too, no new request
        // A single /ads request served all three creatives.
        assertEquals(1, server.count("/ads"));
    }

    @Test
    public void companionPageReportsClickLoadFailureNotLoadedAndClose() throws Exception {
        preloadAd();
        await(() -> TGSDK.couldShowAd(UNIT));
        TGSDK.showAd(activity, UNIT);
        TGVideoActivity player = started(activity, TGVideoActivity.class);
        shadowOf((VideoView) child(player, 0)).getOnCompletionListener().onCompletion(null);
        TGWebActivity page = started(player, TGWebActivity.class);
        WebView web = (WebView) child(page, 0);
        // The page loads the companion ad's url as the store holds it.
        String url = AdStore.getInstance().companionAd.getString("url");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        events.clear();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A navigation counts as a click, and a load error goes to the preload listener's failure
        // with its description; a finish after that error reports no load success.
        client.shouldOverrideUrlLoading(web, url + "?clicked=1");
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", url);
        client.onPageFinished(web, url);
        child(page, 1).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("click", "preloadFailed:host lookup", "close:true"), events);
        await(() -> server.count("/track/c1/webClick") + server.count("/track/c1/webLoadFail")
                + server.count("/track/c1/webClose") == 3);
        // Drained before the last check, so a late webLoadSuccess hit cannot arrive after it.
        drain();
        assertEquals(0, server.count("/track/c1/webLoadSuccess"));
    }

    /** TgAdManager's preload keeps the engine's reason, and its next load that finds no ad says it. */
    @Test
    public void failedRequestsBackOffThenGiveUpAndTheNextTgLoadSaysWhy() throws Exception {
        // Every ad request is answered with HTTP 500 and an empty body.
        server.route("/ads", exchange -> LocalServer.send(exchange, 500, "text/plain", new byte[0]));
        TgAdManager.adPreloaded = false;
        TgAdManager.preloadAds();
        // The back-off grows through 1, 2, 5 and 10 minutes, then stays at 10; after the first
        // request and six retries, seven in all, the engine stops asking.
        for (long delay : new long[] {60_000, 120_000, 300_000, 600_000, 600_000, 600_000}) {
            retryAfter(delay);
        }
        await(() -> server.count("/ads") == 7);
        drain();
        // Started after the engine gave up; the load finds no ad and reports code 60007 with a
        // message carrying the engine's HTTP 500.
        TgAdManager.initSdk(activity, false);
        TgAdManager.loadRewardVideoAd(new UnionAdSlot(), "ymb", new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            public void onError(int code, String message) { events.add(code + " " + message); }
            public void onLoad(UnionRewardVideoAd ad) { }
        }, null, "", false);
        assertEquals(Arrays.asList("60007 请求ymb激励视频广告失败 HTTP 500"), events);
        preloadAd(); // having given up, a new preload asks again
        await(() -> server.count("/ads") == 8);
    }

    @Test
    public void expiredAdRequestsAgainAndMissingFileLoadsAnother() throws Exception {
        preloadAd();
        await(() -> TGSDK.couldShowAd(UNIT));
        // Expiry is in epoch seconds; one second ago makes the held ad expired, and the check
        // itself starts a new request.
        AdStore.getInstance().expirationTime = String.valueOf(System.currentTimeMillis() / 1000 - 1);
        assertFalse(TGSDK.couldShowAd(UNIT));
        await(() -> count("award:false") == 2);
        assertEquals(2, server.count("/ads"));
        assertTrue(TGSDK.couldShowAd(UNIT));

        // Deleting the current creative's file makes it unshowable, and the check moves on to
        // another creative.
        assertTrue(new File(AdStore.getInstance().cachedPaths).delete());
        assertFalse(TGSDK.couldShowAd(UNIT));
        await(() -> count("award:false") == 3); // a later creative, its path out of step with the index,
        assertFalse(TGSDK.couldShowAd(UNIT)); // so the next check asks for new creatives
        await(() -> count("award:false") == 4);
        assertTrue(TGSDK.couldShowAd(UNIT));
    }

    @Test
    public void errorResponseAndFailedDownloadsBackOffThenGiveUp() throws Exception {
        // The first /ads request gets a 200 with an error body, and from the second on the handler
        // that route returned answers. It is held in ads[0] because the lambda cannot read a local
        // variable before that variable is assigned.
        HttpHandler[] ads = new HttpHandler[1];
        ads[0] = server.route("/ads", exchange -> {
            if (server.count("/ads") > 1) {
                ads[0].handle(exchange);
            } else {
                LocalServer.send(exchange, 200, "application/json", "{\"error\":\"no fill\"}".getBytes("UTF-8"));
            }
        });
        // Every creative download fails with 404.
        server.route("/files/", exchange -> LocalServer.send(exchange, 404, "text/plain", new byte[0]));
        preloadAd();
        // The error body is backed off like a failed request, 60 s, and the retry gets an ad whose
        // downloads then fail.
        retryAfter(60_000);
        await(() -> server.count("/files/") == 2);
        // Each failed round of downloads backs off 60, 120, 300, 600 and 600 s; those five retries
        // bring the file requests to seven before loadFail is tracked for c1.
        for (long delay : new long[] {60_000, 120_000, 300_000, 600_000, 600_000}) {
            retryAfter(delay);
        }
        await(() -> server.count("/track/c1/loadFail") == 1);
        assertEquals(7, server.count("/files/"));
        // One preloadSuccess for the ad response, then a single preloadFailed once the downloads
        // have given up.
        assertEquals(Arrays.asList("preloadSuccess", "preloadFailed:Download failed\uff1ahttp error"), events);
    }
}
