/*
 * Wraps the TTAdSdk ad library behind static loaders for splash, banner, feed, full-screen video,
 * interaction, reward video and draw video ads, turning each library result into a union wrapper
 * paired with an AdInfo record. initSdk has to succeed first, because it sets the shared
 * initialized flag that most public loaders check before requesting anything; the banner and
 * interaction loaders do not check it. Each loader builds an AdSlot from the caller's UnionAdSlot,
 * reports the request, and loads through an ad native created for the current activity. The
 * library callback then hands wrappers to the listener or, on error, empty result or timeout,
 * either reports the failure to the listener or, in loaders that take an AdFallbackStrategy, asks
 * it for the next ad while it is not exhausted. A static map keeps AdInfo records by cache id, and
 * two helpers compare tickets against AdCacheStore to detect video ads that are already cached.
 */
package com.lannevel.union.sdk.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.BannerAdWrapper;
import com.lannevel.union.sdk.model.DrawVideoAdWrapper;
import com.lannevel.union.sdk.model.FeedAdWrapper;
import com.lannevel.union.sdk.model.FullScreenVideoAdWrapper;
import com.lannevel.union.sdk.model.InteractionAdWrapper;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.model.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdErrorReporter;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Holds no instance state; every member is static, so the initialized flag and the cache map are
 * shared by every caller in the process.
 */
public class UnionAdLoader {

    /**
     * Created lazily by cacheAd and read by removeCachedAd. Because it is a WeakHashMap, an entry
     * can disappear once its key string is no longer strongly reachable anywhere else, so callers
     * must keep the cache id referenced for as long as the entry is needed.
     */
    private static WeakHashMap<String, AdInfo> adCache;

    /**
     * Set to true only after TTAdSdk.init returns without throwing, and never reset. It gates
     * repeat calls to initSdk and makes the guarded loaders fail fast before initialization.
     */
    private static boolean initialized = false;

    /**
     * Reads the application label that is passed to the library config. Any failure, including a
     * label that is a CharSequence but not a String and so fails the cast, is swallowed and the
     * initial default is returned.
     */
    private static String getAppName(Context context) {
        String result = "";
        try {
            result = (String) context.getPackageManager().getApplicationLabel(
                    context.getApplicationInfo());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs the library initialization at most once per process. An empty or null appId, or a call
     * made after a successful init, does nothing at all, and no report is sent in either case.
     */
    public static void initSdk(Context context, String appId, boolean isDebug,
            boolean directDownloadCut) {
        if (!TextUtils.isEmpty(appId) && !initialized) {
            try {
                // Both builders set the same options except the direct-download network type: it
                // is called with no arguments when directDownloadCut is true and with (4, 3)
                // otherwise. Multi-process support is turned off in both.
                TTAdConfig adConfig = directDownloadCut ? new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(getAppName(context))
                        .useTextureView(true)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(isDebug)
                        .directDownloadNetworkType()
                        .supportMultiProcess(false)
                        .build() : new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(getAppName(context))
                        .useTextureView(true)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(isDebug)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(false)
                        .build();
                // The flag is set only after this call returns, so if init throws, initialized
                // stays false and a later initSdk call will try again.
                TTAdSdk.init(context, adConfig);
                initialized = true;
                // The success report passes 1 as its status argument. The failure branch passes 0
                // together with the exception message.
                AdEventTracker.reportInit("", 1, "");
                BLogger.d("", "", true);
            } catch (Exception e) {
                // A null exception message is replaced here so that the init report never receives
                // null.
                String message = e.getMessage() == null ? "" : e.getMessage();
                AdEventTracker.reportInit("", 0, message);
                BLogger.e("", "", true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one splash ad. A null slot or an uninitialized SDK takes the else branch without
     * contacting the library. isCSLog routes error reports to AdErrorReporter instead of
     * AdEventTracker. timeoutMs is both logged and handed to the library as its load timeout.
     */
    public static void loadSplashAd(final UnionAdSlot unionAdSlot,
            final UnionSplashAd.UnionSplashAdListener adListener,
            final AdFallbackStrategy fallbackStrategy,
            final String from, final long timeoutMs, final boolean isCSLog) {
        if (unionAdSlot != null && initialized) {
            AdEventTracker.reportRequest(unionAdSlot, "");
            // The splash image size is fixed at 1242 by 1863 and does not depend on the slot's
            // express view size.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(unionAdSlot.getUnitId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1242, 1863)
                    .build();
            // The ad native is built from whatever activity UnionActivityUtils currently holds.
            // The following log line records whether that activity was null at request time.
            TTAdNative adNativeLoader = TTAdSdk.getAdManager()
                    .createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
            BLogger.d("", "" + adSlot.getCodeId() + "" + timeoutMs
                            + "" + (UnionActivityUtils.getInstance().getCurrentActivity() == null));
            // The timeout argument after this listener is timeoutMs narrowed to int. A value above
            // Integer.MAX_VALUE would wrap to a negative or smaller number.
            adNativeLoader.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

                @MainThread
                @Override
                public void onError(int code, String message) {
                    // The slot error is sent with code 60007 and a detail string made from the
                    // library's code followed by its message, for example code 40001 and message
                    // "x" give "40001x".
                    if (isCSLog) {
                        AdErrorReporter.reportSlotError(unionAdSlot, "",
                                60007,
                                code + "" + message);
                    } else {
                        AdEventTracker.reportSlotError(unionAdSlot, "",
                                60007,
                                code + "" + message);
                    }
                    BLogger.e("", "" + code + "" + message, true);
                    // The failure is reported before fallback is considered. When the strategy can
                    // still load another ad, the listener is not told about this error, so the
                    // caller only hears about the final outcome.
                    if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                        fallbackStrategy.loadNextAd("");
                        return;
                    }
                    if (adListener != null) {
                        adListener.onError(code, message);
                    }
                }

                @MainThread
                @Override
                public void onTimeout() {
                    // A timeout is handed to the fallback first. The listener's onTimeout fires
                    // only when there is no strategy or it is exhausted. Unlike onError, no slot
                    // error report is sent here.
                    if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                        fallbackStrategy.loadNextAd("");
                    } else if (adListener != null) {
                        adListener.onTimeout();
                    }
                    BLogger.e("", "" + timeoutMs, true);
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    // A successful callback with a null ad is treated as a failure: fallback or
                    // listener onError(-1) runs first, then the 60008 error is reported through
                    // the reporter selected by isCSLog.
                    if (ad == null) {
                        if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                            fallbackStrategy.loadNextAd("");
                        } else if (adListener != null) {
                            adListener.onError(-1, "");
                        }
                        if (isCSLog) {
                            AdErrorReporter.reportError(unionAdSlot.getSlotId(), "",
                                    60008,
                                    "");
                        } else {
                            AdEventTracker.reportError(unionAdSlot.getSlotId(), "",
                                    60008, "");
                        }
                        BLogger.e("", "",
                                true);
                        return;
                    }
                    // Copies the slot's tracking fields onto the AdInfo: trace id from the
                    // caller's from argument, app and web info, cpm, waterfall sort and switch,
                    // source unit id and validity time.
                    AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ad);
                    adInfo.setTraceId(from);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setWfSort(unionAdSlot.getWf_sort());
                    adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                    adInfo.setSourceUnitId(unionAdSlot.getUnitId());
                    adInfo.setValidTime(unionAdSlot.getValid_time());
                    // Fetch duration is the time since the slot's recorded start. For example, a
                    // start of 1000 ms and a current time of 1350 ms gives 350 ms.
                    adInfo.setFetchDuration(System.currentTimeMillis()
                            - unionAdSlot.getStartFetchTime());
                    UnionSplashAd unionSplashAd = new SplashAdWrapper(ad, adInfo);
                    AdEventTracker.reportFill(adInfo);
                    // The duration is cleared after the fill report, so it is carried only by that
                    // report and later users of this AdInfo see 0.
                    adInfo.setFetchDuration(0L);
                    if (adListener != null) {
                        adListener.onLoad(unionSplashAd);
                    }
                    BLogger.d("", ""
                            + unionSplashAd.getAdInfo().getLogInfo());
                }
            }, (int) timeoutMs);
        } else {
            if (adListener != null) {
                // When the SDK is not initialized, a usable fallback takes over silently.
                // Otherwise the listener gets 60006 and the error report uses 60001 if the SDK is
                // initialized (meaning the slot was null) or 60006 if it is not. If there is no
                // listener, this branch reports and logs nothing.
                if (!initialized && fallbackStrategy != null && !fallbackStrategy
                        .isExhausted()) {
                    fallbackStrategy.loadNextAd("");
                } else {
                    adListener.onError(60006, "");
                    AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(),
                            "", initialized ? 60001 : 60006, "");
                }
                BLogger.e("", "", true);
            }
        }
    }

    /**
     * Loads banner express ads. This loader reads the slot immediately and does not check the
     * initialized flag. It has no fallback strategy, so every failure goes straight to the
     * listener.
     */
    public static void loadBannerAd(final UnionAdSlot unionAdSlot,
            final UnionBannerAd.UnionBannerAdListener adListener, final String from) {
        // A zero express width is replaced by the screen width in dp from getScreenWidthDp. The
        // height is passed through unchanged, even when it is zero.
        float w = unionAdSlot.getExpressViewWidth() == 0.0F ? getScreenWidthDp(
                AdUnionTool.getAdTool().getContext()) : unionAdSlot.getExpressViewWidth();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setExpressViewAcceptedSize(w, unionAdSlot.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager()
                .createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (adListener != null) {
                            adListener.onError(code, message);
                        }
                        AdEventTracker.reportSlotError(unionAdSlot, "",
                                60007,
                                code + "" + message);
                        BLogger.e("", ""
                                + code + "" + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty list is reported to the listener as error -1, and also
                        // reported with code 60008 against the slot id.
                        if (ads == null || ads.size() == 0) {
                            if (adListener != null) {
                                adListener.onError(-1, "");
                            }
                            AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                    "", 60008,
                                    "");
                            BLogger.e("", "");
                            return;
                        }
                        List<UnionBannerAd> unionBannerAds = new ArrayList<>();
                        AdInfo adInfo;
                        BannerAdWrapper bannerAdWrapper;
                        TTNativeExpressAd ttBannerAd;
                        // Each returned ad gets its own AdInfo, built with the extra argument 0,
                        // and is wrapped in a BannerAdWrapper. A fill report is sent for every ad,
                        // whether or not a listener exists.
                        for (int i = 0; i < ads.size(); i++) {
                            ttBannerAd = ads.get(i);
                            adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 0,
                                    ttBannerAd);
                            adInfo.setTraceId(from);
                            adInfo.setAppInfo(unionAdSlot.getAppInfo());
                            adInfo.setWebInfo(unionAdSlot.getWebInfo());
                            adInfo.setTemplate(unionAdSlot.getTemplate());
                            adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            bannerAdWrapper = new BannerAdWrapper(ttBannerAd, adInfo);
                            // Sets the carousel interval to 30000 ms on every banner before it is
                            // handed out.
                            ttBannerAd.setSlideIntervalTime(30000);
                            // Wrappers are collected only when there is a listener to receive
                            // them. Without one, the ads are reported as filled but are not kept
                            // anywhere.
                            if (adListener != null) {
                                unionBannerAds.add(bannerAdWrapper);
                            }
                            AdEventTracker.reportFill(adInfo);
                            BLogger.d("", ""
                                    + bannerAdWrapper.toString());
                        }
                        if (adListener != null) {
                            adListener.onLoad(unionBannerAds);
                        }
                    }
                });
    }

    /**
     * Validates the slot and the SDK state, then dispatches on slot type. On failure the listener
     * gets 60006 and the report uses 60001 if the SDK is initialized (slot null) or 60006 if it is
     * not. Only the express branch uses fallbackStrategy and reportStart.
     */
    public static void loadSimpleOrFeedAd(final UnionAdSlot unionAdSlot,
            final UnionFeedAd.UnionFeedAdListener adListener,
            final AdFallbackStrategy fallbackStrategy, final String from, boolean reportStart) {
        if (unionAdSlot == null || !initialized) {
            if (adListener != null) {
                adListener.onError(60006, "");
            }
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(),
                    "",
                    initialized ? 60001
                            : 60006,
                    "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + unionAdSlot.getAdCount());
        BLogger.d("", "" + unionAdSlot.getUnitId());
        // Slot type 1 selects the plain feed loader. Any other value selects the express feed
        // loader.
        if (unionAdSlot.getSlotType() == 1) {
            loadSimpleFeedAd(unionAdSlot, adListener, from);
        } else {
            loadExpressFeedAd(unionAdSlot, adListener, fallbackStrategy, from, reportStart);
        }
    }

    /**
     * Loads one full-screen video ad. Fails fast like the other guarded loaders, with isCSLog
     * choosing AdErrorReporter over AdEventTracker for every error report, and with the success
     * path additionally checking for duplicates.
     */
    public static void loadFullScreenVideoAd(final UnionAdSlot unionAdSlot,
            final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener adListener,
            final AdFallbackStrategy fallbackStrategy, final String from, final boolean isCSLog) {
        if (unionAdSlot == null || !initialized) {
            if (adListener != null) {
                adListener.onError(60006, "");
            }
            if (isCSLog) {
                AdErrorReporter.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), 
                        "",
                        initialized ? 60001
                                : 60006, "");
            } else {
                AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(),
                        "",
                        initialized ? 60001
                                : 60006, "");
            }
            BLogger.e("", "" + isCSLog, true);
            return;
        }
        // Forces the caller's slot to request a single ad. This changes the UnionAdSlot object the
        // caller passed in, not a copy of it.
        unionAdSlot.setAdCount(1);
        BLogger.d("", "" + unionAdSlot.getUnitId() + ""
                + isCSLog);
        // Image and express sizes are fixed at 1080 by 1920. Slot orientation 0 becomes 2 in the
        // library slot, and any other value becomes 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920F)
                .setOrientation(unionAdSlot.getOrientation() == 0 ? 2
                        : 1)
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager().createAdNative(
                UnionActivityUtils.getInstance().getCurrentActivity())
                .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // In this callback, fallback or listener notification happens before the
                        // failure is reported. The splash and reward loaders report first.
                        if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                            fallbackStrategy.loadNextAd("");
                        } else {
                            if (adListener != null) {
                                adListener.onError(code, message);
                            }
                        }
                        if (isCSLog) {
                            AdErrorReporter.reportSlotError(unionAdSlot, "",
                                    60007,
                                    code + "" + message);
                        } else {
                            AdEventTracker.reportSlotError(unionAdSlot, "",
                                    60007,
                                    code + "" + message);
                        }
                        BLogger.e("", ""
                                + code + "" + message + ""
                                + isCSLog);
                    }

                    // Both cache callbacks are empty. The ad is delivered from
                    // onFullScreenVideoAdLoad as soon as it loads, without waiting for its media
                    // to be cached.
                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        // A null ad is logged and reported with 60008 before fallback runs.
                        // Without a usable strategy, the listener gets -1 with the isCSLog value
                        // appended to its message.
                        if (ad == null) {
                        BLogger.e("", ""
                                + isCSLog);
                        if (isCSLog) {
                            AdErrorReporter.reportError(unionAdSlot.getSlotId(),
                                    "", 60008,
                                    "");
                        } else {
                            AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                    "", 60008,
                                    "");
                        }
                            // Returning here skips awaitCache. Whenever a strategy exists, the
                            // failure path instead calls loadNextAd, unless the strategy is
                            // exhausted.
                            if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                                fallbackStrategy.loadNextAd("");
                            } else {
                                if (adListener != null) {
                                    adListener.onError(-1,
                                            "" + isCSLog);
                                }
                            }
                            return;
                        }
                        AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(),
                                ad);
                        adInfo.setTraceId(from);
                        adInfo.setAppInfo(unionAdSlot.getAppInfo());
                        adInfo.setWebInfo(unionAdSlot.getWebInfo());
                        adInfo.setCpm(unionAdSlot.getCpm());
                        adInfo.setValidTime(unionAdSlot.getValid_time());
                        adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                        adInfo.setWfSort(unionAdSlot.getWf_sort());
                        adInfo.setSubType("");
                        adInfo.setFetchDuration(System.currentTimeMillis()
                                - unionAdSlot.getStartFetchTime());
                        adInfo.setReqCount(unionAdSlot.getReq_count());
                        adInfo.setRetryCount(unionAdSlot.getRty_cn());
                        adInfo.setForce(unionAdSlot.isIs_force());
                        // Only when isCSLog is set, an ad whose ticket already appears among the
                        // cached full-screen ads for this slot is reported as a duplicate and
                        // dropped. The listener is never called for it, and the strategy is told
                        // to await the cache.
                        if (isCSLog && isCachedFullScreenAd(unionAdSlot.getSlotId(),
                                ad)) {
                            BLogger.d("", "");
                            AdEventTracker.reportDuplicate(adInfo);
                            if (fallbackStrategy != null) {
                                fallbackStrategy.awaitCache();
                            }
                            return;
                        }
                        // The fill report is sent for every non-duplicate ad. The load-success
                        // report is sent only when isCSLog is false.
                        FullScreenVideoAdWrapper fullScreenVideoAdWrapper = new FullScreenVideoAdWrapper(
                                ad, adInfo);
                        AdEventTracker.reportFill(adInfo);
                        // The duration is cleared after the fill report, so the load-success
                        // report that may follow receives 0.
                        adInfo.setFetchDuration(0L);
                        if (!isCSLog) {
                            AdEventTracker.reportLoadSuccess(adInfo);
                        }
                        if (adListener != null) {
                            adListener.onLoad(fullScreenVideoAdWrapper);
                        }
                        BLogger.d("", "");
                        // After a successful delivery, a present strategy is also told to await
                        // the cache, the same call the duplicate path makes.
                        if (fallbackStrategy != null) {
                            fallbackStrategy.awaitCache();
                        }
                    }
                });
    }

    /**
     * Loads interaction express ads. Like the banner loader, it reads the slot at once without
     * checking the initialized flag. isInteractionTemplate and the slot itself are passed to every
     * wrapper.
     */
    public static void loadInteractionAd(final UnionAdSlot unionAdSlot,
            final UnionInteractionAd.UnionInteractionAdListener adListener,
            final AdFallbackStrategy fallbackStrategy, final String from,
            final boolean isInteractionTemplate) {
        // Zero express sizes fall back to 300 by 450. These defaults go only to the library
        // request; the AdInfo records keep the slot's original values, zeros included.
        float w = unionAdSlot.getExpressViewWidth() == 0.0F ? 300F : unionAdSlot
                .getExpressViewWidth();
        float h = unionAdSlot.getExpressViewHeight() == 0.0F ? 450F : unionAdSlot
                .getExpressViewHeight();
        // The request always asks for one ad regardless of the slot's ad count, although the load
        // callback still iterates over whatever list comes back.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, h)
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager()
                .createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadInteractionExpressAd(adSlot,
                        new TTAdNative.NativeExpressAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                // The failure is reported after fallback or the listener has run.
                                // Both paths send the same 60007 slot error.
                                if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                                    fallbackStrategy.loadNextAd("");
                                } else {
                                    if (adListener != null) {
                                        adListener.onError(code, message);
                                    }
                                }
                                AdEventTracker.reportSlotError(unionAdSlot, "",
                                        60007,
                                        code + "" + message);
                                BLogger.e("", ""
                                        + code + "" + message);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                // An empty result follows the same fallback-or-listener rule as
                                // onError, then reports 60008 against the slot id.
                                if (ads == null || ads.size() == 0) {
                                    if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                                        fallbackStrategy.loadNextAd("");
                                    } else {
                                        if (adListener != null) {
                                            adListener.onError(
                                                    -1,
                                                    "");
                                        }
                                    }
                                    AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                            "", 60008,
                                            "");
                                    BLogger.e("", "");
                                    return;
                                }
                                List<UnionInteractionAd> unionInteractionAds = new ArrayList<>();
                                // Each ad gets an AdInfo built with the extra argument 0, carrying
                                // template, sizes, cpm, waterfall fields and validity time. The
                                // fill report is sent for every ad, while wrappers are collected
                                // only when a listener exists.
                                for (int i = 0; i < ads.size(); i++) {
                                    TTNativeExpressAd interactionAd = ads.get(i);
                                    AdInfo adInfo = AdInfo
                                            .create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 0,
                                                    interactionAd);
                                    adInfo.setTraceId(from);
                                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                                    adInfo.setTemplate(unionAdSlot.getTemplate());
                                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                                    adInfo.setCpm(unionAdSlot.getCpm());
                                    adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                                    adInfo.setWfSort(unionAdSlot.getWf_sort());
                                    adInfo.setValidTime(unionAdSlot.getValid_time());
                                    InteractionAdWrapper interactionAdWrapper = new InteractionAdWrapper(
                                            interactionAd, adInfo,
                                            isInteractionTemplate, unionAdSlot);
                                    if (adListener != null) {
                                        unionInteractionAds.add(interactionAdWrapper);
                                    }
                                    AdEventTracker.reportFill(adInfo);
                                    BLogger.d("", "" + interactionAdWrapper
                                            .toString());
                                }
                                if (adListener != null) {
                                    adListener.onLoad(unionInteractionAds);
                                }
                            }
                        });
    }

    /**
     * Loads one reward video ad. Validation, the isCSLog routing of reports and the duplicate
     * check mirror the full-screen loader. The debug and error logs here pass !isCSLog as their
     * third argument.
     */
    public static void loadRewardVideoAd(final UnionAdSlot unionAdSlot,
            final UnionRewardVideoAd.UnionRewardVideoAdListener adListener,
            final AdFallbackStrategy fallbackStrategy, final String from, final boolean isCSLog) {
        if (unionAdSlot == null || !initialized) {
            if (adListener != null) {
                adListener.onError(60006, "");
            }
            if (isCSLog) {
                AdErrorReporter.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(),
                        "",
                        initialized ? 60001
                                : 60006, "");
            } else {
                AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(),
                        "",
                        initialized ? 60001
                                : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }
        // Overwrites the caller's slot ad count with 1 before it is read into the AdSlot below.
        unionAdSlot.setAdCount(1);
        BLogger.d("", "" + unionAdSlot.getUnitId(), !isCSLog);
        // Reward name, amount 0 and user id are fixed here and are not taken from the slot.
        // Orientation maps 0 to 2 and any other value to 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("")
                .setRewardAmount(0)
                .setUserID("")
                .setOrientation(unionAdSlot.getOrientation() == 0 ? 2
                        : 1)
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("", "" + code + ""
                                + message, !isCSLog);
                        if (isCSLog) {
                            AdErrorReporter.reportSlotError(unionAdSlot, "",
                                    60007,
                                    code + "" + message);
                        } else {
                            AdEventTracker.reportSlotError(unionAdSlot, "",
                                    60007,
                                    code + "" + message);
                        }
                        // The error is logged and reported before fallback runs. Only a missing or
                        // exhausted strategy lets the listener see the library's code and message.
                        if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                            fallbackStrategy.loadNextAd("");
                        } else {
                            if (adListener != null) {
                                adListener.onError(code, message);
                            }
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        // A null ad goes to fallback or to listener onError(-1) first, then the
                        // 60008 error is reported through the reporter chosen by isCSLog.
                        if (ad == null) {
                            if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                                fallbackStrategy.loadNextAd("");
                            } else {
                                if (adListener != null) {
                                    adListener.onError(
                                            -1, "");
                                }
                            }
                            if (isCSLog) {
                                AdErrorReporter.reportError(unionAdSlot.getSlotId(),
                                        "",
                                        60008,
                                        "");
                            } else {
                                AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                        "",
                                        60008,
                                        "");
                            }
                            BLogger.e("", "");
                            return;
                        }
                        AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(),
                                ad);
                        adInfo.setTraceId(from);
                        adInfo.setAppInfo(unionAdSlot.getAppInfo());
                        adInfo.setWebInfo(unionAdSlot.getWebInfo());
                        adInfo.setCpm(unionAdSlot.getCpm());
                        adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                        adInfo.setWfSort(unionAdSlot.getWf_sort());
                        adInfo.setValidTime(unionAdSlot.getValid_time());
                        adInfo.setFetchDuration(System.currentTimeMillis()
                                - unionAdSlot.getStartFetchTime());
                        adInfo.setReqCount(unionAdSlot.getReq_count());
                        adInfo.setRetryCount(unionAdSlot.getRty_cn());
                        adInfo.setForce(unionAdSlot.isIs_force());
                        // A duplicate is detected only when isCSLog is set and isCachedRewardAd
                        // finds the same ticket for this slot. The ad is then dropped after a
                        // duplicate report, and only the strategy is notified.
                        if (isCSLog && isCachedRewardAd(unionAdSlot.getSlotId(), ad)) {
                            BLogger.d("", "");
                            AdEventTracker.reportDuplicate(adInfo);
                            if (fallbackStrategy != null) {
                                fallbackStrategy.awaitCache();
                            }
                            return;
                        }
                        RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper(ad,
                                adInfo);
                        AdEventTracker.reportFill(adInfo);
                        adInfo.setFetchDuration(0L);
                        if (!isCSLog) {
                            AdEventTracker.reportLoadSuccess(adInfo);
                        }
                        if (adListener != null) {
                            adListener.onLoad(rewardVideoAdWrapper);
                        }
                        BLogger.d("", "", !isCSLog);
                        if (fallbackStrategy != null) {
                            fallbackStrategy.awaitCache();
                        }
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                    }
                });
    }

    /**
     * Loads draw video ads, using either a listener or a caller-owned list. When adListener is
     * non-null the wrappers go to it; otherwise they are appended to unionDrawVideoAds if that
     * list is non-null. Neither draw branch uses fallback.
     */
    public static void loadDrawVideoAd(final UnionAdSlot unionAdSlot,
            final List<UnionDrawVideoAd> unionDrawVideoAds,
            final UnionDrawVideoAd.UnionDrawVideoAdListener adListener, final String from) {
        if (unionAdSlot == null || !initialized) {
            if (adListener != null) {
                adListener.onError(60006, "");
            }
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(),
                    "", initialized ? 60001 : 60006,
                    "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + unionAdSlot.getAdCount());
        // Slot type 1 selects the draw feed loader. Any other value selects the express draw
        // loader.
        if (unionAdSlot.getSlotType() == 1) {
            loadDrawFeedAd(unionAdSlot, unionDrawVideoAds, adListener, from);
        } else {
            loadExpressDrawAd(unionAdSlot, unionDrawVideoAds, adListener, from);
        }
    }

    /**
     * Requests draw feed ads at a fixed 1080 by 1920 image size, using the slot's ad count.
     */
    private static void loadDrawFeedAd(final UnionAdSlot unionAdSlot,
            final List<UnionDrawVideoAd> unionDrawVideoAds,
            final UnionDrawVideoAd.UnionDrawVideoAdListener adListener, final String from) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(unionAdSlot.getAdCount())
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (adListener != null) {
                            adListener.onError(code, message);
                        }
                        AdEventTracker.reportSlotError(unionAdSlot, "",
                                60007,
                                code + "" + message);
                        BLogger.e("", ""
                                + code + "" + message);
                    }

                    @Override
                    public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                        // A null or empty list becomes listener error -1 and a 60008 report.
                        // Nothing is appended to the caller's list in that case.
                        if (ads == null || ads.isEmpty()) {
                            if (adListener != null) {
                                adListener.onError(-1, "");
                            }
                            AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                    "", 60008,
                                    "");
                            BLogger.e("", "");
                            return;
                        }
                        List<UnionDrawVideoAd> unionDrawVideoList = new ArrayList<>();
                        TTDrawFeedAd ttDrawVideoAd;
                        AdInfo adInfo;
                        DrawVideoAdWrapper drawVideoAdWrapper;
                        for (int i = 0; i < ads.size(); i++) {
                            ttDrawVideoAd = ads.get(i);
                            adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(),
                                    ttDrawVideoAd);
                            adInfo.setTraceId(from);
                            adInfo.setAppInfo(unionAdSlot.getAppInfo());
                            adInfo.setWebInfo(unionAdSlot.getWebInfo());
                            drawVideoAdWrapper = new DrawVideoAdWrapper(ttDrawVideoAd, adInfo);
                            // The listener takes precedence over the list: with a listener,
                            // wrappers go only into the fresh list passed to onLoad, and the
                            // caller's list is left untouched.
                            if (adListener != null) {
                                unionDrawVideoList.add(drawVideoAdWrapper);
                            } else if (unionDrawVideoAds != null) {
                                unionDrawVideoAds.add(drawVideoAdWrapper);
                            }
                            // Unlike the feed and banner loaders, draw loaders send both a fill
                            // and a load-success report for every ad.
                            AdEventTracker.reportFill(adInfo);
                            AdEventTracker.reportLoadSuccess(adInfo);
                            BLogger.d("", ""
                                    + drawVideoAdWrapper.toString());
                        }
                        if (adListener != null) {
                            adListener.onLoad(unionDrawVideoList);
                        }
                    }
                });
    }

    /**
     * Requests plain feed ads at a 640 by 320 image size. Errors and empty results go only to the
     * listener and the reports, since this path takes no fallback.
     */
    private static void loadSimpleFeedAd(final UnionAdSlot unionAdSlot,
            final UnionFeedAd.UnionFeedAdListener adListener, final String from) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(unionAdSlot.getAdCount())
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (adListener != null) {
                            adListener.onError(code, message);
                        }
                        AdEventTracker.reportSlotError(unionAdSlot, "",
                                60007,
                                code + "" + message);
                        BLogger.e("", ""
                                + code + "" + message);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> ads) {
                        if (ads == null || ads.size() == 0) {
                            if (adListener != null) {
                                adListener.onError(-1, "");
                            }
                            AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                    "", 60008,
                                    "");
                            BLogger.e("", "");
                            return;
                        }
                        List<UnionFeedAd> unionFeedAdList = new ArrayList<>();
                        TTFeedAd ttFeedAd;
                        AdInfo adInfo;
                        FeedAdWrapper nativeAdWrapper;
                        // Each feed ad gets an AdInfo with trace id, app and web info, template
                        // and the slot's raw express sizes. cpm and the waterfall fields are not
                        // copied here, unlike in the express feed loader.
                        for (int i = 0; i < ads.size(); i++) {
                            ttFeedAd = ads.get(i);
                            adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(),
                                    ttFeedAd);
                            adInfo.setTraceId(from);
                            adInfo.setAppInfo(unionAdSlot.getAppInfo());
                            adInfo.setWebInfo(unionAdSlot.getWebInfo());
                            adInfo.setTemplate(unionAdSlot.getTemplate());
                            adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            nativeAdWrapper = new FeedAdWrapper(ttFeedAd, adInfo);
                            if (adListener != null) {
                                unionFeedAdList.add(nativeAdWrapper);
                            }
                            AdEventTracker.reportFill(adInfo);
                            BLogger.d("", ""
                                    + nativeAdWrapper.toString());
                        }
                        if (adListener != null) {
                            adListener.onLoad(unionFeedAdList);
                        }
                    }
                });
    }

    /**
     * Requests express feed ads with fallback support. reportStart suppresses the 60007 slot error
     * in onError and is also passed to every FeedAdWrapper together with the slot.
     */
    private static void loadExpressFeedAd(final UnionAdSlot unionAdSlot,
            final UnionFeedAd.UnionFeedAdListener adListener,
            final AdFallbackStrategy fallbackStrategy, final String from, boolean reportStart) {
        AdSlot adSlot;
        // A zero width is replaced by the screen width in dp. The height is forwarded as is, and
        // the image size is fixed at 640 by 320.
        float w = unionAdSlot.getExpressViewWidth() == 0.0F ? getScreenWidthDp(
                AdUnionTool.getAdTool().getContext()) : unionAdSlot.getExpressViewWidth();
        adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setExpressViewAcceptedSize(w, unionAdSlot.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadNativeExpressAd(adSlot,
                        new TTAdNative.NativeExpressAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                                    fallbackStrategy.loadNextAd("");
                                } else {
                                    if (adListener != null) {
                                        adListener.onError(code, message);
                                    }
                                }
                                // When reportStart is true, the library error is neither reported
                                // as a slot error here nor anywhere else in this method. It is
                                // only logged, after fallback or the listener has been handled.
                                if (!reportStart) {
                                    AdEventTracker
                                            .reportSlotError(unionAdSlot, "",
                                                    60007,
                                                    code + "" + message);
                                }
                                BLogger.e("", ""
                                        + code + "" + message);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                // An empty list still reports 60008 regardless of reportStart,
                                // after fallback or listener onError(-1) has run.
                                if (ads == null || ads.size() == 0) {
                                    if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                                        fallbackStrategy.loadNextAd("");
                                    } else {
                                        if (adListener != null) {
                                            adListener.onError(
                                                    -1, "");
                                        }
                                    }
                                    AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                            "", 60008,
                                            "");
                                    BLogger.e("", "");
                                    return;
                                }
                                List<UnionFeedAd> unionFeedAdList = new ArrayList<>();
                                TTNativeExpressAd ttFeedAd;
                                AdInfo adInfo;
                                FeedAdWrapper nativeAdWrapper;
                                for (int i = 0; i < ads.size(); i++) {
                                    ttFeedAd = ads.get(i);
                                    // AdInfo is created with the extra argument 0 and receives
                                    // cpm, waterfall switch and sort, and validity time in
                                    // addition to the template and size fields.
                                    adInfo = AdInfo
                                            .create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 0,
                                                    ttFeedAd);
                                    adInfo.setTraceId(from);
                                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                                    adInfo.setTemplate(unionAdSlot.getTemplate());
                                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                                    adInfo.setCpm(unionAdSlot.getCpm());
                                    adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                                    adInfo.setWfSort(unionAdSlot.getWf_sort());
                                    adInfo.setValidTime(unionAdSlot.getValid_time());
                                    nativeAdWrapper = new FeedAdWrapper(ttFeedAd,
                                            adInfo, reportStart, unionAdSlot);
                                    if (adListener != null) {
                                        unionFeedAdList.add(nativeAdWrapper);
                                    }
                                    AdEventTracker.reportFill(adInfo);
                                    BLogger.d("", ""
                                            + nativeAdWrapper.toString());
                                }
                                if (adListener != null) {
                                    adListener.onLoad(unionFeedAdList);
                                }
                            }
                        });
    }

    /**
     * Requests express draw ads. The same width and height are used for both the image size and
     * the express size, and each ad is delivered through the listener or the caller's list,
     * following the same precedence as the draw feed loader.
     */
    private static void loadExpressDrawAd(final UnionAdSlot unionAdSlot,
            final List<UnionDrawVideoAd> unionDrawVideoAds,
            final UnionDrawVideoAd.UnionDrawVideoAdListener adListener, final String from) {
        // Zero sizes default to 1080 by 1920. Non-zero sizes are truncated to int, so for example
        // a width of 720.9 becomes 720 in both size settings.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(
                        unionAdSlot.getExpressViewWidth() == 0 ? 1080 : (int) unionAdSlot
                                .getExpressViewWidth(),
                        unionAdSlot.getExpressViewHeight() == 0 ? 1920 : (int) unionAdSlot
                                .getExpressViewHeight())
                .setExpressViewAcceptedSize(
                        unionAdSlot.getExpressViewWidth() == 0 ? 1080 : (int) unionAdSlot
                                .getExpressViewWidth(),
                        unionAdSlot.getExpressViewHeight() == 0 ? 1920 : (int) unionAdSlot
                                .getExpressViewHeight())
                .setAdCount(unionAdSlot.getAdCount())
                .build();
        AdEventTracker.reportRequest(unionAdSlot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity())
                .loadExpressDrawFeedAd(adSlot,
                        new TTAdNative.NativeExpressAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                if (adListener != null) {
                                    adListener.onError(code, message);
                                }
                                AdEventTracker.reportSlotError(unionAdSlot, "",
                                        60007,
                                        code + "" + message);
                                BLogger.e("", ""
                                        + code + "" + message);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                if (ads == null || ads.isEmpty()) {
                                    if (adListener != null) {
                                        adListener.onError(-1, "");
                                    }
                                    AdEventTracker.reportError(unionAdSlot.getSlotId(),
                                            "", 60008,
                                            "");
                                    BLogger.e("", "");
                                    return;
                                }
                                List<UnionDrawVideoAd> unionDrawVideoList = new ArrayList<>();
                                TTNativeExpressAd ttDrawVideoAd;
                                AdInfo adInfo;
                                DrawVideoAdWrapper drawVideoAdWrapper;
                                for (int i = 0; i < ads.size(); i++) {
                                    ttDrawVideoAd = ads.get(i);
                                    // AdInfo is created here with the extra argument 3, whereas
                                    // the other express loaders pass 0. Only app and web info, the
                                    // trace id and the raw express sizes are copied onto it.
                                    adInfo = AdInfo
                                            .create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 3,
                                                    ttDrawVideoAd);
                                    adInfo.setTraceId(from);
                                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                                    drawVideoAdWrapper = new DrawVideoAdWrapper(ttDrawVideoAd, adInfo);
                                    if (adListener != null) {
                                        unionDrawVideoList.add(drawVideoAdWrapper);
                                    } else if (unionDrawVideoAds != null) {
                                        unionDrawVideoAds.add(drawVideoAdWrapper);
                                    }
                                    AdEventTracker.reportFill(adInfo);
                                    AdEventTracker.reportLoadSuccess(adInfo);
                                    BLogger.d("", ""
                                            + drawVideoAdWrapper.toString());
                                }
                                if (adListener != null) {
                                    adListener.onLoad(unionDrawVideoList);
                                }
                            }
                        });
    }

    /**
     * Stores an AdInfo under a cache id, creating the map on first use. An empty or null id, or a
     * null AdInfo, is ignored. An existing entry with the same id is replaced.
     */
    public static void cacheAd(String cacheId, AdInfo adInfo) {
        if (!TextUtils.isEmpty(cacheId) && adInfo != null) {
            if (adCache == null) {
                adCache = new WeakHashMap<>();
            }
            BLogger.d("", "" + cacheId);
            adCache.put(cacheId, adInfo);
        }
    }

    /**
     * Returns true only when an entry for cacheId was present and has now been removed, sending a
     * download-complete report for that AdInfo. A missing map, an empty map or an unknown id
     * returns false without sending any report.
     */
    public static boolean removeCachedAd(String cacheId) {
        if (adCache == null || adCache.size() == 0) {
            return false;
        }
        // Because cacheAd rejects empty ids, a null cacheId can never match a stored entry here
        // and simply yields false.
        AdInfo adInfo = adCache.remove(cacheId);
        if (adInfo != null) {
            BLogger.d("", "" + cacheId);
            AdEventTracker.reportDownloadComplete(adInfo);
            return true;
        }
        return false;
    }

    /**
     * Converts the screen width from pixels to dp. A null context yields 640, and a non-positive
     * density is treated as 1 so the division is always valid.
     */
    private static float getScreenWidthDp(Context context) {
        if (context == null) {
            return 640F;
        }
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1F;
        }
        int pxVal = context.getResources().getDisplayMetrics().widthPixels;
        // The pixel count is divided by the float density and 0.5 is added without rounding. For
        // example, 1080 px at density 3.0 gives 360.5.
        return (pxVal / density) + 0.5F;
    }

    /**
     * Returns true when the ad's ticket matches the ticket of any reward ad already stored for
     * slotId in AdCacheStore. Any exception, such as a missing extra-info map, a non-String
     * ticket, or a null ticket reaching equals, makes the result false.
     */
    private static boolean isCachedRewardAd(long slotId, TTRewardVideoAd ad) {
        try {
            String ticket = (String) ad.getMediaExtraInfo().get("");
            // A null store, an empty store, an absent slot key, a null list or an empty list all
            // mean there is nothing to match, so the check returns false before the loop.
            if (AdCacheStore.rewardVideoAds == null || AdCacheStore.rewardVideoAds.size() <= 0
                    || !AdCacheStore.rewardVideoAds.containsKey(slotId) || AdCacheStore.rewardVideoAds
                    .get(slotId) == null
                    || AdCacheStore.rewardVideoAds.get(slotId).size() <= 0) {
                return false;
            }
            int j = 0;
            // Scans the list in order and stops at the first matching ticket. The list is looked
            // up again on each pass, so the loop always reads the store's current list for the
            // slot.
            while (j < AdCacheStore.rewardVideoAds.get(slotId).size()) {
                if (ticket.equals(AdCacheStore.rewardVideoAds.get(slotId).get(j).getAdInfo().getTicket())) {
                    return true;
                }
                j++;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Applies the same ticket comparison as isCachedRewardAd to the full-screen ads in
     * AdCacheStore. Any exception is swallowed and reported as no match.
     */
    private static boolean isCachedFullScreenAd(long slotId, TTFullScreenVideoAd ad) {
        try {
            String ticket = (String) ad.getMediaExtraInfo().get("");
            if (AdCacheStore.fullScreenVideoAds == null || AdCacheStore.fullScreenVideoAds.size() <= 0
                    || !AdCacheStore.fullScreenVideoAds.containsKey(slotId) || AdCacheStore.fullScreenVideoAds
                    .get(slotId) == null
                    || AdCacheStore.fullScreenVideoAds.get(slotId).size() <= 0) {
                return false;
            }
            int j = 0;
            // Returns true at the first cached full-screen ad whose AdInfo ticket equals this ad's
            // ticket. If the loop finishes without a match, control falls through to return false.
            while (j < AdCacheStore.fullScreenVideoAds.get(slotId).size()) {
                if (ticket.equals(AdCacheStore.fullScreenVideoAds.get(slotId).get(j).getAdInfo().getTicket())) {
                    return true;
                }
                j++;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
