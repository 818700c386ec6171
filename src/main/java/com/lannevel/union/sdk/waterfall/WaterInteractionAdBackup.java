/*
 * Runs an interstitial-ad waterfall over an ordered list of channel entries. Each loadNextAd call
 * takes the head entry, writes its sort position, valid time and cpm onto the shared slot, removes
 * it, and posts a load on the entry's channel to the main thread. That load passes this object
 * along, so the loader can ask for the next step. isExhausted is true once the list is empty or
 * any needed field is null. loadFallback loads one ad from a provider picked by a fixed name,
 * using a unit id looked up for the slot.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.UnionAdLoader;

import java.util.List;

public class WaterInteractionAdBackup implements AdFallbackStrategy {
  private UnionAdSlot adSlot;
  private UnionInteractionAd.UnionInteractionAdListener listener;
  /**
   * Consumed from the front, so the caller's list shrinks with each step.
   */
  private List<AdSetting.Data.As.Wf.So> adList;
  private boolean isParallel;

  private Handler mainHandler;

  public WaterInteractionAdBackup(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> adList,
      UnionInteractionAd.UnionInteractionAdListener listener, boolean isParallel) {
    this.adSlot = adSlot;
    this.listener = listener;
    this.adList = adList;
    this.isParallel = isParallel;

    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * The slot's unit and app id are set when the posted runnable runs, not when it is posted. Ids
   * other than "gdt", "tt" and "ks" load nothing, and only "gdt" forwards unionShowImpId.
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
          AdLoader.loadInteractionAd(adSlot, listener,
              WaterInteractionAdBackup.this, unionShowImpId, isParallel);
        } else if ("tt".equals(sdkName)) {
          adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
          UnionAdLoader.loadInteractionAd(adSlot, listener,
              WaterInteractionAdBackup.this, "", isParallel);
        } else if ("ks".equals(sdkName)) {
          adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
          KsAdLoader
              .loadInteractionAd(adSlot, listener, WaterInteractionAdBackup.this,
                  "", isParallel);
        }
      }
    });
  }

  @Override
  public void loadNextAd(String unionShowImpId) {
    // With no entries left, nothing loads and the listener gets no call.
    if (adSlot == null ||
        listener == null || adList == null || adList.size() == 0) {
      return;
    }

    BLogger.d("UAD_LOG", "插屏瀑布流串行请求列表长度： " + adList.size());
    //当前加载的广告数据
    String sdkName = adList.get(0).getId();
    String key = adList.get(0).getSi();
    BLogger.d("UAD_LOG", "瀑布流插屏广告位 " + adSlot.getSlotId() + " 用 " + sdkName + " 补余");

    adSlot.setAdCount(1);
    adSlot.setWf_sort(adList.get(0).getPos() + "");
    adSlot.setWf_switch("1");
    adSlot.setValid_time(adList.get(0).getVt());
    // "80" gives a cpm of 80; a non-integer or null value gives 0.
    try {
      adSlot.setCpm(Integer.parseInt(adList.get(0).getCpm()));
    } catch (Exception ce) {
      adSlot.setCpm(0);
    }
    // Removing the entry first means a re-entrant loadNextAd from a callback sees the next entry.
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
    // Does not read or change the list, so it works after the waterfall is exhausted.
    if (!(adSlot != null && listener != null)) {
      return;
    }
    BLogger.d("UAD_LOG", "插屏广告位 " + adSlot.getSlotId() + " 用 " + provider + " 补余");
    adSlot.setAdCount(1);
    // Only "__sdk__gdt" sets an app id; "__sdk__ks" keeps the slot's current app id. Every other
    // provider uses the "tt" unit id, and only that branch forwards unionShowImpId.
    if ("__sdk__gdt".equals(provider)) {
      adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager()
          .getAdUnitId(adSlot.getSlotId(), "gdt"));
      AdLoader.loadInteractionAd(adSlot, listener, null, "", true);
    } else if ("__sdk__ks".equals(provider)) {
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager()
          .getAdUnitId(adSlot.getSlotId(), "ks"));
      KsAdLoader.loadInteractionAd(adSlot, listener, null, "", true);
    } else {
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager()
          .getAdUnitId(adSlot.getSlotId(), "tt"));
      UnionAdLoader.loadInteractionAd(adSlot, listener, null, unionShowImpId, true);
    }
  }

  @Override
  public void loadNextSerial(String posId) {
  }

  @Override
  public void awaitCache() {

  }
}
