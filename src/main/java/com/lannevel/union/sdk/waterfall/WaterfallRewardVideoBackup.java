/*
 * Walks a per-slot waterfall of reward-video ad layers kept in AdCacheStore.waterfallQueues. Each
 * step takes the head layer, stamps its sort, valid time and cpm on the slot, and hands a copy to
 * the loader that matches the layer's id. loadNextAd and loadNextSerial submit that work to a
 * fixed pool sized by the slot's req_count, and each task first waits on the given CyclicBarrier
 * if there is one. loadFallback does the same work at once on the caller's thread. Every read and
 * removal of the queue head happens under the class lock, so lanes across all instances take
 * distinct layers. awaitCache parks a pool thread on the same barrier, then compares the cached ad
 * counts with the waterfall request count.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.AdxAdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.SigmobAdLoader;
import com.lannevel.union.sdk.loader.TgAdManager;
import com.lannevel.union.sdk.loader.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventTracker;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WaterfallRewardVideoBackup implements AdFallbackStrategy {

    /**
     * Shared template slot. Layer fields are stamped on it and each dispatch gets slot.copy(), so
     * this object keeps the values of the last layer taken.
     */
    private UnionAdSlot slot;
    private UnionRewardVideoAd.UnionRewardVideoAdListener listener;
    private Handler mainHandler;
    private ExecutorService executor;
    /**
     * May be null, in which case pool tasks dispatch without waiting. When set, it comes from the
     * caller, and every await counts as one party, so a task blocks until enough parties arrive.
     */
    private CyclicBarrier barrier;
    /**
     * Counts the layers this instance has dispatched. It is raised under the class lock before
     * dispatchAd, so the first layer is tracked as request 1.
     */
    private int loadCount = 0;
    /**
     * Counts the barrier waits entered by this instance's tasks. It is only logged, and it is
     * raised from pool threads outside the lock.
     */
    private int awaitCount;
    /**
     * Passed unchanged to every loader call.
     */
    private boolean serialMode;

    public WaterfallRewardVideoBackup(UnionAdSlot slot,
                                      UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                      boolean serialMode,
                                      CyclicBarrier barrier) {
        try {
            this.serialMode = serialMode;
            this.listener = listener;
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.barrier = barrier;
            this.slot = slot;
            // One thread per requested ad, so up to req_count tasks can sit at the barrier at
            // once; further tasks queue until a thread is free.
            this.executor = Executors.newFixedThreadPool(slot.getReq_count());
            // Idle threads end after a second, so a waterfall that is done holds none.
            ((ThreadPoolExecutor) executor).setKeepAliveTime(1, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            BLogger.d("UAD_LOG", "WaterfullRewardVideoAdBackup obj:" + this.hashCode() + "size=" + slot.getReq_count());
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the calling thread (a pool thread, or loadFallback's caller) under the class lock.
     * slot is the layer's own copy of the shared slot, so its unitId and appId describe this layer.
     */
    private void dispatchAd(UnionAdSlot slot, String ev_id, String unitId, String posId) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Tracked before the loader runs, using loadCount as the caller already raised it, e.g. 2
        // for the second layer taken.
        AdEventTracker.trackWaterfallRequest(slot, ev_id, loadCount);
        slot.setUnitId(unitId);
        // ev_id picks both the app id key and the loader. The ymb and adx loaders also receive
        // ev_id itself, since adx and ctest share one loader.
        if ("tt".equals(ev_id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            UnionAdLoader.loadRewardVideoAd(slot, listener, this, posId, serialMode);
        } else if ("gdt".equals(ev_id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            AdLoader.loadRewardVideoAd(slot, listener, this, posId, serialMode);
        } else if ("ks".equals(ev_id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            KsAdLoader.loadRewardVideoAd(slot, listener, this, posId, serialMode);
        } else if ("smb".equals(ev_id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
            SigmobAdLoader.loadRewardVideoAd(slot, listener, this, posId, serialMode);
        } else if ("ymb".equals(ev_id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ymb"));
            TgAdManager.loadRewardVideoAd(slot, ev_id, listener, this, posId, serialMode);
        } else if ("adx".equals(ev_id) || "ctest".equals(ev_id)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
            AdxAdLoader.loadRewardVideoAd(slot, ev_id, listener, this, posId, serialMode);
        } else {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            UnionAdLoader.loadRewardVideoAd(slot, listener, this, posId, serialMode);
        }
    }

    /**
     * The queue is checked here, on the caller's thread. The task itself takes the head later,
     * after it passes the barrier, and does nothing if another lane took the last layer meanwhile.
     */
    @Override
    public void loadNextAd(String posId) {
        // Returns quietly when the slot, listener or queue is missing, or the queue is empty;
        // nothing is submitted and no listener is called.
        if (slot == null || listener == null) {
            return;
        }
        if (AdCacheStore.waterfallQueues.get(slot.getSlotId()) == null) {
            return;
        }
        if (AdCacheStore.waterfallQueues.get(slot.getSlotId()).size() == 0) {
            return;
        }
        // The task runs later on a pool thread, and loadNextAd returns at once.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A failed or broken await is only printed, and the task still goes on to take a
                // layer.
                if (barrier != null) {
                    try {
                        BLogger.e("UAD_LOG", Thread.currentThread().getName() + "：" + slot.getSlotId() + " cyclicBarrier obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        awaitCount++;
                        BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String ev_id = "";
                String unitId = "";
                synchronized (WaterfallRewardVideoBackup.class) {
                    if (AdCacheStore.waterfallQueues.get(slot.getSlotId()).size() == 0) {
                        return;
                    }
                    ev_id = AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getId();
                    unitId = AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getSi();
                    BLogger.d("UAD_LOG", "瀑布流串行请求列表长度： " + AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).size());
                    loadCount++;
                    //瀑布流
                    BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + ev_id
                            + " unitId:" + unitId + " sort:" + AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                    // The shared slot is stamped before the copy is made below, so these values
                    // and the cpm describe the head layer that is about to be removed.
                    slot.setAdCount(1);
                    slot.setWf_sort(AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getPos() + "");
                    slot.setWf_switch("1");
                    slot.setValid_time(AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getVt());
                    //填写上游cpm
                    try {
                        // A null or non-numeric cpm gives the layer no cpm (0).
                        slot.setCpm(Integer.parseInt(AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).get(0).getCpm()));
                    } catch (Exception e) {
                        slot.setCpm(0);
                    }
                    // Removing the head before dispatch means a later loadNextAd or loadFallback
                    // call sees the following layer.
                    AdCacheStore.waterfallQueues.get(slot.getSlotId()).remove(0);
                    // Still under the lock, with the layer's own copy of the slot, so another lane
                    // changes neither its fields nor the count it is tracked with.
                    dispatchAd(slot.copy(), ev_id, unitId, posId);
                }
            }
        });
    }

    /**
     * Takes the head synchronously on the caller's thread, with no barrier, under the class lock
     * that the pool tasks take it under.
     */
    @Override
    public void loadFallback(String provider, String posId) {
        if (slot == null || listener == null) {
            return;
        }
        synchronized (WaterfallRewardVideoBackup.class) {
            if (AdCacheStore.waterfallQueues.get(slot.getSlotId()) == null) {
                return;
            }
            if (AdCacheStore.waterfallQueues.get(slot.getSlotId()).size() == 0) {
                return;
            }
            String ev_id = AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getId();
            String unitId = AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getSi();
            //瀑布流
            slot.setAdCount(1);
            slot.setWf_sort(AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getPos() + "");
            slot.setWf_switch("1");
            slot.setValid_time(AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getVt());
            //填写上游cpm
            try {
                slot.setCpm(Integer.parseInt(AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).get(0).getCpm()));
            } catch (Exception e) {
                slot.setCpm(0);
            }
            // The head is removed and loadCount raised before dispatch, the same order as the pool
            // path, so tracking numbers stay in sequence across both paths.
            AdCacheStore.waterfallQueues.get(slot.getSlotId()).remove(0);
            loadCount++;
            BLogger.d("UAD_LOG", "瀑布流自售补余激励视频广告位 " + slot.getSlotId() + " 用 " + ev_id + " 补余");
            slot.setAdCount(1);
            dispatchAd(slot.copy(), ev_id, unitId, posId);
        }
    }

    @Override
    public void onAdsLoaded(List<String> event_ids, UnionRewardVideoAd ad) {

    }

    @Override
    public boolean isExhausted() {
        // True when no layer is left to take: slot or listener missing, no queue for the slot, or
        // an empty queue.
        if (slot == null || listener == null) {
            return true;
        }
        if (!AdCacheStore.waterfallQueues.containsKey(slot.getSlotId())) {
            return true;
        }
        if (AdCacheStore.waterfallQueues.get(slot.getSlotId()).size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void awaitCache() {
        // Without a barrier nothing is submitted and no waiting happens.
        if (barrier != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        awaitCount++;
                        BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + " slotId:" + slot.getSlotId() + "awaitCount=" + awaitCount);
                        barrier.await();
                        // The expected number of ads for the slot, read only after the first
                        // barrier trip.
                        int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId());
                        BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await " + reqCount);
                        boolean showImmediate = false;
                        //检查缓存cachePool
                        if (AdCacheStore.rewardVideoAds.size() > 0
                                && AdCacheStore.rewardVideoAds.containsKey(slot.getSlotId())
                                && AdCacheStore.rewardVideoAds.get(slot.getSlotId()) != null
                                && AdCacheStore.rewardVideoAds.get(slot.getSlotId()).size() < reqCount) {
                            showImmediate = true;
                        }
                        if (AdCacheStore.fullScreenVideoAds.size() > 0
                                && AdCacheStore.fullScreenVideoAds.containsKey(slot.getSlotId())
                                && AdCacheStore.fullScreenVideoAds.get(slot.getSlotId()) != null
                                && AdCacheStore.fullScreenVideoAds.get(slot.getSlotId()).size() < reqCount) {
                            showImmediate = true;
                        }
                        //缓存数量少于请求数时，按请求数继续等待屏障
                        if (showImmediate) {
                            // Each pass joins the barrier as one more party; with reqCount 0 or
                            // less the loop does not run.
                            for (int i = 0; i < reqCount; i++) {
                                BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + i + " slotId:" + slot.getSlotId());
                                barrier.await();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void loadNextSerial(String posId) {
        // Same checks and same task body as loadNextAd: wait at the barrier if there is one, then
        // take and dispatch the head under the class lock.
        if (slot == null || listener == null) {
            return;
        }
        if (AdCacheStore.waterfallQueues.get(slot.getSlotId()) == null) {
            return;
        }
        if (AdCacheStore.waterfallQueues.get(slot.getSlotId()).size() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (barrier != null) {
                    try {
                        BLogger.e("UAD_LOG", Thread.currentThread().getName() + "：" + slot.getSlotId() + " cyclicBarrier obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        awaitCount++;
                        BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String ev_id = "";
                String unitId = "";
                synchronized (WaterfallRewardVideoBackup.class) {
                    if (AdCacheStore.waterfallQueues.get(slot.getSlotId()).size() == 0) {
                        return;
                    }
                    ev_id = AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getId();
                    unitId = AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getSi();
                    BLogger.d("UAD_LOG", "瀑布流串行请求列表长度： " + AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).size());
                    loadCount++;
                    //瀑布流
                    BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + ev_id
                            + " unitId:" + unitId + " sort:" + AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                    slot.setAdCount(1);
                    slot.setWf_sort(AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getPos() + "");
                    slot.setWf_switch("1");
                    slot.setValid_time(AdCacheStore.waterfallQueues.get(slot.getSlotId()).get(0).getVt());
                    //填写上游cpm
                    try {
                        slot.setCpm(Integer.parseInt(AdCacheStore.waterfallQueues.get(Long.valueOf(slot.getSlotId())).get(0).getCpm()));
                    } catch (Exception e) {
                        slot.setCpm(0);
                    }
                    AdCacheStore.waterfallQueues.get(slot.getSlotId()).remove(0);
                    dispatchAd(slot.copy(), ev_id, unitId, posId);
                }
            }
        });
    }
}
