/*
 * Loads Ks ads of five kinds, for both the waterfalls and the cache refills. Every load follows
 * the same path. refuse checks that initSdk has succeeded and that a slot was given, then a
 * request report is sent and the Ks load manager is called. An empty result is handled as error
 * 60008 through the same onError, where fail reports it and either starts the fallback's next
 * layer or lets the caller's listener hear the error. A success builds an AdInfo with fill, wraps
 * the ad, and binds a Ks listener that forwards events to the wrapper's listener and to
 * AdEventTracker. loaded then sends the fill reports before the caller gets the ad. Two static
 * fields, the init flag and the last show time, are shared by all loads.
 */
package com.lannevel.union.sdk.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.FeedAdWrapper;
import com.lannevel.union.sdk.model.FullScreenVideoAdWrapper;
import com.lannevel.union.sdk.model.InteractionAdWrapper;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.model.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdErrorReporter;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 快手广告加载器 ("ks"): feed, interstitial, full-screen video, rewarded video and splash ads. Each
 * ad's own listener, set here, drives the wrapper's interaction listener and the reports.
 */
public class KsAdLoader {
    private static final String TAG = "UAD_LOG";
    private static final String SDK = "ks";

    /**
     * Stays false after a failed init, so a later initSdk call tries again. Every load is refused
     * until this is true.
     */
    private static boolean sdkInitialized;
    /**
     * One value for all ks interstitials, full-screen and reward ads. Each show start overwrites
     * it, and each close measures from whatever value is there then.
     */
    private static long lastShowTimeMillis;

    public static void initSdk(Context context, String appId) {
        // A repeat call after a successful init, or an empty app id, does nothing and sends no
        // init report.
        if (sdkInitialized || TextUtils.isEmpty(appId)) {
            return;
        }
        sdkInitialized = KsAdSDK.init(context, appId);
        // The init report sends 1 on success and 0 with a message on failure. A failing app id is
        // reported again on each retry.
        AdEventTracker.reportInit(SDK, sdkInitialized ? 1 : 0, sdkInitialized ? "" : "init failed");
        BLogger.d(TAG, "ks init " + (sdkInitialized ? "done" : "failed"), true);
    }

    /**
     * A missing slot (60001) or an uninitialised SDK (60006) is reported, to AdErrorReporter when
     * preloading; returns the code, or 0 when the load may go on.
     */
    private static int refuse(UnionAdSlot adSlot, boolean preload) {
        if (adSlot != null && sdkInitialized) {
            return 0;
        }
        // An uninitialised SDK takes precedence over a null slot, the same order AdxAdLoader uses.
        int code = !sdkInitialized ? 60006 : 60001;
        long slotId = adSlot == null ? 0L : adSlot.getSlotId();
        // The preload flag picks the reporter: cache refills go to AdErrorReporter, caller loads
        // go to AdEventTracker.
        if (preload) {
            AdErrorReporter.reportError(slotId, SDK, code, "");
        } else {
            AdEventTracker.reportError(slotId, SDK, code, "");
        }
        BLogger.e(TAG, "ks load refused " + code, true);
        return code;
    }

    /** A failed load (60007 with the SDK's code and message, 60008 for no ad); true when the next layer was tried. */
    private static boolean fail(UnionAdSlot adSlot, AdFallbackStrategy fallback, boolean preload, int code, String message) {
        // Only 60008 is reported under its own code with no slot detail. Any SDK code is wrapped
        // in a 60007 slot report carrying the code and message.
        if (code == 60008) {
            if (preload) {
                AdErrorReporter.reportError(adSlot.getSlotId(), SDK, 60008, "");
            } else {
                AdEventTracker.reportError(adSlot.getSlotId(), SDK, 60008, "");
            }
        } else if (preload) {
            AdErrorReporter.reportSlotError(adSlot, SDK, 60007, code + " " + message);
        } else {
            AdEventTracker.reportSlotError(adSlot, SDK, 60007, code + " " + message);
        }
        // adSlot is never null here, because refuse has already stopped loads without a slot.
        BLogger.e(TAG, "ks load failed " + code + " " + message + " unit " + adSlot.getUnitId(), !preload);
        // Trying the next layer returns true, and the caller then stays silent. A false return
        // lets the load's onError pass the failure to the listener.
        if (fallback != null && !fallback.isExhausted()) {
            fallback.loadNextAd("");
            return true;
        }
        return false;
    }

    /**
     * Copies the layer's settings from the slot into the AdInfo and returns that same AdInfo. The
     * scene becomes the trace id, and AdxAdLoader reuses this method too.
     */
    static AdInfo fill(AdInfo adInfo, UnionAdSlot adSlot, String scene) {
        adInfo.setTraceId(scene);
        adInfo.setAppId(adSlot.getAppId());
        adInfo.setAppInfo(adSlot.getAppInfo());
        adInfo.setWebInfo(adSlot.getWebInfo());
        adInfo.setTemplate(adSlot.getTemplate());
        adInfo.setExpressViewWidth(adSlot.getExpressViewWidth());
        adInfo.setExpressViewHeight(adSlot.getExpressViewHeight());
        adInfo.setCpm(adSlot.getCpm());
        adInfo.setWfSwitch(adSlot.getWf_switch());
        adInfo.setWfSort(adSlot.getWf_sort());
        adInfo.setValidTime(adSlot.getValid_time());
        // Fetch time runs from the slot's creation: a slot made at 1000 and filled at 1450 gives
        // 450 ms.
        adInfo.setFetchDuration(System.currentTimeMillis() - adSlot.getStartFetchTime());
        adInfo.setReqCount(adSlot.getReq_count());
        adInfo.setRetryCount(adSlot.getRty_cn());
        adInfo.setForce(adSlot.isIs_force());
        return adInfo;
    }

    /** The loaded and (unless preloading) ready reports. */
    private static void loaded(AdInfo adInfo, boolean preload) {
        // The fill report carries the fetch time, which is zeroed right after so later reports
        // don't repeat it.
        AdEventTracker.reportFill(adInfo);
        adInfo.setFetchDuration(0L);
        // A preload is only cached, so it sends the fill report but not the ready report.
        if (!preload) {
            AdEventTracker.reportLoadSuccess(adInfo);
        }
        BLogger.d(TAG, "ks load done " + adInfo.getLogInfo(), !preload);
    }

    public static void loadFeedAd(final UnionAdSlot adSlot,
                                  final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdFallbackStrategy fallback,
                                  final String scene,
                                  final boolean preload) {
        // A refused load tells the listener the code with an empty message and never reaches the
        // SDK; the report was already sent by refuse.
        int refused = refuse(adSlot, preload);
        if (refused != 0) {
            if (listener != null) {
                listener.onError(refused, "");
            }
            return;
        }
        AdEventTracker.reportRequest(adSlot, SDK);
        // Feed is the only kind that asks the SDK for the slot's adCount ads. The other kinds
        // always ask for 1.
        KsAdSDK.getLoadManager().loadConfigFeedAd(new KsScene(adSlot.getUnitId(), adSlot.getAdCount()), new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The listener hears an SDK error only when fail did not move on to the next
                // layer.
                if (!fail(adSlot, fallback, preload, code, msg) && listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> ads) {
                // An empty or null list goes through this same onError as 60008, so a no-ad result
                // also falls through to the next layer.
                if (ads == null || ads.isEmpty()) {
                    onError(60008, "");
                    return;
                }
                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                // Each returned ad gets its own AdInfo, wrapper and listener, and its own fill
                // report through loaded.
                for (KsFeedAd ad : ads) {
                    final AdInfo adInfo = fill(AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad), adSlot, scene);
                    final FeedAdWrapper wrapper = new FeedAdWrapper(ad, adInfo);
                    ad.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdShow(View view) {
                            // The caller's listener is read when the event fires, so one set after
                            // the load still gets it.
                            if (wrapper.getInteractionListener() != null) {
                                wrapper.getInteractionListener().onAdShow(view);
                            }
                            AdEventTracker.reportExposure(adInfo);
                            // Each feed exposure starts a refill waterfall for the slot the ad was
                            // loaded with, so showing three ads starts three refills.
                            AdCacheStore.getInstance().preloadFeedWf(adSlot);
                        }

                        @Override
                        public void onAdClicked(View view) {
                            if (wrapper.getInteractionListener() != null) {
                                wrapper.getInteractionListener().onAdClick(view);
                            }
                            AdEventTracker.reportClick(adInfo);
                        }
                    });
                    unionFeedAds.add(wrapper);
                    // Reported per ad, so a batch of 3 sends three fill reports before the
                    // listener gets the list.
                    loaded(adInfo, preload);
                }
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }
        });
    }

    public static void loadInteractionAd(final UnionAdSlot adSlot,
                                         final UnionInteractionAd.UnionInteractionAdListener listener,
                                         final AdFallbackStrategy fallback,
                                         final String scene,
                                         final boolean preload) {
        int refused = refuse(adSlot, preload);
        if (refused != 0) {
            if (listener != null) {
                listener.onError(refused, "");
            }
            return;
        }
        AdEventTracker.reportRequest(adSlot, SDK);
        // Interstitials ask for one ad, but every ad in the returned list is still wrapped.
        KsAdSDK.getLoadManager().loadInterstitialAd(new KsScene(adSlot.getUnitId(), 1), new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (!fail(adSlot, fallback, preload, code, msg) && listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> ads) {
                // An empty list becomes a 60008 failure, just as for feed.
                if (ads == null || ads.isEmpty()) {
                    onError(60008, "");
                    return;
                }
                List<UnionInteractionAd> unionInteractionAds = new ArrayList<>();
                for (KsInterstitialAd ad : ads) {
                    final AdInfo adInfo = fill(AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad), adSlot, scene);
                    final InteractionAdWrapper wrapper = new InteractionAdWrapper(ad, adInfo);
                    ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            // The show start is stored for the duration report at close.
                            lastShowTimeMillis = System.currentTimeMillis();
                            if (wrapper.getInteractionListener() != null) {
                                // The Ks interstitial callback gives no view, so null is passed
                                // on.
                                wrapper.getInteractionListener().onAdShow(null);
                            }
                            AdEventTracker.reportExposure(adInfo);
                        }

                        @Override
                        public void onAdClicked() {
                            if (wrapper.getInteractionListener() != null) {
                                wrapper.getInteractionListener().onAdClick(null);
                            }
                            AdEventTracker.reportClick(adInfo);
                        }

                        @Override
                        public void onAdClosed() {
                            if (wrapper.getInteractionListener() != null) {
                                wrapper.getInteractionListener().onAdClose();
                            }
                            // The duration is measured from the last show start: a show at 10000
                            // and a close at 25000 reports 15000 ms. After the close report, a
                            // refill of the slot's interstitials starts.
                            AdEventTracker.reportShowDuration(adInfo, System.currentTimeMillis() - lastShowTimeMillis);
                            AdEventTracker.reportClose(adInfo);
                            AdCacheStore.getInstance().preloadInteractionAdWf(adSlot);
                        }
                    });
                    unionInteractionAds.add(wrapper);
                    loaded(adInfo, preload);
                }
                if (listener != null) {
                    listener.onLoad(unionInteractionAds);
                }
            }
        });
    }

    public static void loadFullScreenVideoAd(final UnionAdSlot adSlot,
                                             final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             final AdFallbackStrategy fallback,
                                             final String scene,
                                             final boolean preload) {
        int refused = refuse(adSlot, preload);
        if (refused != 0) {
            if (listener != null) {
                listener.onError(refused, "");
            }
            return;
        }
        AdEventTracker.reportRequest(adSlot, SDK);
        // Full-screen and reward ask for one ad and use only the first one returned.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(new KsScene(adSlot.getUnitId(), 1), new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (!fail(adSlot, fallback, preload, code, msg) && listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    onError(60008, "");
                    return;
                }
                KsFullScreenVideoAd ad = ads.get(0);
                final AdInfo adInfo = fill(AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad), adSlot, scene);
                final FullScreenVideoAdWrapper wrapper = new FullScreenVideoAdWrapper(ad, adInfo);
                ad.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onVideoPlayStart() {
                        // Video play start counts as the show. It sets the time the close duration
                        // is measured from and sends the exposure report.
                        lastShowTimeMillis = System.currentTimeMillis();
                        if (wrapper.getAdInteractionListener() != null) {
                            wrapper.getAdInteractionListener().onAdShow();
                        }
                        AdEventTracker.reportExposure(adInfo);
                    }

                    @Override
                    public void onAdClicked() {
                        if (wrapper.getAdInteractionListener() != null) {
                            // A Ks click is forwarded as the video bar click.
                            wrapper.getAdInteractionListener().onAdVideoBarClick();
                        }
                        AdEventTracker.reportClick(adInfo);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        if (wrapper.getAdInteractionListener() != null) {
                            wrapper.getAdInteractionListener().onVideoComplete();
                        }
                        AdEventTracker.reportVideoComplete(adInfo);
                    }

                    @Override
                    public void onPageDismiss() {
                        if (wrapper.getAdInteractionListener() != null) {
                            wrapper.getAdInteractionListener().onAdClose();
                        }
                        AdEventTracker.reportClose(adInfo);
                        // The close report goes before the duration here, the reverse of the
                        // interstitial's order.
                        AdEventTracker.reportShowDuration(adInfo, System.currentTimeMillis() - lastShowTimeMillis);
                        // After dismiss, the slot's video refill is posted with no delay and with
                        // preload on, so what it loads goes to the cache.
                        AdCacheStore.getInstance().preLoadWfVideoAd(0L, Collections.singletonList(adInfo.getSlotId()), true);
                    }
                });
                // The fill reports go before the listener gets the ad, and awaitCache is called
                // only after that.
                loaded(adInfo, preload);
                if (listener != null) {
                    listener.onLoad(wrapper);
                }
                if (fallback != null) {
                    fallback.awaitCache();
                }
            }
        });
    }

    public static void loadRewardVideoAd(final UnionAdSlot adSlot,
                                         final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         final AdFallbackStrategy fallback,
                                         final String scene,
                                         final boolean preload) {
        int refused = refuse(adSlot, preload);
        if (refused != 0) {
            if (listener != null) {
                listener.onError(refused, "");
            }
            return;
        }
        AdEventTracker.reportRequest(adSlot, SDK);
        KsAdSDK.getLoadManager().loadRewardVideoAd(new KsScene(adSlot.getUnitId(), 1), new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (!fail(adSlot, fallback, preload, code, msg) && listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    onError(60008, "");
                    return;
                }
                KsRewardVideoAd ad = ads.get(0);
                final AdInfo adInfo = fill(AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad), adSlot, scene);
                final RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(ad, adInfo);
                // Events go through RewardAdCallbacks, the same way as for the adx reward ad, so
                // both networks report reward events alike.
                final RewardAdCallbacks callbacks = new RewardAdCallbacks(wrapper, adInfo);
                ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onVideoPlayStart() {
                        // Saved before the show callback, so the close can pass the start time to
                        // onClose.
                        lastShowTimeMillis = System.currentTimeMillis();
                        callbacks.onShow();
                    }

                    @Override
                    public void onAdClicked() {
                        callbacks.onClick();
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        callbacks.onComplete();
                    }

                    @Override
                    public void onRewardVerify() {
                        callbacks.onReward();
                    }

                    @Override
                    public void onPageDismiss() {
                        callbacks.onClose(lastShowTimeMillis);
                    }
                });
                loaded(adInfo, preload);
                if (listener != null) {
                    listener.onLoad(wrapper);
                }
                // As with full-screen, awaitCache is called only once the listener has the
                // wrapper.
                if (fallback != null) {
                    fallback.awaitCache();
                }
            }
        });
    }

    public static void loadSplashAd(final UnionAdSlot adSlot,
                                    final UnionSplashAd.UnionSplashAdListener listener,
                                    final AdFallbackStrategy fallback,
                                    final String scene,
                                    final long timeoutMs,
                                    final boolean preload) {
        int refused = refuse(adSlot, preload);
        if (refused != 0) {
            if (listener != null) {
                listener.onError(refused, "");
            }
            return;
        }
        AdEventTracker.reportRequest(adSlot, SDK);
        BLogger.d(TAG, "ks splash " + adSlot.getUnitId() + " timeout " + timeoutMs);
        KsAdSDK.getLoadManager().loadSplashScreenAd(new KsScene(adSlot.getUnitId(), 1), new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (!fail(adSlot, fallback, preload, code, msg) && listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // The splash load gives a single ad rather than a list, so a null ad is the no-ad
                // case and is reported as 60008.
                if (ad == null) {
                    onError(60008, "");
                    return;
                }
                final AdInfo adInfo = fill(AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad), adSlot, scene);
                // Only splash ads also record the unit id as the source unit.
                adInfo.setSourceUnitId(adSlot.getUnitId());
                final SplashAdWrapper wrapper = new SplashAdWrapper(ad, adInfo);
                ad.setSplashScreenAdInteractionListener(new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdShowStart() {
                        if (wrapper.getInteractionListener() != null) {
                            wrapper.getInteractionListener().onAdShow(null);
                        }
                        AdEventTracker.reportExposure(adInfo);
                    }

                    @Override
                    public void onAdClicked() {
                        if (wrapper.getInteractionListener() != null) {
                            wrapper.getInteractionListener().onAdClick(null);
                        }
                        AdEventTracker.reportClick(adInfo);
                    }

                    @Override
                    public void onAdShowEnd() {
                        // The end of showing is reported as a skip before the caller's onAdSkip,
                        // the reverse of the other events' order.
                        AdEventTracker.reportSkip(adInfo);
                        if (wrapper.getInteractionListener() != null) {
                            wrapper.getInteractionListener().onAdSkip();
                        }
                    }
                });
                loaded(adInfo, preload);
                if (listener != null) {
                    listener.onLoad(wrapper);
                }
            }
        });
    }
}
