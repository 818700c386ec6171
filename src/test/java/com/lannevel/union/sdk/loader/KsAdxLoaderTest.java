/*
 * Tests the ks and adx loaders through the waterfall classes, using their own SETTINGS, in which
 * slots 1 to 3 have a single ks layer, slot 4 has an empty-unit layer followed by "k2", slot 5 has
 * only an empty-unit layer, and slot 6 has one adx layer. Feed, interaction and splash waterfalls
 * take their layers directly, while the full-screen and reward waterfalls read them from
 * AdCacheStore.waterfallQueues, which queued fills beforehand. Results are gathered in got by
 * listeners that may run off the test thread, and await polls the main looper until the expected
 * count arrives.
 */
package com.lannevel.union.sdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.model.FeedAdWrapper;
import com.lannevel.union.sdk.model.FullScreenVideoAdWrapper;
import com.lannevel.union.sdk.model.InteractionAdWrapper;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.model.SplashAdWrapper;
import com.lannevel.union.sdk.waterfall.WaterFeedAdBackup;
import com.lannevel.union.sdk.waterfall.WaterFullScreenVideoAdBackup;
import com.lannevel.union.sdk.waterfall.WaterInteractionAdBackup;
import com.lannevel.union.sdk.waterfall.WaterfallRewardVideoBackup;
import com.lannevel.union.sdk.waterfall.WaterfallSplashAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KsAdxLoaderTest {
    private static final String SETTINGS = "{'data':{'app_id':{'ks':'ks1','adx':'adx1'},'as':["
            + "{'slot_id':1,'wf':{'req_count':1,'so':[{'id':'ks','si':'k1'}]}},"
            + "{'slot_id':2,'wf':{'req_count':1,'so':[{'id':'ks','si':'k1'}]}},"
            + "{'slot_id':3,'wf':{'req_count':1,'so':[{'id':'ks','si':'k1'}]}},"
            + "{'slot_id':4,'wf':{'req_count':1,'so':[{'id':'ks','si':''},{'id':'ks','si':'k2'}]}},"
            + "{'slot_id':5,'wf':{'req_count':1,'so':[{'id':'ks','si':''}]}},"
            + "{'slot_id':6,'wf':{'req_count':1,'so':[{'id':'adx','si':'a1'}]}}]}}";

    /**
     * Copy-on-write lists let callbacks add from loader threads while the test thread reads and
     * iterates them.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private final List<String> shown = new CopyOnWriteArrayList<>();

    /**
     * Runs before each test, so every test starts from freshly initialised tools and ks loader.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AdTool.getAdTool().init(app, SETTINGS);
        AdUnionTool.getAdTool().init(app, SETTINGS);
        KsAdLoader.initSdk(app, "ks1");
    }

    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    /**
     * The layers come from the adx manager's parsed settings, in the order they are given there.
     */
    private static List<AdSetting.Data.As.Wf.So> layers(long slotId) {
        return AdTool.getAdTool().getAdxManager().getSoList(slotId);
    }

    /** The full-screen and reward waterfalls take their layers from the shared queue, on their pool. */
    private static UnionAdSlot queued(long slotId) {
        AdCacheStore.waterfallQueues.put(slotId, layers(slotId));
        return slot(slotId);
    }

    private void await(int count) throws InterruptedException {
        // This polls at most 500 times at 10 ms intervals, about five seconds, idling the main
        // looper each time so that posted callbacks run.
        for (int i = 0; i < 500 && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count must match exactly, so an extra answer also fails, and the message shows what
        // arrived.
        assertEquals(got.toString(), count, got.size());
    }

    private final UnionFeedAd.UnionFeedAdListener feed = new UnionFeedAd.UnionFeedAdListener() {
        public void onError(int code, String message) { got.add(code); }
        public void onLoad(List<UnionFeedAd> ads) { got.addAll(ads); }
    };

    private final UnionRewardVideoAd.UnionRewardVideoAdListener reward = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
        public void onError(int code, String message) { got.add(code); }
        public void onLoad(UnionRewardVideoAd ad) { got.add(ad); }
    };

    private final UnionRewardVideoAd.RewardAdInteractionListener shows = new UnionRewardVideoAd.RewardAdInteractionListener() {
        public void onAdShow() { shown.add("show"); }
        public void onAdVideoBarClick() { shown.add("click"); }
        public void onVideoComplete() { shown.add("complete"); }
        public void onVideoError() { shown.add("error"); }
        public void onRewardVerify(boolean verify, int amount, String name) { shown.add("reward"); }
        public void onAdClose() { shown.add("close"); }
    };

    /** Kuaishou's ads of each type, and the adx reward ad, through their waterfalls; the reward ads show. */
    @Test
    public void ksAndAdxLoadEachAdTypeThroughTheirWaterfallsAndShow() throws Exception {
        // Six loads start at once and each is expected to answer exactly once.
        new WaterFeedAdBackup(slot(1), layers(1), feed, false).loadNextAd("");
        new WaterInteractionAdBackup(slot(1), layers(1), new UnionInteractionAd.UnionInteractionAdListener() {
            public void onError(int code, String message) { got.add(code); }
            public void onLoad(List<UnionInteractionAd> ads) { got.addAll(ads); }
        }, false).loadNextAd("");
        new WaterfallSplashAd(slot(1), layers(1), new UnionSplashAd.UnionSplashAdListener() {
            public void onError(int code, String message) { got.add(code); }
            public void onLoad(UnionSplashAd ad) { got.add(ad); }
            public void onTimeout() { got.add("timeout"); }
            public void onZoomOut() { }
            public boolean isSupportZoomOut() { return false; }
        }, false, 3000).loadNextAd("");
        new WaterFullScreenVideoAdBackup(queued(2), new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            public void onError(int code, String message) { got.add(code); }
            public void onLoad(UnionFullScreenVideoAd ad) { got.add(ad); }
        }, false, null).loadNextAd("");
        // Slot 3 goes through the ks layer and slot 6 through the adx layer, one reward ad each.
        new WaterfallRewardVideoBackup(queued(3), reward, false, null).loadNextAd("");
        new WaterfallRewardVideoBackup(queued(6), reward, false, null).loadNextAd("");
        await(6);

        List<Class<?>> types = Arrays.asList(FeedAdWrapper.class, InteractionAdWrapper.class, SplashAdWrapper.class,
                FullScreenVideoAdWrapper.class, RewardVideoAdWrapper.class);
        // An error code would arrive as an Integer, so this check fails on any layer that errored.
        for (Object ad : got) {
            assertTrue(ad.toString(), types.contains(ad.getClass()));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> sdks = new ArrayList<>();
        // Only reward ads are shown, one at a time, with the looper idled after each so its
        // callbacks finish before the next show.
        for (Object ad : got) {
            if (ad instanceof RewardVideoAdWrapper) {
                RewardVideoAdWrapper rewardAd = (RewardVideoAdWrapper) ad;
                sdks.add(rewardAd.getAdInfo().getSdkName());
                rewardAd.setAdInteractionListener(shows);
                rewardAd.show(activity);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The loads finish in no fixed order, so the network names are sorted before the
        // comparison.
        Collections.sort(sdks);
        assertEquals(Arrays.asList("adx", "ks"), sdks);
        // Each of the two reward ads is expected to report show, complete, reward and close in
        // that order, one ad after the other.
        assertEquals(Arrays.asList("show", "complete", "reward", "close", "show", "complete", "reward", "close"), shown);
    }

    @Test
    public void ksFailureFallsBackToTheNextLayerElseErrorsWithTheNetworkCode() throws Exception {
        // Slot 4's first layer has an empty unit and fails, so the feed ad is expected from the
        // second layer, "k2".
        new WaterFeedAdBackup(slot(4), layers(4), feed, false).loadNextAd("");
        await(1);
        assertTrue(got.get(0) instanceof FeedAdWrapper);

        got.clear();
        new WaterFeedAdBackup(slot(5), layers(5), feed, false).loadNextAd("");
        await(1);
        // With no layer left to fall back on, the waterfall passes on the ks error code.
        assertEquals(40003, got.get(0));

        got.clear();
        // A null slot gets its error inside the call itself, since nothing is awaited before the
        // check.
        KsAdLoader.loadRewardVideoAd(null, reward, null, "", false);
        assertEquals(60001, got.get(0));
    }
}
