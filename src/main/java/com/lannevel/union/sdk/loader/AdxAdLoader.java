/*
 * Loads the adx SDK's own rewarded videos for the union waterfalls. A load is refused until AdTool
 * holds the ad settings. A successful load gets its AdInfo from KsAdLoader.fill with the channel
 * set to ev_id, is wrapped, and has its show, click, complete, reward and close events forwarded
 * to RewardAdCallbacks. A failure is reported and moves the fallback to its next layer, and the
 * caller hears the error only when no layer remains. The preload flag sends errors to
 * AdErrorReporter instead of AdEventTracker and skips the ready report.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.ad.AdxRewardVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.report.AdErrorReporter;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;

/**
 * The adx SDK's own ads ("adx", "ctest"): rewarded videos. The SDK is ready once AdTool has the ad
 * settings.
 */
public class AdxAdLoader {
    private static final String TAG = "UAD_LOG";

    /**
     * Set when any adx reward ad of this loader starts showing; its close passes this value on so
     * the show time can be worked out.
     */
    private static long lastShowTimeMillis;

    public static void loadRewardVideoAd(final UnionAdSlot adSlot,
                                         final String ev_id,
                                         final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         final AdFallbackStrategy fallback,
                                         final String scene,
                                         final boolean preload) {
        // Readiness here is only whether AdTool has parsed settings; no network SDK init is
        // involved.
        boolean initialized = AdTool.getAdTool().getAdSetting() != null;
        if (adSlot == null || !initialized) {
            // A missing setting takes precedence: with a null slot and no settings the code is
            // 60006. With settings loaded and a null slot it is 60001.
            int code = !initialized ? 60006 : 60001;
            if (listener != null) {
                listener.onError(code, "");
            }
            // A null slot is reported under slot id 0. The listener has already been told the same
            // code, with an empty message.
            if (preload) {
                AdErrorReporter.reportError(adSlot == null ? 0L : adSlot.getSlotId(), ev_id, code, "");
            } else {
                AdEventTracker.reportError(adSlot == null ? 0L : adSlot.getSlotId(), ev_id, code, "");
            }
            BLogger.e(TAG, ev_id + " reward load refused " + code, true);
            return;
        }
        // The request report goes out before the SDK load starts, so every later fill or error
        // report follows a request report.
        AdEventTracker.reportRequest(adSlot, ev_id);
        new AdxRewardVideoAd(adSlot.getUnitId(), ev_id).load(new AdxRewardVideoAd.LoadListener() {
            @Override
            public void onLoad(AdxRewardVideoAd ad) {
                // fill stamps the time since the slot was created, for example 450 ms for a slot
                // made at 1000 and filled at 1450. ev_id then replaces the channel.
                final AdInfo adInfo = KsAdLoader.fill(AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad), adSlot, scene);
                adInfo.setChannel(ev_id);
                final RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(ad, adInfo);
                final RewardAdCallbacks callbacks = new RewardAdCallbacks(wrapper, adInfo);
                ad.setInteractionListener(new AdxRewardVideoAd.InteractionListener() {
                    @Override
                    public void onShow() {
                        // Recorded before RewardAdCallbacks gets the show, so the later close
                        // measures from this moment.
                        lastShowTimeMillis = System.currentTimeMillis();
                        callbacks.onShow();
                    }

                    @Override
                    public void onClick() {
                        callbacks.onClick();
                    }

                    @Override
                    public void onComplete() {
                        callbacks.onComplete();
                    }

                    @Override
                    public void onReward() {
                        callbacks.onReward();
                    }

                    @Override
                    public void onClose() {
                        callbacks.onClose(lastShowTimeMillis);
                    }
                });
                // The fill report is sent with fill's fetch time. Zeroing it afterwards keeps
                // later reports of this AdInfo from carrying the same duration again.
                AdEventTracker.reportFill(adInfo);
                adInfo.setFetchDuration(0L);
                // Preloads get the fill report but no ready report, because the ad is only cached
                // at this point.
                if (!preload) {
                    AdEventTracker.reportLoadSuccess(adInfo);
                }
                if (listener != null) {
                    listener.onLoad(wrapper);
                }
                BLogger.d(TAG, ev_id + " reward load done " + adInfo.getLogInfo(), !preload);
                // awaitCache is called only after the listener has the wrapper.
                if (fallback != null) {
                    fallback.awaitCache();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Every adx failure is reported as 60007, with the SDK's own code and message in
                // the text.
                if (preload) {
                    AdErrorReporter.reportSlotError(adSlot, ev_id, 60007, code + " " + message);
                } else {
                    AdEventTracker.reportSlotError(adSlot, ev_id, 60007, code + " " + message);
                }
                BLogger.e(TAG, ev_id + " reward load failed " + code + " " + message, !preload);
                // While the fallback has layers left, the next layer is tried and the listener is
                // not told. The listener's onError comes only with no fallback or an exhausted
                // one.
                if (fallback != null && !fallback.isExhausted()) {
                    fallback.loadNextAd("");
                } else if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }
}
