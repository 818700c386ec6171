/*
 * Drives every ad loader of the union SDK end to end under Robolectric, from SDK start through
 * load, show, click and removal, and checks both what reaches the app's listeners and the report
 * events the loaders emit. setUp clears the loaders' static start flags and the TG engine's
 * singletons, so every test begins with no SDK started and either calls initAll or deliberately
 * loads first. The listeners built by the shared helpers put each delivered ad, or an error code
 * as an Integer, into out. show then drives a loaded ad through its display path and records its
 * callbacks in a Calls object, which is compared as a list of names. Assertions read report events
 * back by name and field.
 */
package com.lannevel.union.sdk.loader;

import static com.lannevel.union.sdk.UnionTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.UnionTests.Calls;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;
import com.pelnotra.tgsdklib.TGVideoActivity;
import com.pelnotra.tgsdklib.ad.AdManager2;
import com.pelnotra.tgsdklib.ad.AdStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import stub.server.LocalServer;

/** The loaders as the union SDK joins them, against the ad network stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadersTest {
    private Activity activity;
    /**
     * Collects what the loaders' listeners deliver: ad objects on success and Integer error codes
     * on failure, as errorCodes asserts.
     */
    private final List<Object> out = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = start();
        // Without these resets the flags would carry over between tests, and the single init
        // report, the before-init Uroi check and the before-init error loads all depend on
        // starting unstarted.
        for (Class<?> c : new Class<?>[] {AdLoader.class, SigmobAdLoader.class, TgAdManager.class}) {
            setStatic(c, "sdkInitialized", false);
        }
        setStatic(UnionAdLoader.class, "initialized", false);
        UroiReporter.initialized = false;
        // With both singletons dropped the next use builds fresh ones, so no preloaded ad or cache
        // state from another test is found.
        setStatic(AdManager2.class, "instance", null);
        setStatic(AdStore.class, "instance", null);
    }

    /**
     * Starts the five SDK front ends with fixed app ids; a test that needs working networks calls
     * it, and calling it again must not start anything a second time.
     */
    private void initAll() {
        AdLoader.initSdk(activity, "g", true);
        UnionAdLoader.initSdk(activity, "t", false, false);
        SigmobAdLoader.initSigmob(activity, "ab", false);
        TgAdManager.initSdk(activity, false);
        UroiReporter.initialize(activity, false, "official");
    }

    @Test
    public void eachNetworkReportsItsInitOnce() {
        initAll();
        initAll();
        // Two rounds of initAll still give one union_init per network, five in all, each with
        // result 1.
        assertEquals(Arrays.asList("1", "1", "1", "1", "1"), fields(events("union_init"), "result"));
    }

    @Test
    public void eachLoadOfEachTypeHandsOverItsAdsAndReportsThem() throws Exception {
        initAll();
        // Every load uses unit id "u" and passes no fallback strategy, so a failure would land in
        // out as an Integer instead of moving to another layer.
        AdLoader.loadBannerAd(slot(1, "u"), banner(out), null, "");
        AdLoader.loadSimpleFeedAd(slot(1, "u"), feed(out), null, "");
        AdLoader.loadExpressFeedAd(slot(1, "u"), feed(out), null, "", false);
        AdLoader.loadFullScreenVideoAd(slot(1, "u"), fullScreen(out), null, "", false);
        AdLoader.loadInteractionAd(slot(1, "u"), interaction(out), null, "", false);
        AdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        AdLoader.loadSplashAd(slot(1, "u"), splash(out), null, "", 3000, false);
        AdLoader.loadDrawVideoAd(slot(1, "u"), null, draw(out), "");
        UnionAdLoader.loadSplashAd(slot(1, "u"), splash(out), null, "", 3000, false);
        UnionAdLoader.loadBannerAd(slot(1, "u"), banner(out), "");
        // Slot type 1 is set on a separate slot so loadSimpleOrFeedAd and loadDrawVideoAd are each
        // tried with it and with a default slot.
        UnionAdSlot nativeSlot = slot(1, "u");
        nativeSlot.setSlotType(1);
        UnionAdLoader.loadSimpleOrFeedAd(nativeSlot, feed(out), null, "", false);
        UnionAdLoader.loadSimpleOrFeedAd(slot(1, "u"), feed(out), null, "", false);
        UnionAdLoader.loadFullScreenVideoAd(slot(1, "u"), fullScreen(out), null, "", false);
        UnionAdLoader.loadInteractionAd(slot(1, "u"), interaction(out), null, "", false);
        UnionAdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        UnionAdLoader.loadDrawVideoAd(nativeSlot, null, draw(out), "");
        UnionAdLoader.loadDrawVideoAd(slot(1, "u"), null, draw(out), "");
        BaiduAdLoader.loadFeedAd(slot(1, "u"), feed(out), null, "");
        BaiduAdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "");
        SigmobAdLoader.loadFullScreenVideoAd(slot(1, "u"), fullScreen(out), null, "", false);
        SigmobAdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        // Twenty-one loads in all: eight from AdLoader, nine from UnionAdLoader, two each from
        // Baidu and Sigmob.
        await(() -> out.size() == 21);
        for (Object ad : out) {
            // An Integer here would be an error code, so every load must have delivered an ad.
            assertFalse(ad instanceof Integer);
        }
        settle();
        // The report counts differ by event: one fill fewer than loads and twelve ready reports,
        // while every one of the 21 loads reports its request with unit id "u".
        assertEquals(20, events("union_fill").size());
        assertEquals(12, events("union_ready").size());
        assertEquals(Collections.nCopies(21, "u"), fields(events("union_request"), "unit_id"));
    }

    @Test
    public void tgLoadsOnceItsEngineHasAnAdAndShowsIt() throws Exception {
        // The TG engine requests its ads from this local server, so it is started and reset before
        // any load.
        LocalServer server = LocalServer.start();
        server.reset();
        initAll();
        // Cleared first so the await below waits for this preload, not for a flag left by another
        // test.
        TgAdManager.adPreloaded = false;
        TgAdManager.preloadAds();
        await(() -> TgAdManager.adPreloaded);
        // Both loads deliver at once from the preloaded ad, which is why out is checked without
        // waiting.
        TgAdManager.loadFullScreenVideoAd(slot(1, "tg"), "ymb", fullScreen(out), null, "", false);
        TgAdManager.loadRewardVideoAd(slot(1, "tg"), "ymb", reward(out), null, "", false);
        assertEquals(2, out.size());
        assertEquals(2, events("union_fill").size());
        Calls calls = new Calls();
        ((UnionRewardVideoAd) out.get(1)).setAdInteractionListener(calls);
        ((UnionRewardVideoAd) out.get(1)).show(activity);
        assertEquals(Collections.singletonList("show"), calls);
        assertEquals("ymb", field(events("union_exposure").get(0), "sdk"));
        // The show started the player through an intent, which is built into an activity here so
        // its video can be driven.
        TGVideoActivity player = Robolectric.buildActivity(TGVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        // With a 10 s duration and the position at 5 s the video is halfway through; one second
        // then passes on the main looper before back is pressed.
        shadowOf(video).setDuration(10_000);
        video.seekTo(5_000);
        ShadowLooper.idleMainLooper(1_000, TimeUnit.MILLISECONDS);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("show", "close"), calls); // closed at half: no reward
        // the engine's next ad too, so none of its work outlives the test
        await(() -> server.count("/track/c1/midpoint") + server.count("/track/c1/cancel") == 2
                && TgAdManager.rewardCacheId.length() > 0);
    }

    /**
     * Sets a Calls listener on the ad and shows it by type: the full-screen types into the
     * activity, a splash into the content frame, and anything else as a feed ad, rendered and its
     * view attached to the activity. A type outside these fails the cast to UnionFeedAd.
     */
    private Calls show(Object ad) {
        Calls calls = new Calls();
        if (ad instanceof UnionRewardVideoAd) {
            ((UnionRewardVideoAd) ad).setAdInteractionListener(calls);
            ((UnionRewardVideoAd) ad).show(activity);
        } else if (ad instanceof com.lannevel.union.sdk.UnionFullScreenVideoAd) {
            ((com.lannevel.union.sdk.UnionFullScreenVideoAd) ad).setAdInteractionListener(calls);
            ((com.lannevel.union.sdk.UnionFullScreenVideoAd) ad).show(activity);
        } else if (ad instanceof UnionInteractionAd) {
            ((UnionInteractionAd) ad).setInteractionListener(calls);
            ((UnionInteractionAd) ad).show(activity);
        } else if (ad instanceof UnionSplashAd) {
            ((UnionSplashAd) ad).setInteractionListener(calls);
            ((UnionSplashAd) ad).show((FrameLayout) activity.findViewById(android.R.id.content));
        } else {
            ((UnionFeedAd) ad).setInteractionListener(calls);
            ((UnionFeedAd) ad).render();
            attach(activity, ((UnionFeedAd) ad).getView());
        }
        return calls;
    }

    @Test
    public void showsRunTheAdsCallbacksIntoTheListenersAndReports() throws Exception {
        initAll();
        AdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        UnionAdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        SigmobAdLoader.loadFullScreenVideoAd(slot(1, "u"), fullScreen(out), null, "", false);
        AdLoader.loadInteractionAd(slot(1, "u"), interaction(out), null, "", false);
        UnionAdLoader.loadInteractionAd(slot(1, "u"), interaction(out), null, "", false);
        AdLoader.loadSplashAd(slot(1, "u"), splash(out), null, "", 3000, false);
        UnionAdLoader.loadSplashAd(slot(1, "u"), splash(out), null, "", 3000, false);
        AdLoader.loadExpressFeedAd(slot(1, "u"), feed(out), null, "", false);
        UnionAdLoader.loadSimpleOrFeedAd(slot(1, "u"), feed(out), null, "", false);
        // Nine ads: two rewards, one Sigmob full-screen video, two interactions, two splashes and
        // two feeds.
        await(() -> out.size() == 9);
        List<Calls> calls = new ArrayList<>();
        for (Object ad : out) {
            calls.add(show(ad));
        }
        settle();
        List<String> video = Arrays.asList("show", "complete", "reward", "close");
        // The expected lists follow load order, so out must fill in the order the loads were made:
        // rewards complete, reward and close, the full-screen video closes without a reward,
        // interactions close, splashes skip and feeds only show.
        assertEquals(Arrays.asList(video, video, Arrays.asList("show", "complete", "close"),
                Arrays.asList("show", "close"), Arrays.asList("show", "close"), Arrays.asList("show", "skip"),
                Arrays.asList("show", "skip"), Arrays.asList("show"), Arrays.asList("show")), calls);
        assertEquals(9, events("union_exposure").size());
        // Five closes: the two rewards, the full-screen video and the two interactions; splashes
        // report a skip, and feeds no close.
        assertEquals(5, events("union_close").size());
        for (String duration : fields(events("union_show_duration"), "duration")) {
            assertTrue(duration, Long.parseLong(duration) < 60_000); // timed from the show's start
        }
    }

    @Test
    public void aClickedDownloadAdIsKeptByItsKeyAndReportedOnceWhenRemoved() throws Exception {
        initAll();
        // The app query in each unit id gives the download key of its ad, one per network: com.a,
        // com.b and com.c.
        AdLoader.loadExpressFeedAd(slot(1, "f?app=com.a"), feed(out), null, "", false);
        UnionAdLoader.loadSimpleOrFeedAd(slot(1, "f?app=com.b"), feed(out), null, "", false);
        BaiduAdLoader.loadFeedAd(slot(1, "f?app=com.c"), feed(out), null, "");
        await(() -> out.size() == 3);
        for (Object ad : out) {
            // Each view is clicked twice after its show; download_start still comes once per key,
            // while union_click counts every click, six in all.
            show(ad);
            settle();
            ((UnionFeedAd) ad).getView().performClick();
            ((UnionFeedAd) ad).getView().performClick();
        }
        assertEquals(Arrays.asList("com.a", "com.b", "com.c"), fields(events("union_download_start"), "download_key"));
        // The first removal of each key finds the kept ad and returns true, and it reports
        // download_complete; the second finds nothing, returns false and adds no second report.
        assertTrue(AdLoader.removeAdInfo("com.a") && UnionAdLoader.removeCachedAd("com.b") && BaiduAdLoader.removeCachedAd("com.c"));
        assertFalse(AdLoader.removeAdInfo("com.a") || UnionAdLoader.removeCachedAd("com.b") || BaiduAdLoader.removeCachedAd("com.c"));
        assertEquals(Arrays.asList("com.a", "com.b", "com.c"), fields(events("union_download_complete"), "download_key"));
        assertEquals(6, events("union_click").size());
    }

    /**
     * The Uroi records as logged under the UroiTracker tag, in log order, for fields and field to
     * read.
     */
    private static List<String> uroi() {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UroiTracker")) {
            records.add(item.msg);
        }
        return records;
    }

    @Test
    public void uroiReportsRewardShowsAndClicksWithTheNetworksAdnOnceInitialised() throws Exception {
        // Loaded and shown before any SDK start, so the empty log shows that reporting waits for
        // initialisation.
        AdLoader.loadRewardVideoAd(slot(1, "r?ecpm=12340"), reward(out), null, "", false);
        await(() -> out.size() == 1);
        show(out.get(0));
        settle();
        assertTrue(uroi().isEmpty());
        initAll();
        // ecpm=12340 divided by 1000 gives the price 12.34, and click=1 makes this ad report a
        // click as well as its show.
        AdLoader.loadRewardVideoAd(slot(1, "r?ecpm=12340&click=1"), reward(out), null, "", false);
        UnionAdLoader.loadRewardVideoAd(slot(1, "r"), reward(out), null, "", false);
        AdLoader.loadInteractionAd(slot(1, "i?ecpm=500"), interaction(out), null, "", false);
        await(() -> out.size() == 4);
        for (Object ad : out.subList(1, 4)) {
            show(ad);
        }
        settle();
        // Three records for three shows: the first reward's show and click under gdt, then
        // UnionAdLoader's reward under bytedance_pangle; the interaction ad adds none.
        assertEquals(Arrays.asList("gdt", "gdt", "bytedance_pangle"), fields(uroi(), "adn"));
        assertEquals(Arrays.asList("ad_show", "ad_click", "ad_show"), fields(uroi(), "operate"));
        assertEquals("12.34", field(uroi().get(0), "price"));
    }

    /** Prices are per mille: shown divided by 1000 and rounded to two decimals, 0 and 1 as nothing. */
    @Test
    public void uroiPriceFormatting() throws Exception {
        initAll();
        // 999 gives 0.999, which rounds to 1.00.
        for (String ecpm : new String[] {"999", "1", "0"}) {
            AdLoader.loadRewardVideoAd(slot(1, "r?ecpm=" + ecpm), reward(out), null, "", false);
        }
        await(() -> out.size() == 3);
        for (Object ad : out) {
            show(ad);
            // Settling after each show lets its record land before the next ad is shown, so the
            // log follows the ecpm order.
            settle();
        }
        assertEquals(Arrays.asList("1.00", "", ""), fields(uroi(), "price"));
    }

    /** The listener gets 60001 for a missing slot and the network's own code for a failed load; reports say which. */
    @Test
    public void errorCodes() throws Exception {
        // The first four loads run before initAll and the next four after; both lists are compared
        // in that order, so results must arrive as the loads were made.
        AdLoader.loadRewardVideoAd(null, reward(out), null, "", false);
        UnionAdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        SigmobAdLoader.loadRewardVideoAd(slot(1, "u"), reward(out), null, "", false);
        TgAdManager.loadRewardVideoAd(slot(1, "u"), "ymb", reward(out), null, "", false);
        initAll();
        UnionAdLoader.loadRewardVideoAd(null, reward(out), null, "", false);
        AdLoader.loadRewardVideoAd(slot(1, ""), reward(out), null, "", false);
        UnionAdLoader.loadRewardVideoAd(slot(1, ""), reward(out), null, "", false);
        TgAdManager.loadRewardVideoAd(slot(1, "u"), "ymb", reward(out), null, "", false);
        await(() -> out.size() == 8);
        assertEquals(Arrays.asList(60001, 60006, 60001, 60001, 60006, 60007, 4001, 40001), out);
        // The network codes 4001 and 40001 reach the listener only; no report carries them, and
        // the reports use only 60001, 60006 and 60007.
        assertEquals(Arrays.asList("60001", "60006", "60006", "60006", "60001", "60007", "60007", "60007"),
                fields(events("union_error"), "code"));
    }

    /** A failed load goes to the next layer while the waterfall is not exhausted, else to the listener. */
    @Test
    public void fallbackPolarity() throws Exception {
        initAll();
        // The five reward loaders, each set up to fail: four with an empty unit id, and the TG
        // load failing as it does in errorCodes.
        List<BiConsumer<UnionRewardVideoAd.UnionRewardVideoAdListener, AdFallbackStrategy>> loads = Arrays.asList(
                (l, f) -> AdLoader.loadRewardVideoAd(slot(1, ""), l, f, "", false),
                (l, f) -> UnionAdLoader.loadRewardVideoAd(slot(1, ""), l, f, "", false),
                (l, f) -> BaiduAdLoader.loadRewardVideoAd(slot(1, ""), l, f, ""),
                (l, f) -> SigmobAdLoader.loadRewardVideoAd(slot(1, ""), l, f, "", false),
                (l, f) -> TgAdManager.loadRewardVideoAd(slot(1, "u"), "ymb", l, f, "", false));
        for (boolean exhausted : new boolean[] {false, true}) {
            for (BiConsumer<UnionRewardVideoAd.UnionRewardVideoAdListener, AdFallbackStrategy> load : loads) {
                List<Object> got = new ArrayList<>();
                List<String> asked = new ArrayList<>();
                // A strategy that only records which of its steps the failure calls; isExhausted
                // returns the outer loop's value.
                load.accept(reward(got), new AdFallbackStrategy() {
                    public boolean isExhausted() { return exhausted; }
                    public void loadNextAd(String posId) { asked.add("next"); }
                    public void loadFallback(String provider, String posId) { asked.add("fallback"); }
                    public void awaitCache() { asked.add("await"); }
                    public void onAdsLoaded(List<String> ids, UnionRewardVideoAd ad) { }
                    public void loadNextSerial(String posId) { }
                });
                settle();
                // Not exhausted: the failure calls loadNextAd once and nothing reaches the
                // listener. Exhausted: no step is called and the listener gets the error.
                assertEquals(exhausted ? Collections.emptyList() : Collections.singletonList("next"), asked);
                assertEquals(exhausted ? 1 : 0, got.size());
            }
        }
    }
}
