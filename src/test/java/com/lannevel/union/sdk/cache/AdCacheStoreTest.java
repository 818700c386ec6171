/*
 * Checks that preloads keep only the ads that load, and that a later load whose ticket matches a
 * cached ad's ticket gets reported. With SETTINGS, slot 7's first layer has an empty unit and
 * fails, which is logged as union_preload_error. The second layer, "a?ticket=7a", loads and is
 * cached, and the queue left for slot 7 starts at the third layer, "b".
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.UnionTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.UnionAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The preloads run slot 7's waterfall from the settings: a failing layer, then three that load, one lane; slot 8, named
 * full_screen, preloads with the full-screen waterfall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCacheStoreTest {

    @Test
    public void preloadsKeepWhatLoadsAndTheDuplicateTicketCheckFindsACachedAd() throws Exception {
        Activity activity = start();
        // Both networks start with the app ids "g" and "t" from SETTINGS before anything preloads.
        AdLoader.initSdk(activity, "g", false);
        UnionAdLoader.initSdk(activity, "t", false, false);
        AdCacheStore store = AdCacheStore.getInstance();
        store.preLoadWfVideoAd(0L, Arrays.asList(7L, 8L), true);
        // The reward and full-screen preloads finish on other threads, so the test polls the cache
        // maps rather than waiting on a callback.
        await(() -> AdCacheStore.rewardVideoAds.containsKey(7L) && AdCacheStore.fullScreenVideoAds.containsKey(8L));
        store.preloadFeedWf(slot(7, "shown"));
        store.preloadInteractionAdWf(slot(7, "shown"));
        await(() -> AdCacheStore.feedAds.containsKey(7L) && AdCacheStore.interactionAds.containsKey(7L));
        settle();
        assertEquals(1, AdCacheStore.rewardVideoAds.get(7L).size());
        assertEquals(1, AdCacheStore.fullScreenVideoAds.get(8L).size());
        assertEquals("tt", AdCacheStore.rewardVideoAds.get(7L).get(0).getAdInfo().getSdkName());
        // The layers already used are gone from the shared queue, so its head is the third layer.
        assertEquals("b", AdCacheStore.waterfallQueues.get(7L).get(0).getSi());
        assertEquals(1, AdCacheStore.feedAds.get(7L).size());
        assertEquals(1, AdCacheStore.interactionAds.get(7L).size());

        List<Object> out = new ArrayList<>();
        // "d?ticket=7a" shares ticket 7a with the cached ad, while "z?ticket=7z" does not.
        UnionAdLoader.loadRewardVideoAd(slot(7, "d?ticket=7a"), reward(out), null, "", true);
        UnionAdLoader.loadRewardVideoAd(slot(7, "z?ticket=7z"), reward(out), null, "", true);
        // The test expects only one answer to arrive, and settle then gives any late second answer
        // time to show up.
        await(() -> out.size() == 1);
        settle();
        assertEquals("z?ticket=7z", ((UnionRewardVideoAd) out.get(0)).getAdInfo().getUnitId());
        // Exactly one duplicate report is expected, and it names the unit whose ticket matched.
        assertEquals(Collections.singletonList("d?ticket=7a"), fields(events("union_duplicate"), "unit_id"));
        assertTrue(events("union_preload_error").size() >= 1);
    }
}
