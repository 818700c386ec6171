/*
 * Walks a splash-ad waterfall held in the list passed to the constructor. Each loadNextAd takes
 * the first entry, stamps its sort, valid time and cpm on the slot, and removes it. The load is
 * then posted to the main thread, where the slot gets the unit id and the app id for gdt, tt or ks
 * and the matching loader is called with this strategy. loadFallback skips the list and loads
 * straight from a provider name, looking the unit id up by slot. The list and slot are used
 * without locking or copying, so every load works on the same slot object.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.UnionAdLoader;

import java.util.List;

public class WaterfallSplashAd implements AdFallbackStrategy {

    private UnionAdSlot slot;
    private UnionSplashAd.UnionSplashAdListener splashListener;
    /**
     * Consumed from the front by loadNextAd. The caller's list itself shrinks, and isExhausted
     * follows that.
     */
    private List<AdSetting.Data.As.Wf.So> waterfall;
    private boolean serialMode;
    /**
     * Passed as the timeout to every splash loader call.
     */
    private long timeout;
    private Handler mainHandler;

    public WaterfallSplashAd(UnionAdSlot adSlot,
                             List<AdSetting.Data.As.Wf.So> waterfall,
                             UnionSplashAd.UnionSplashAdListener splashListener,
                             boolean serialMode,
                             long timeout) {
        this.slot = adSlot;
        this.splashListener = splashListener;
        this.waterfall = waterfall;
        this.serialMode = serialMode;
        this.timeout = timeout;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void dispatchSplashAd(final String ev_id, final String unitId, final String posId) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        // The loader call runs later on the main thread, after loadNextAd has already set the slot
        // fields.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(unitId);
                // For ids other than gdt, tt and ks, the unit id is set and nothing is loaded.
                if ("gdt".equals(ev_id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    AdLoader.loadSplashAd(slot, splashListener, WaterfallSplashAd.this, posId, timeout, serialMode);
                } else if ("tt".equals(ev_id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    UnionAdLoader.loadSplashAd(slot, splashListener, WaterfallSplashAd.this, posId, timeout, serialMode);
                } else if ("ks".equals(ev_id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdLoader.loadSplashAd(slot, splashListener, WaterfallSplashAd.this, posId, timeout, serialMode);
                }
            }
        });
    }

    @Override
    public void onAdsLoaded(List<String> event_ids, UnionRewardVideoAd ad) {

    }

    @Override
    public void loadFallback(String provider, String posId) {
        if (slot == null || splashListener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "开屏广告位 " + slot.getSlotId() + " 用 " + provider + " 补余");
        slot.setAdCount(1);
        // Provider names carry an __sdk__ prefix, and any name other than the gdt and ks ones,
        // null included, loads tt. The strategy argument here is null, whereas dispatchSplashAd
        // passes this.
        if ("__sdk__gdt".equals(provider)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            AdLoader.loadSplashAd(slot, splashListener, null, posId, timeout, serialMode);
        } else if ("__sdk__ks".equals(provider)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdLoader.loadSplashAd(slot, splashListener, null, posId, timeout, serialMode);
        } else {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            UnionAdLoader.loadSplashAd(slot, splashListener, null, posId, timeout, serialMode);
        }
    }

    @Override
    public boolean isExhausted() {
        if (slot == null || splashListener == null) {
            return true;
        }
        if (waterfall == null || waterfall.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void awaitCache() {

    }

    @Override
    public void loadNextAd(String posId) {
        if (slot == null || splashListener == null) {
            return;
        }
        if (waterfall == null || waterfall.size() == 0) {
            return;
        }
        BLogger.d("UAD_LOG", "开屏瀑布流串行请求列表长度： " + waterfall.size());
        String ev_id = waterfall.get(0).getId();
        String unitId = waterfall.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流开屏广告位 " + slot.getSlotId() + " 用 " + ev_id + " 补余");
        slot.setAdCount(1);
        slot.setWf_sort(waterfall.get(0).getPos() + "");
        slot.setWf_switch("1");
        slot.setValid_time(waterfall.get(0).getVt());
        //填写上游cpm
        try {
            // A null or non-numeric cpm gives the layer no cpm (0).
            slot.setCpm(Integer.parseInt(waterfall.get(0).getCpm()));
        } catch (Exception e) {
            slot.setCpm(0);
        }
        waterfall.remove(0);
        dispatchSplashAd(ev_id, unitId, posId);
    }

    @Override
    public void loadNextSerial(String posId) {

    }
}
