/*
 * Runs the five waterfall classes over the real loader calls, with layer lists built from
 * "network:unit" strings, and checks the order in which layers are tried, which layers are left
 * and the report events. The feed, interaction and splash waterfalls take their layer list
 * directly. The full-screen and reward waterfalls read theirs from AdCacheStore.waterfallQueues
 * under the slot's id and gate their lanes with a CyclicBarrier. A layer with an empty unit id
 * fails its load, so gdt:, tt:, gdt:f1 shows a waterfall stepping past two failures to fill on the
 * third. Layers are removed from the list as they are taken, which left reads back.
 */
package com.lannevel.union.sdk.waterfall;

import static com.lannevel.union.sdk.UnionTests.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.UnionAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;

/** The five waterfalls, over the loaders and the network stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterfallsTest {

    /** Layers "network:unit"; an empty unit id is the network's error. */
    private static List<AdSetting.Data.As.Wf.So> layers(String... layers) {
        // Synchronized because the reward waterfall's lanes take layers from the list on their own
        // threads.
        List<AdSetting.Data.As.Wf.So> list = Collections.synchronizedList(new ArrayList<>());
        for (String layer : layers) {
            AdSetting.Data.As.Wf.So so = new AdSetting.Data.As.Wf.So();
            // The limit -1 keeps a trailing empty field, so "gdt:" splits into "gdt" and "" rather
            // than one element, and index 1 exists.
            so.setId(layer.split(":", -1)[0]);
            so.setSi(layer.split(":", -1)[1]);
            // Every layer gets cpm 100 unless a test raises it, as queueConsumption does for its
            // second layer.
            so.setCpm("100");
            list.add(so);
        }
        return list;
    }

    /**
     * Rebuilds the "network:unit" form of the layers still in a list, to show what the waterfall
     * did not take.
     */
    private static List<String> left(List<AdSetting.Data.As.Wf.So> list) {
        List<String> ids = new ArrayList<>();
        for (AdSetting.Data.As.Wf.So so : list) {
            ids.add(so.getId() + ":" + so.getSi());
        }
        return ids;
    }

    /** Each waterfall tries its layers in order, one network a layer, and stops at the first that fills. */
    @Test
    public void eachWaterfallWalksItsLayersInOrderUntilOneFills() throws Exception {
        Activity activity = start();
        AdLoader.initSdk(activity, "g", false);
        UnionAdLoader.initSdk(activity, "t", false, false);
        List<Object> out = new ArrayList<>();
        List<AdSetting.Data.As.Wf.So> feedLayers = layers("gdt:", "tt:", "gdt:f1", "tt:f2");
        // Feed: gdt and tt with empty units fail, gdt:f1 fills, and tt:f2 is never tried.
        new WaterFeedAdBackup(slot(1, null), feedLayers, feed(out), false).loadNextAd("");
        await(() -> out.size() == 1);
        List<AdSetting.Data.As.Wf.So> interactionLayers = layers("tt:", "gdt:i1", "gdt:i2");
        new WaterInteractionAdBackup(slot(1, null), interactionLayers, interaction(out), false).loadNextAd("");
        await(() -> out.size() == 2);
        List<AdSetting.Data.As.Wf.So> splashLayers = layers("gdt:", "tt:s1", "gdt:s2");
        new WaterfallSplashAd(slot(1, null), splashLayers, splash(out), false, 3000).loadNextAd("");
        await(() -> out.size() == 3);
        // The video waterfalls find their layers by slot id, so keys 2 and 3 pair with slots 2 and
        // 3; a one-party barrier lets a single lane pass straight through.
        AdCacheStore.waterfallQueues.put(2L, layers("tt:", "gdt:v1", "tt:v2"));
        new WaterFullScreenVideoAdBackup(slot(2, null), fullScreen(out), false, new CyclicBarrier(1)).loadNextAd("");
        await(() -> out.size() == 4);
        AdCacheStore.waterfallQueues.put(3L, layers("gdt:", "tt:r1", "gdt:r2"));
        new WaterfallRewardVideoBackup(slot(3, null), reward(out), false, new CyclicBarrier(1)).loadNextAd("");
        await(() -> out.size() == 5);
        settle();
        assertEquals(5, out.size());
        // Eleven requests: each failed empty unit followed by the filling one, three for the feed
        // and two for each other waterfall.
        assertEquals(Arrays.asList("", "", "f1", "", "i1", "", "s1", "", "v1", "", "r1"),
                fields(events("union_request"), "unit_id"));
        assertEquals(Arrays.asList("tt:f2"), left(feedLayers));
        assertEquals(Arrays.asList("gdt:i2"), left(interactionLayers));
        assertEquals(Arrays.asList("gdt:s2"), left(splashLayers));
        assertEquals(Arrays.asList("tt:v2"), left(AdCacheStore.waterfallQueues.get(2L)));
        assertEquals(Arrays.asList("gdt:r2"), left(AdCacheStore.waterfallQueues.get(3L)));
        // Four union_wf_request reports, their counts alternating 1 and 2.
        assertEquals(Arrays.asList("1", "2", "1", "2"), fields(events("union_wf_request"), "count"));
        com.lannevel.union.sdk.UnionAdSlot splashSlot = slot(1, null);
        // Built with no layers, then given two fallbacks in a row on the same slot.
        WaterfallSplashAd splashFallback = new WaterfallSplashAd(splashSlot, layers(), splash(out), false, 3000);
        splashFallback.loadFallback("__sdk__gdt", "");
        splashFallback.loadFallback("__sdk__tt", "");
        assertEquals("t", splashSlot.getAppId()); // each provider's own app id, not the last one's
        settle();
    }

    /** Lanes behind one barrier each take a different layer from the head, once; an empty or absent queue is exhausted. */
    @Test
    public void queueConsumption() throws Exception {
        Activity activity = start();
        AdLoader.initSdk(activity, "g", false);
        UnionAdLoader.initSdk(activity, "t", false, false);
        List<Object> out = new ArrayList<>();
        // Threads alive before the lanes start, so the check below sees only threads this test
        // made.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AdCacheStore.waterfallQueues.put(4L, layers("gdt:a", "tt:b", "gdt:c"));
        // The middle layer gets cpm 200, so each fill's cpm shows which layer it came from.
        AdCacheStore.waterfallQueues.get(4L).get(1).setCpm("200");
        com.lannevel.union.sdk.UnionAdSlot slot = slot(4, null);
        // Two requests and a two-party barrier: each loadNextAd call starts one lane, and neither
        // passes until both are waiting.
        slot.setReq_count(2);
        AdFallbackStrategy waterfall = new WaterfallRewardVideoBackup(slot, reward(out), true, new CyclicBarrier(2));
        waterfall.loadNextAd("");
        settle();
        assertEquals(3, AdCacheStore.waterfallQueues.get(4L).size()); // the first lane waits for the second
        waterfall.loadNextAd("");
        await(() -> out.size() == 2);
        // The two lanes took the head twice, a then b, leaving c.
        assertEquals(Arrays.asList("gdt:c"), left(AdCacheStore.waterfallQueues.get(4L)));
        List<String> filled = new ArrayList<>();
        for (String fill : events("union_fill")) {
            filled.add(field(fill, "unit_id") + ":" + field(fill, "cpm"));
        }
        // Sorted because the lanes fill in no fixed order.
        Collections.sort(filled);
        assertEquals(Arrays.asList("a:100", "b:200"), filled); // each lane's ad with its own layer's
        await(() -> { // and the lanes' threads end once idle
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Threads named pool- come from the JDK's default executor thread factory.
                if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                    return false;
                }
            }
            return true;
        });
        // A cleared queue makes the waterfall exhausted; a slot with no queue at all is exhausted
        // from the start, and so is this feed waterfall with one layer.
        AdCacheStore.waterfallQueues.get(4L).clear();
        assertEquals(true, waterfall.isExhausted());
        assertEquals(true, new WaterfallRewardVideoBackup(slot(5, null), reward(out), false, null).isExhausted());
        assertEquals(true, new WaterFeedAdBackup(slot(1, null), layers("gdt:a"), null, false).isExhausted());
    }
}
