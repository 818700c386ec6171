/*
 * Runs a full-screen video waterfall whose entries live in a per-slot queue in
 * AdCacheStore.waterfallQueues, not in a list owned by this object. Each loadNextAd call submits a
 * task to a pool sized to the slot's request count. If a barrier was given, the task first waits
 * on it, so steps start only once the barrier's parties have arrived. Then, under a class-level
 * lock, it takes the queue head, writes its sort, valid time and cpm onto the slot, removes it,
 * and starts the channel load on a copy of the slot. awaitCache waits on the same barrier and
 * keeps waiting while the slot's video caches hold fewer ads than the waterfall request count.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.SigmobAdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.TgAdManager;
import com.lannevel.union.sdk.loader.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventTracker;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WaterFullScreenVideoAdBackup implements AdFallbackStrategy {
  private UnionAdSlot adSlot;
  private UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener;
  private boolean serialMode;
  /**
   * Number of queue entries this object has taken, and the step number sent to tracking. It is
   * incremented before the load, so the first step is tracked as 1, the second as 2.
   */
  private int consumedCount = 0;
  private ExecutorService executor;
  private CyclicBarrier cyclicBarrier;
  /**
   * Counts the waits on the barrier; it is only logged.
   */
  private int awaitCount;
  private Handler mainHandler;

  public WaterFullScreenVideoAdBackup(UnionAdSlot adSlot,
      UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
      boolean serialMode, CyclicBarrier cyclicBarrier) {

    // newFixedThreadPool throws on a request count of zero or less. That exception is caught here,
    // so the fields assigned after it stay unset.
    try {
      this.serialMode = serialMode;
      this.adSlot = adSlot;
      this.listener = listener;
      this.cyclicBarrier = cyclicBarrier;
      this.executor = Executors.newFixedThreadPool(adSlot.getReq_count());
      // Idle threads end after a second, so a waterfall that is done holds none.
      ((ThreadPoolExecutor) executor).setKeepAliveTime(1, TimeUnit.SECONDS);
      ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
      mainHandler = new Handler(Looper.getMainLooper());
      BLogger.d("UAD_LOG", "WaterFullScreenVideoAdBackup obj:" + this.hashCode()
          + "size=" + adSlot.getReq_count());
    } catch (Exception e) {
    }
  }

  private void loadAdOnChannel(UnionAdSlot adSlot, String sdkName, String key, String unionShowImpId) {
    if (null == mainHandler) {
      mainHandler = new Handler(Looper.getMainLooper());
    }

    // consumedCount is read outside the lock, after the step that called this has already
    // incremented it.
    AdEventTracker.trackWaterfallRequest(adSlot, sdkName, consumedCount);

    // adSlot is this step's own copy of the shared slot, so its unit and app id are this step's.
    adSlot.setUnitId(key);

    // The "tt" branch and unknown names both go to the same loader without setting an app id, so
    // the copy keeps the app id it was made with. "ymb" also passes the channel name to its
    // loader.
    if ("tt".equals(sdkName)) {
      UnionAdLoader.loadFullScreenVideoAd(adSlot, listener, this,
          unionShowImpId, serialMode);
    } else if ("gdt".equals(sdkName)) {
      adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
      AdLoader.loadFullScreenVideoAd(adSlot, listener, this, unionShowImpId, serialMode);
    } else if ("ks".equals(sdkName)) {
      adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
      KsAdLoader
          .loadFullScreenVideoAd(adSlot, listener, this, unionShowImpId, serialMode);
    } else if ("smb".equals(sdkName)) {
      adSlot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
      SigmobAdLoader
          .loadFullScreenVideoAd(adSlot, listener, this, unionShowImpId, serialMode);
    } else if ("ymb".equals(sdkName)) {
      adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ymb"));
      TgAdManager.loadFullScreenVideoAd(adSlot, sdkName, listener, this,
          unionShowImpId, serialMode);
    } else {
      UnionAdLoader.loadFullScreenVideoAd(adSlot, listener, this,
          unionShowImpId, serialMode);
    }
  }

  @Override
  public void loadNextAd(String unionShowImpId) {
    if (adSlot == null || null == listener) {
      return;
    }
    // A missing or empty queue submits nothing, so no task waits on the barrier and the listener
    // is not called.
    if (AdCacheStore.waterfallQueues.get(adSlot.getSlotId()) == null
        || AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).size() == 0) {
      return;
    }
    executor.submit(new Runnable() {
      @Override
      public void run() {
        // Any failure while waiting, such as an interrupt or a broken barrier, is only printed,
        // and the step goes on to load.
        if (cyclicBarrier != null) {
          try {
            BLogger.e("UAD_LOG",
                Thread.currentThread().getName() + "：" + adSlot.getSlotId() + " cyclicBarrier obj:"
                    + WaterFullScreenVideoAdBackup.this.hashCode());
            awaitCount++;
            BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);
            cyclicBarrier.await();

          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        String sdkName = null;
        String key = null;
        // The lock is a class object shared across instances, so only one step at a time, from any
        // instance locking it, reads and removes queue heads.
        synchronized (WaterfallRewardVideoBackup.class) {
          // Another step may have taken the last entry since this one was submitted.
          if (AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).size() == 0) {
            return;
          }
          // The queue head is read several times under the lock; each read gives the same entry
          // until the removal below.
          sdkName = AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).get(0).getId();
          key = AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).get(0).getSi();
          BLogger.d("UAD_LOG", "瀑布流串行请求列表长度： "
              + AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).size());
          consumedCount++;

          BLogger.d("UAD_LOG",
              Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + sdkName
                  + " unitId:" + key + " sort:"
                  + AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).get(0).getPos()
                  + " obj:" + WaterFullScreenVideoAdBackup.this.hashCode());

          // These writes go to the shared slot; the copy made below carries them into this step's
          // load.
          adSlot.setAdCount(1);
          adSlot.setWf_sort(AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).get(0).getPos() + "");
          adSlot.setWf_switch("1");
          adSlot.setValid_time(AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).get(0).getVt());
          try {
            // A cpm that is not an integer gives the step no cpm (0).
            adSlot.setCpm(Integer.parseInt(
                AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).get(0).getCpm()));
          } catch (Exception ce) {
            adSlot.setCpm(0);
          }

          AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).remove(0);
          // Still under the lock, with the step's own copy of the slot, so another step changes
          // neither its fields nor the count it is tracked with.
          loadAdOnChannel(adSlot.copy(), sdkName, key, unionShowImpId);
        }
      }
    });
  }

  @Override
  public void loadFallback(String provider, String posId) {

  }

  @Override
  public void onAdsLoaded(List<String> unionShowImpIds, UnionRewardVideoAd ad) {

  }

  @Override
  public boolean isExhausted() {
    if (adSlot == null || null == listener) {
      return true;
    }
    return (!AdCacheStore.waterfallQueues.containsKey(adSlot.getSlotId())
        || AdCacheStore.waterfallQueues.get(adSlot.getSlotId()).size() == 0);
  }

  @Override
  public void awaitCache() {
    // Without a barrier this does nothing.
    if (cyclicBarrier != null) {
      executor.submit(new Runnable() {
        @Override
        public void run() {
          try {
            awaitCount++;
            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + " slotId:" + adSlot.getSlotId()
                + "awaitCount=" + awaitCount);
            cyclicBarrier.await();

            // The waterfall request count for this slot is read after the first wait, so it
            // reflects settings at that moment.
            int wf_reqCount = AdTool.getAdTool().getAdxManager()
                .getWfReqCount(adSlot.getSlotId());

            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing" + "--> after await " + wf_reqCount);

            // keep waiting while either cache of this slot holds fewer entries than the waterfall request count
            if ((AdCacheStore.rewardVideoAds.size() > 0 && AdCacheStore.rewardVideoAds.containsKey(adSlot.getSlotId())
                && AdCacheStore.rewardVideoAds.get(adSlot.getSlotId()) != null
                && AdCacheStore.rewardVideoAds.get(adSlot.getSlotId()).size() < wf_reqCount)
                || (AdCacheStore.fullScreenVideoAds.size() > 0 && AdCacheStore.fullScreenVideoAds.containsKey(adSlot.getSlotId())
                && AdCacheStore.fullScreenVideoAds.get(adSlot.getSlotId()) != null
                && AdCacheStore.fullScreenVideoAds.get(adSlot.getSlotId()).size() < wf_reqCount)) {

              // For example, with a request count of 3 and one cached ad, the task waits three
              // more times, and each wait needs the barrier's other parties to arrive.
              for (int i = 0; i < wf_reqCount; i++) {
                BLogger.d("UAD_LOG",
                    "瀑布流缓存成功等待ing " + i + " slotId:" + adSlot.getSlotId());
                cyclicBarrier.await();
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

  }
}
