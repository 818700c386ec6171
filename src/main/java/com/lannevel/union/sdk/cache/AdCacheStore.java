/*
 * Refills ads per slot id after a shown ad is used, so that the next show can come from the cache.
 * Feed and interstitial refills run one waterfall from the slot's first layer. Video refills are
 * posted to the main thread and run several layers at once, sharing one CyclicBarrier and one
 * queue of layers in waterfallQueues. Every successful load goes through keep, which adds it to
 * the slot's list in the matching static map. Failures are only logged here, and the loaders
 * decide where they are reported.
 */
package com.lannevel.union.sdk.cache;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;
import com.lannevel.union.sdk.waterfall.WaterFeedAdBackup;
import com.lannevel.union.sdk.waterfall.WaterFullScreenVideoAdBackup;
import com.lannevel.union.sdk.waterfall.WaterInteractionAdBackup;
import com.lannevel.union.sdk.waterfall.WaterfallRewardVideoBackup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.function.Function;

/**
 * Ads loaded ahead of their show, per slot id, and the preloads that fill them by running the
 * slot's waterfall from the ad settings.
 */
public class AdCacheStore {
    private static final AdCacheStore INSTANCE = new AdCacheStore();

    /** Each slot's waterfall layers still to try; the full-screen and reward waterfalls take them from the head. */
    public static final Map<Long, List<AdSetting.Data.As.Wf.So>> waterfallQueues = new ConcurrentHashMap<>();
    /**
     * The ad maps are keyed by slot id. keep creates each list as a synchronized list and only
     * ever appends to it.
     */
    public static final Map<Long, List<UnionRewardVideoAd>> rewardVideoAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenVideoAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFeedAd>> feedAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> interactionAds = new ConcurrentHashMap<>();

    /**
     * Built on the main looper, so every delayed video preload and its waterfall start run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AdCacheStore getInstance() {
        return INSTANCE;
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap creates the slot's list atomically, so two loads that
     * finish together add to the same list. Ads are appended, never replaced: with 2 ads kept and
     * 1 loaded, the log says "cached 1 ad(s) ..., 3 kept".
     */
    private static <T> void keep(Map<Long, List<T>> cache, long slotId, List<? extends T> ads) {
        List<T> kept = cache.computeIfAbsent(slotId, new Function<Long, List<T>>() {
            @Override
            public List<T> apply(Long key) {
                return Collections.synchronizedList(new ArrayList<T>());
            }
        });
        kept.addAll(ads);
        BLogger.d("UAD_LOG", "cached " + ads.size() + " ad(s) for slot " + slotId + ", " + kept.size() + " kept");
    }

    /**
     * The slot's waterfall layers come from the adx manager in the order it returns them; the
     * video preload takes its lane count from the size of this list.
     */
    private static List<AdSetting.Data.As.Wf.So> waterfallOf(long slotId) {
        return AdTool.getAdTool().getAdxManager().getSoList(slotId);
    }

    /** A new request for the slot the shown ad came from. */
    private static UnionAdSlot nextRequest(UnionAdSlot shown) {
        // Only the id, slot type and express size are carried over. Unit id, app id, cpm and the
        // other layer fields stay at their defaults until the waterfall sets them, and adCount and
        // req_count start at 1. startFetchTime is the moment of this call, so fill times are
        // measured from the refill, not from the shown ad's request.
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(shown.getSlotId());
        slot.setSlotType(shown.getSlotType());
        slot.setExpressViewWidth(shown.getExpressViewWidth());
        slot.setExpressViewHeight(shown.getExpressViewHeight());
        return slot;
    }

    /** Runs the feed waterfall of the slot and keeps the ads it loads. */
    public void preloadFeedWf(UnionAdSlot shown) {
        // A null shown ad starts no refill.
        if (shown == null) {
            return;
        }
        final long slotId = shown.getSlotId();
        // Starts with the first layer through loadNextAd(""). A failure is only logged, and each
        // batch the waterfall delivers is appended to feedAds.
        new WaterFeedAdBackup(nextRequest(shown), waterfallOf(slotId), new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                BLogger.e("UAD_LOG", "feed preload of slot " + slotId + " failed: " + code + " " + message);
            }

            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                keep(feedAds, slotId, ads);
            }
        }, true).loadNextAd("");
    }

    /** Runs the interstitial waterfall of the slot and keeps the ads it loads. */
    public void preloadInteractionAdWf(UnionAdSlot shown) {
        if (shown == null) {
            return;
        }
        final long slotId = shown.getSlotId();
        // Same flow as the feed refill: the waterfall starts at its first layer and loaded
        // interstitials are appended to interactionAds.
        new WaterInteractionAdBackup(nextRequest(shown), waterfallOf(slotId), new UnionInteractionAd.UnionInteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                BLogger.e("UAD_LOG", "interstitial preload of slot " + slotId + " failed: " + code + " " + message);
            }

            @Override
            public void onLoad(List<UnionInteractionAd> ads) {
                keep(interactionAds, slotId, ads);
            }
        }, true).loadNextAd("");
    }

    /**
     * After delayMillis, runs the video waterfall of each slot: as many layers at once as the
     * settings' req_count (behind one barrier), keeping what loads in fullScreenVideoAds or
     * rewardVideoAds. preload: the loads fill the cache (their errors go to AdErrorReporter).
     */
    public void preLoadWfVideoAd(long delayMillis, List<Long> slotIds, final boolean preload) {
        // Posts one delayed task per slot, all with the same delay. A delay of 0 still runs on a
        // later turn of the main loop, never inside the caller.
        for (final Long slotId : slotIds) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadVideoWf(slotId, preload);
                }
            }, delayMillis);
        }
    }

    private void preloadVideoWf(final long slotId, boolean preload) {
        // Number of parallel lanes: req_count 3 with 5 layers gives 3 lanes; req_count 4 with 2
        // layers gives 2.
        int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
        List<AdSetting.Data.As.Wf.So> layers = waterfallOf(slotId);
        int lanes = Math.min(reqCount, layers.size());
        // A req_count of 0, or a slot with no layers, starts nothing and leaves any earlier queue
        // of the slot in place.
        if (lanes <= 0) {
            return;
        }
        // The slot's queue is replaced on every run, so a new refill starts from the full layer
        // list again.
        waterfallQueues.put(slotId, Collections.synchronizedList(layers));
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        // req_count is set on the slot so that fill copies it into each AdInfo.
        slot.setReq_count(reqCount);
        // The barrier has one party per lane and is handed to the single waterfall that serves all
        // the lanes.
        CyclicBarrier barrier = new CyclicBarrier(lanes);
        AdFallbackStrategy waterfall;
        AdSetting.Data.As as = AdTool.getAdTool().getAdxManager().getAs(slotId);
        // Only a setting named "full_screen" picks the full-screen waterfall. A null setting or
        // any other name runs the reward waterfall.
        if (as != null && "full_screen".equals(as.getName())) {
            waterfall = new WaterFullScreenVideoAdBackup(slot, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    BLogger.e("UAD_LOG", "full-screen preload of slot " + slotId + " failed: " + code + " " + message);
                }

                @Override
                public void onLoad(UnionFullScreenVideoAd ad) {
                    keep(fullScreenVideoAds, slotId, Collections.singletonList(ad));
                }
            }, preload, barrier);
        } else {
            waterfall = new WaterfallRewardVideoBackup(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    BLogger.e("UAD_LOG", "reward preload of slot " + slotId + " failed: " + code + " " + message);
                }

                @Override
                public void onLoad(UnionRewardVideoAd ad) {
                    keep(rewardVideoAds, slotId, Collections.singletonList(ad));
                }
            }, preload, barrier);
        }
        // Each loadNextAd call starts one lane on the same waterfall, so 3 lanes mean three layers
        // load at the same time.
        for (int i = 0; i < lanes; i++) {
            waterfall.loadNextAd("");
        }
    }
}
