/*
 * Runs a feed-ad waterfall over an ordered list of channel entries. Each loadNextAd call takes the
 * head entry, writes its sort position, valid time and cpm onto the shared slot, removes it, and
 * posts a load on the entry's channel to the main thread. That load passes this object along, so
 * the channel loader can ask for the next step. isExhausted is true once the list is empty or any
 * needed field is null. loadFallback is separate: it loads one ad from a provider picked by a
 * fixed name, with a unit id looked up for the slot instead of taken from the list.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.BaiduAdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.UnionAdLoader;

import java.util.List;

public class WaterFeedAdBackup implements AdFallbackStrategy {
  private UnionAdSlot adSlot;
  private UnionFeedAd.UnionFeedAdListener listener;
  /**
   * Consumed from the front by loadNextAd, so the list the caller passed in shrinks with every
   * step.
   */
  private List<AdSetting.Data.As.Wf.So> adList;
  private boolean isParallel;

  private Handler mainHandler;

  public WaterFeedAdBackup(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> adList,
      UnionFeedAd.UnionFeedAdListener listener, boolean isParallel) {
    this.adSlot = adSlot;
    this.listener = listener;
    this.adList = adList;
    this.isParallel = isParallel;
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * The unit id is set inside the posted runnable, so the load reads the slot as it is when the
   * runnable runs. An id other than "gdt", "tt" or "ks" loads nothing. Only the "gdt" branch
   * forwards unionShowImpId; the others pass "".
   */
  private void loadChannelAd(String sdkName, String key, String unionShowImpId) {
    if (null == mainHandler) {
      mainHandler = new Handler(Looper.getMainLooper());
    }

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        adSlot.setUnitId(key);
        if ("gdt".equals(sdkName)) {
          adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
          AdLoader.loadExpressFeedAd(adSlot, listener, WaterFeedAdBackup.this,
              unionShowImpId, isParallel);
        } else if ("tt".equals(sdkName)) {
          adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
          UnionAdLoader
              .loadSimpleOrFeedAd(adSlot, listener, WaterFeedAdBackup.this, "", isParallel);
        } else if ("ks".equals(sdkName)) {
          adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
          KsAdLoader
              .loadFeedAd(adSlot, listener, WaterFeedAdBackup.this, "", isParallel);
        }
      }
    });
  }

  @Override
  public void loadNextAd(String unionShowImpId) {
    // An empty or missing list ends the waterfall silently: nothing is loaded and the listener is
    // not called.
    if (adSlot == null ||
        listener == null || adList == null || adList.size() == 0) {
      return;
    }

    BLogger.d("UAD_LOG", "信息流瀑布流串行请求列表长度： " + adList.size());
    //当前加载的广告数据
    String sdkName = adList.get(0).getId();
    String key = adList.get(0).getSi();
    BLogger.d("UAD_LOG", "瀑布流信息流广告位 " + adSlot.getSlotId() + " 用 " + sdkName + " 补余");

    adSlot.setAdCount(1);
    // The position is stored as text, so pos 3 becomes "3".
    adSlot.setWf_sort(adList.get(0).getPos() + "");
    adSlot.setWf_switch("1");
    adSlot.setValid_time(adList.get(0).getVt());
    // A cpm of "120" gives 120; a value that is not an integer, such as "12.5" or null, makes
    // parseInt throw and the cpm becomes 0.
    try {
      adSlot.setCpm(Integer.parseInt(adList.get(0).getCpm()));
    } catch (Exception ce) {
      adSlot.setCpm(0);
    }
    // The entry is removed before its load starts, so a callback that calls loadNextAd again gets
    // the following entry, and isExhausted turns true right after the last one.
    adList.remove(0);
    loadChannelAd(sdkName, key, unionShowImpId);
  }

  @Override
  public void onAdsLoaded(List<String> unionShowImpIds, UnionRewardVideoAd ad) {
  }

  @Override
  public boolean isExhausted() {
    return !(adSlot != null && listener != null && adList != null && adList.size() != 0);
  }

  @Override
  public void loadFallback(String provider, String unionShowImpId) {
    // The list is not used here, so a fallback can run even when the waterfall is exhausted.
    if (!(adSlot != null && listener != null)) {
      return;
    }
    BLogger.d("UAD_LOG",
        "信息流广告位 " + adSlot.getSlotId() + " 用 " + provider + " 补余");
    adSlot.setAdCount(1);
    if ("__sdk__gdt".equals(provider)) {
      adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager()
          .getAdUnitId(adSlot.getSlotId(), "gdt"));
      // Slot type 1 loads a simple feed ad; any other type loads an express one. No strategy is
      // passed, so this load is not tied to this waterfall.
      if (adSlot.getSlotType() == 1) {
        AdLoader.loadSimpleFeedAd(adSlot, listener, null, "");
      } else {
        AdLoader.loadExpressFeedAd(adSlot, listener, null, "", true);
      }
    } else if ("__sdk__ssp".equals(provider)) {
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager()
          .getAdUnitId(adSlot.getSlotId(), "ssp"));
      BaiduAdLoader
          .loadFeedAd(adSlot, listener, null, unionShowImpId);

    } else {
      // Any provider other than "__sdk__gdt" or "__sdk__ssp", including null, goes to the "tt"
      // unit id.
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager()
          .getAdUnitId(adSlot.getSlotId(), "tt"));
      UnionAdLoader
          .loadSimpleOrFeedAd(adSlot, listener, null, unionShowImpId, true);
    }
  }

  @Override
  public void loadNextSerial(String posId) {
  }

  @Override
  public void awaitCache() {

  }
}
