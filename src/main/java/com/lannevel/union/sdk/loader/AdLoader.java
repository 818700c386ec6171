/*
 * Loads each ad format through the network SDK (banner, native and express feed, full-screen
 * video, interstitial, reward video, splash, draw video), wraps each result in a Union wrapper and
 * forwards SDK callbacks to the matching Union listener while reporting every lifecycle step to
 * AdEventTracker. Every load method follows the same path: reject a null slot with code 60001,
 * report the request, build the SDK object with an anonymous listener, then start the load. A
 * failed load either asks the AdFallbackStrategy for the next source or passes the SDK error to
 * the listener. Successes build an AdInfo from the slot's fields, report a fill and hand the
 * wrapper to the listener. The show methods are called later with the object a load produced.
 * Static fields hold state shared across calls: the current banner and native ad, the last show
 * time and the download-key cache that putAdInfo fills on click and removeAdInfo drains on
 * completion.
 */
package com.lannevel.union.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;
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
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdLoader {
    /**
     * Set only after initWith returns without throwing, so a failed init leaves it false and the
     * next initSdk call with a key tries again; once true, every later call is a no-op.
     */
    private static boolean sdkInitialized;
    /**
     * Only one banner view is held at a time: each loadBannerAd destroys the previous one before
     * creating a new one, and the banner listener reads this field when it builds the wrapper.
     */
    private static UnifiedBannerView bannerView;
    /**
     * Shared by loadSimpleFeedAd and loadDrawVideoAd; each call of either replaces the reference
     * with a new NativeUnifiedAD.
     */
    private static NativeUnifiedAD nativeAd;
    /**
     * Read on every loadExpressFeedAd call: true sends width -1 to ADSize instead of the slot's
     * width in dp. Public and mutable, so a change affects only later loads.
     */
    public static boolean feedFullWidth = true;
    /**
     * Read on every loadExpressFeedAd call: true sends height -2 to ADSize instead of the slot's
     * express view height.
     */
    public static boolean feedWrapHeight = true;
    /**
     * Written when a full-screen, interstitial or reward ad opens and read when it closes to
     * compute show duration. One field serves all three formats, so the duration is measured from
     * whichever of them opened most recently.
     */
    private static long lastShowTimeMillis;
    /**
     * Banner-only; replaced on every banner receive, and the exposure and click callbacks of any
     * banner listener report whatever instance is here at that moment, which is null until a
     * banner has been received.
     */
    private static AdInfo currentAdInfo;
    /**
     * Created lazily by putAdInfo and keyed by download key. Being a WeakHashMap, an entry can
     * disappear once nothing else strongly references its key string.
     */
    private static WeakHashMap<String, AdInfo> adInfoCache;

    // Returns 1 for policy 1 or a connected Wi-Fi network, 2 for policy 2 or no Wi-Fi, 0 otherwise.
    public static int getNetworkType(int policy, Context context) {
        if (policy == 1) {
            return 1;
        }
        // Any policy other than 0, 1 or 2 falls through to 0; for example policy 2 returns 2 and
        // policy 5 returns 0.
        if (policy != 0) {
            return policy != 2 ? 0 : 2;
        }
        // Only policy 0 asks the device; loadExpressFeedAd is the caller here that passes 0.
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A null NetworkInfo, meaning no Wi-Fi interface reported, is treated the same as a
            // disconnected one and yields 2.
            return (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) ? 2 : 1;
        } catch (Exception e) {
            // A failed service lookup, the cast, or a null context all end here and map to 0
            // rather than propagating.
            return 0;
        }
    }

    public static void initSdk(Context context, String appKey, boolean init) {
        // A null or empty key skips initialisation silently, with no report and no log.
        if (!TextUtils.isEmpty(appKey) && !sdkInitialized) {
            try {
                GDTADManager.getInstance().initWith(context, appKey);
                sdkInitialized = true;
                // Status 1 marks success; the failure branch reports status 0 with the exception
                // text.
                AdEventTracker.reportInit("", 1, "");
                BLogger.d("", "", true);
            } catch (Exception e) {
                // getMessage can be null, so an empty string is substituted to keep the reported
                // detail non-null.
                AdEventTracker.reportInit("", 0, e.getMessage() != null ? e.getMessage() : "");
                BLogger.e("", "", true);
                e.printStackTrace();
            }
        }
    }

    public static void showSplashAd(ViewGroup container, SplashAD ad) {
        // A null ad is ignored without any report, unlike the other show methods, which report a
        // show error.
        if (ad != null) {
            ad.showAd(container);
        }
    }

    public static void loadBannerAd(final UnionAdSlot unionAdSlot, final UnionBannerAd.UnionBannerAdListener listener, final AdFallbackStrategy fallback, final String traceId) {
        // With no slot, the listener gets 60001, the error is reported with slot id 0, and nothing
        // is created or loaded.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "", 60001, "");
            BLogger.e("", "", true);
            return;
        }
        // Request reporting happens before the view is built, so a request is recorded even if the
        // SDK later calls onNoAD.
        BLogger.d("", "" + unionAdSlot.getAdCount() + "" + unionAdSlot.getUnitId());
        AdEventTracker.reportRequest(unionAdSlot, "");
        // The old view is destroyed before the field is replaced, so at most one banner view stays
        // loaded through this class.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        // The view is bound to the activity UnionActivityUtils holds now; the listener captures
        // the slot, listener, fallback and trace id for use in its callbacks.
        bannerView = new UnifiedBannerView(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                BLogger.d("", "" + adError.getErrorMsg() + "" + adError.getErrorCode());
                // Banner falls back through loadFallback rather than the isExhausted/loadNextAd
                // pair used by the other formats; with a fallback present the listener is not told
                // of this failure.
                if (fallback != null) {
                    fallback.loadFallback("", "");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
                // Slot error 60007 is reported whether or not a fallback takes over, with the SDK
                // code and message joined into one string.
                AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                // A fresh AdInfo replaces the static currentAdInfo on every receive; fill and load
                // success are both reported immediately, since a received banner counts as loaded.
                currentAdInfo = new AdInfo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
                currentAdInfo.setTraceId(traceId);
                currentAdInfo.setAppInfo(unionAdSlot.getAppInfo());
                currentAdInfo.setWebInfo(unionAdSlot.getWebInfo());
                currentAdInfo.setTemplate("");
                AdEventTracker.reportFill(currentAdInfo);
                AdEventTracker.reportLoadSuccess(currentAdInfo);
                if (listener != null) {
                    // The static field is read at callback time, so the wrapper gets the view most
                    // recently created by loadBannerAd. The listener always receives a one-element
                    // list.
                    BannerAdWrapper wrapper = new BannerAdWrapper(AdLoader.bannerView, currentAdInfo);
                    ArrayList<UnionBannerAd> ads = new ArrayList<>();
                    ads.add(wrapper);
                    listener.onLoad(ads);
                }
                BLogger.d("", "");
            }

            @Override
            public void onADExposure() {
                AdEventTracker.reportExposure(AdLoader.currentAdInfo);
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
                AdEventTracker.reportClick(AdLoader.currentAdInfo);
            }

            @Override
            public void onADCloseOverlay() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }
        });
        bannerView.setRefresh(0);
        if (bannerView != null) {
            // Loading starts only after the listener and refresh setting are attached; results
            // come back through the callbacks above.
            bannerView.loadAD();
        }
    }

    public static void loadSimpleFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final AdFallbackStrategy fallback, final String traceId) {
        // Same null-slot handling as every loader: 60001 to the listener, report with id 0,
        // return.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "", 60001, "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + unionAdSlot.getAdCount());
        if (unionAdSlot.getExpressViewWidth() != 0.0f) {
            unionAdSlot.getExpressViewWidth();
        }
        AdEventTracker.reportRequest(unionAdSlot, "");
        // Replaces the shared nativeAd field; the previous instance is not destroyed here.
        nativeAd = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new NativeADUnifiedListener() {

            @Override
            public void onNoAD(AdError adError) {
                // No fallback, or an exhausted one, sends the SDK error to the listener; otherwise
                // the next source is tried and the listener hears nothing of this failure.
                if (fallback == null || fallback.isExhausted()) {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                } else {
                    fallback.loadNextAd("");
                }
                AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // An empty or null list is an error of its own: -1 to the listener and 60008
                // reported. No fallback is tried on this path.
                if (ads == null || ads.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdEventTracker.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                BLogger.d("", "" + ads.size());
                ArrayList<UnionFeedAd> unionFeedAds = new ArrayList<>();
                // One AdInfo and one FeedAdWrapper per returned item, each carrying the slot's
                // trace, app, web, template and size values. Only fill is reported per item here;
                // for example three items give three fill reports and a three-element list.
                for (int i = 0; i < ads.size(); i++) {
                    AdInfo adInfo = AdInfo.fromNativeData(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ads.get(i));
                    adInfo.setTraceId(traceId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    FeedAdWrapper wrapper = new FeedAdWrapper(ads.get(i), adInfo);
                    // Wrappers are collected only when a listener exists, yet fill is reported for
                    // every item either way.
                    if (listener != null) {
                        unionFeedAds.add(wrapper);
                    }
                    AdEventTracker.reportFill(adInfo);
                    BLogger.d("", "" + wrapper.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }
        });
        // Play policy and container rendering are set before loadData so they apply to this
        // request; the count comes from the slot.
        nativeAd.setVideoPlayPolicy(1);
        nativeAd.setVideoADContainerRender(1);
        nativeAd.loadData(unionAdSlot.getAdCount());
    }

    public static void loadExpressFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final AdFallbackStrategy fallback, final String traceId, final boolean preload) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "", 60001, "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + unionAdSlot.getAdCount());
        // A zero slot width falls back to 300 dp, so 0 becomes 300 and 360 stays 360. The value is
        // used only when feedFullWidth is false.
        final float widthDp = unionAdSlot.getExpressViewWidth() == 0.0f ? 300.0f : unionAdSlot.getExpressViewWidth();
        AdEventTracker.reportRequest(unionAdSlot, "");
        // With both flags at their default true the size is (-1, -2). With feedFullWidth false and
        // a zero slot width it is (300, -2); a height of 250.7 truncates to 250 when
        // feedWrapHeight is false.
        ADSize adSize = new ADSize(feedFullWidth ? -1 : (int) widthDp, feedWrapHeight ? -2 : (int) unionAdSlot.getExpressViewHeight());
        NativeExpressAD expressAD = new NativeExpressAD(UnionActivityUtils.getInstance().getCurrentActivity(), adSize, unionAdSlot.getUnitId(), new NativeExpressAD.NativeExpressADListener() {
            // These fields live per load call and hold the most recently built wrapper and AdInfo,
            // which the exposure, click and close callbacks use.
            private UnionFeedAd unionFeedAd;
            private AdInfo adInfo;
            // Makes the download-start report and cache entry happen at most once per load call,
            // however many clicks arrive.
            private boolean hasClick;

            @Override
            public void onNoAD(AdError adError) {
                BLogger.d("", "" + adError.getErrorMsg() + "" + adError.getErrorCode());
                // Same fallback rule as the native feed: the listener hears the error only when no
                // further source remains.
                if (fallback == null || fallback.isExhausted()) {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                } else {
                    fallback.loadNextAd("");
                }
                // In preload mode the slot error is not reported at all, rather than going to
                // AdErrorReporter as the video formats do.
                if (!preload) {
                    AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                }
                BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // Unlike the native feed, an empty list here still tries the fallback before
                // giving up with -1.
                if (ads == null || ads.size() == 0) {
                    if (fallback == null || fallback.isExhausted()) {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    } else {
                        fallback.loadNextAd("");
                    }
                    AdEventTracker.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                BLogger.d("", "" + ads.size());
                ArrayList<UnionFeedAd> unionFeedAds = new ArrayList<>();
                // Each pass overwrites this.adInfo and this.unionFeedAd, so after the loop they
                // refer to the last ad. Later callbacks forward to that wrapper whichever view
                // fired them.
                for (int i = 0; i < ads.size(); i++) {
                    this.adInfo = AdInfo.fromExpressView(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ads.get(i));
                    this.adInfo.setTraceId(traceId);
                    this.adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    this.adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    this.adInfo.setTemplate(unionAdSlot.getTemplate());
                    this.adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    this.adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    // The cpm, waterfall and validity fields are copied here but not in the native
                    // feed path.
                    this.adInfo.setCpm(unionAdSlot.getCpm());
                    this.adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                    this.adInfo.setWfSort(unionAdSlot.getWf_sort());
                    this.adInfo.setValidTime(unionAdSlot.getValid_time());
                    this.unionFeedAd = new FeedAdWrapper(ads.get(i), this.adInfo);
                    if (listener != null) {
                        unionFeedAds.add(this.unionFeedAd);
                    }
                    AdEventTracker.reportFill(this.adInfo);
                    BLogger.d("", "" + this.unionFeedAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                BLogger.d("", "");
                // Rendering builds a new AdInfo from the rendered view with the same slot fields,
                // replacing the one from onADLoaded; the wrapper was constructed with the earlier
                // instance.
                this.adInfo = AdInfo.fromExpressView(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), adView);
                this.adInfo.setTraceId(traceId);
                this.adInfo.setAppInfo(unionAdSlot.getAppInfo());
                this.adInfo.setWebInfo(unionAdSlot.getWebInfo());
                this.adInfo.setTemplate(unionAdSlot.getTemplate());
                this.adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                this.adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                this.adInfo.setCpm(unionAdSlot.getCpm());
                this.adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                this.adInfo.setWfSort(unionAdSlot.getWf_sort());
                this.adInfo.setValidTime(unionAdSlot.getValid_time());
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                BLogger.d("", "");
                // Exposure is forwarded to the wrapper's interaction listener with the actual
                // view, when one is attached.
                if (this.unionFeedAd != null && this.unionFeedAd.getInteractionListener() != null) {
                    this.unionFeedAd.getInteractionListener().onAdShow(adView);
                }
                if (this.adInfo != null) {
                    // The template is cleared on the AdInfo before the reports below read it.
                    this.adInfo.setTemplate("");
                }
                if (!preload) {
                    // For express feed, load success is tied to exposure rather than to the load
                    // callback, and it is skipped for preloads.
                    AdEventTracker.reportLoadSuccess(this.adInfo);
                }
                AdEventTracker.reportExposure(this.adInfo);
                // Each exposure asks the cache store to preload the next feed for this slot.
                AdCacheStore.getInstance().preloadFeedWf(unionAdSlot);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                BLogger.d("", "");
                if (this.unionFeedAd != null && this.unionFeedAd.getInteractionListener() != null) {
                    this.unionFeedAd.getInteractionListener().onAdClick(adView);
                }
                AdEventTracker.reportClick(this.adInfo);
                // On the first click of a download-type ad, download start is reported and the
                // AdInfo is stored under its download key so that removeAdInfo can later report
                // completion.
                if (this.adInfo != null && this.adInfo.isDownloadType() && !this.hasClick) {
                    AdEventTracker.reportDownloadStart(this.adInfo);
                    AdLoader.putAdInfo(this.adInfo.getDownloadKey(), this.adInfo);
                    this.hasClick = true;
                }
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                BLogger.d("", "");
                // A close is passed to the dislike callback as selection 1 with flag true.
                if (this.unionFeedAd != null && this.unionFeedAd.getDislikeCallback() != null) {
                    this.unionFeedAd.getDislikeCallback().onSelected(1, "", true);
                }
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }
        });
        // Videos use autoplay policy 0 and start muted.
        expressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
        // The play policy comes from the live Wi-Fi check: 1 on Wi-Fi, 2 without, 0 if the check
        // throws.
        expressAD.setVideoPlayPolicy(getNetworkType(0, UnionActivityUtils.getInstance().getCurrentActivity()));
        // Requests one ad, whatever count the slot holds.
        expressAD.loadAD(1);
    }

    public static void loadFullScreenVideoAd(final UnionAdSlot unionAdSlot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener, final AdFallbackStrategy fallback, final String traceId, final boolean preload) {
        // Preload failures go to AdErrorReporter and others to AdEventTracker; either way the slot
        // id stays 0 because the slot is null here.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            long slotId = 0L;
            if (preload) {
                if (unionAdSlot != null) {
                    slotId = unionAdSlot.getSlotId();
                }
                AdErrorReporter.reportError(slotId, "", 60001, "");
            } else {
                if (unionAdSlot != null) {
                    slotId = unionAdSlot.getSlotId();
                }
                AdEventTracker.reportError(slotId, "", 60001, "");
            }
            BLogger.e("", "", true);
            return;
        }
        AdEventTracker.reportRequest(unionAdSlot, "");
        // The wrapper starts empty so the listener can capture it; the real interstitial is set
        // into it before loading starts, so callbacks can read it.
        final FullScreenVideoAdWrapper videoAdWrapper = new FullScreenVideoAdWrapper(null, "");
        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new UnifiedInterstitialADListener() {
            private boolean hasClick;
            // Whole seconds counted by the timer since the ad opened, compared with the video
            // length on close.
            private long videoTime;
            private CountDownTimer timer;

            @Override
            public void onNoAD(AdError adError) {
                try {
                    BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg() + "" + preload, !preload);
                    if (preload) {
                        AdErrorReporter.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                    } else {
                        AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                    }
                    // After the error is reported, the listener is told only when no fallback
                    // remains; otherwise the next source loads. The try block swallows any
                    // exception from reporting or fallback.
                    if (fallback == null || fallback.isExhausted()) {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                            return;
                        }
                        return;
                    }
                    fallback.loadNextAd("");
                } catch (Exception e) {
                }
            }

            @Override
            public void onADReceive() {
                // The true flag marks this AdInfo as full-screen; loadInteractionAd passes false
                // for the same SDK type.
                AdInfo adInfo = AdInfo.fromInterstitial(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), videoAdWrapper.getInterstitialAD(), true);
                adInfo.setTraceId(traceId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setSubType("");
                // Fetch duration is now minus the slot's start time, e.g. start 1000 and now 1850
                // give 850 ms. It rides only on the fill report and is reset to 0 right after, so
                // later reports carry 0.
                adInfo.setFetchDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                adInfo.setReqCount(unionAdSlot.getReq_count());
                adInfo.setRetryCount(unionAdSlot.getRty_cn());
                adInfo.setForce(unionAdSlot.isIs_force());
                videoAdWrapper.setAdInfo(adInfo);
                AdEventTracker.reportFill(adInfo);
                adInfo.setFetchDuration(0L);
                // Preloads report fill but not load success.
                if (!preload) {
                    AdEventTracker.reportLoadSuccess(adInfo);
                }
                if (listener != null) {
                    listener.onLoad(videoAdWrapper);
                }
                BLogger.d("", "", !preload);
                // After a successful load the fallback is told to wait for the cache.
                if (fallback != null) {
                    fallback.awaitCache();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADOpened() {
                // Marks the show start that onADClosed subtracts from.
                AdLoader.lastShowTimeMillis = System.currentTimeMillis();
                if (videoAdWrapper.getAdInteractionListener() != null) {
                    videoAdWrapper.getAdInteractionListener().onAdShow();
                }
                // A timer left from an earlier open is cancelled first, so only one counter runs.
                if (this.timer != null) {
                    this.timer.cancel();
                }
                // Counts the seconds the ad stays open.
                this.timer = new CountDownTimer(Integer.MAX_VALUE, 1000L) {

                    // The timer runs for Integer.MAX_VALUE ms, about 24.8 days, ticking every 1000
                    // ms, so it lasts until cancelled on close and adds about one to videoTime per
                    // second.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        videoTime++;
                        BLogger.d("", "" + videoTime);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                this.timer.start();
            }

            @Override
            public void onADExposure() {
                AdEventTracker.reportExposure(videoAdWrapper.getAdInfo());
            }

            @Override
            public void onADClosed() {
                try {
                    if (videoAdWrapper.getAdInteractionListener() != null) {
                        videoAdWrapper.getAdInteractionListener().onVideoComplete();
                        boolean complete = true;
                        if (videoAdWrapper.getAdInfo() != null) {
                            // The threshold is the video duration in seconds when known, else 30.
                            // For example 15000 ms gives 15, so 12 counted seconds means
                            // incomplete and 16 complete; with no AdInfo the flag stays true.
                            if (videoTime < (videoAdWrapper.getAdInfo().getVideoDuration() > 0.0d ? videoAdWrapper.getAdInfo().getVideoDuration() / 1000.0d : 30.0d)) {
                                complete = false;
                            }
                        }
                        BLogger.d("", "" + complete);
                        // onVideoComplete always fires first, then the reward check with the
                        // computed flag, then onAdClose, and only when an interaction listener is
                        // attached.
                        videoAdWrapper.getAdInteractionListener().onRewardVerify(complete, 0, "");
                        videoAdWrapper.getAdInteractionListener().onAdClose();
                    }
                    // Cancelling and zeroing here keeps the count from carrying over to the next
                    // open.
                    if (this.timer != null) {
                        this.timer.cancel();
                        this.timer = null;
                        this.videoTime = 0;
                    }
                    AdEventTracker.reportVideoComplete(videoAdWrapper.getAdInfo());
                    // Duration uses the shared show timestamp, e.g. opened at 10000 and closed at
                    // 40000 gives 30000 ms.
                    AdEventTracker.reportShowDuration(videoAdWrapper.getAdInfo(), System.currentTimeMillis() - AdLoader.lastShowTimeMillis);
                    AdEventTracker.reportClose(videoAdWrapper.getAdInfo());
                    List<Long> adSlotIds = new ArrayList<>();
                    // The origin slot is chosen only when the bidding slot id equals this ad's
                    // slot and the origin id is positive. For example bidding 7, slot 7, origin 3
                    // gives 3; slot 5 gives 5; origin 0 gives 7. A null AdInfo throws into the
                    // catch and skips the preload.
                    adSlotIds.add(Long.valueOf((AdTool.getAdTool().getAdxManager().getBiddingSlotId() != videoAdWrapper.getAdInfo().getSlotId() || videoAdWrapper.getAdInfo().getOriginSlotId() <= 0) ? videoAdWrapper.getAdInfo().getSlotId() : videoAdWrapper.getAdInfo().getOriginSlotId()));
                    // Closing triggers a preload of the next video for the chosen slot.
                    AdCacheStore.getInstance().preLoadWfVideoAd(0L, adSlotIds, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
                if (videoAdWrapper.getAdInteractionListener() != null) {
                    videoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventTracker.reportClick(videoAdWrapper.getAdInfo());
                // As in the feed listener, download start and the cache entry happen only on the
                // first click of a download-type ad.
                if (videoAdWrapper.getAdInfo() != null && videoAdWrapper.getAdInfo().isDownloadType() && !this.hasClick) {
                    AdEventTracker.reportDownloadStart(videoAdWrapper.getAdInfo());
                    AdLoader.putAdInfo(videoAdWrapper.getAdInfo().getDownloadKey(), videoAdWrapper.getAdInfo());
                    this.hasClick = true;
                }
            }
        });
        // The ad must be in the wrapper before loading, because onADReceive reads it back to build
        // the AdInfo.
        videoAdWrapper.setInterstitialAD(unifiedInterstitialAD);
        // Full-screen video plays with sound.
        unifiedInterstitialAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
        // The full-screen load call is used here; the interstitial loader calls loadAD on the same
        // SDK type.
        unifiedInterstitialAD.loadFullScreenAD();
    }

    public static void loadInteractionAd(final UnionAdSlot unionAdSlot, final UnionInteractionAd.UnionInteractionAdListener listener, final AdFallbackStrategy fallback, final String traceId, final boolean preload) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            long slotId = 0L;
            // Same preload-based routing of the null-slot report as the full-screen loader.
            if (preload) {
                if (unionAdSlot != null) {
                    slotId = unionAdSlot.getSlotId();
                }
                AdErrorReporter.reportError(slotId, "", 60001, "");
            } else {
                if (unionAdSlot != null) {
                    slotId = unionAdSlot.getSlotId();
                }
                AdEventTracker.reportError(slotId, "", 60001, "");
            }
            BLogger.e("", "");
            return;
        }
        AdEventTracker.reportRequest(unionAdSlot, "");
        final UnionInteractionAd interactionAdWrapper = new InteractionAdWrapper(null, "");
        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new UnifiedInterstitialADListener() {
            private boolean hasClick;

            @Override
            public void onNoAD(AdError adError) {
                try {
                    // Unlike the full-screen loader, the unit id is logged and no log flag is
                    // passed.
                    BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg() + "" + preload + "" + unionAdSlot.getUnitId());
                    if (preload) {
                        AdErrorReporter.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                    } else {
                        AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                    }
                    // Same fallback rule, and exceptions are likewise swallowed by the surrounding
                    // try.
                    if (fallback == null || fallback.isExhausted()) {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                            return;
                        }
                        return;
                    }
                    fallback.loadNextAd("");
                } catch (Exception e) {
                }
            }

            @Override
            public void onADReceive() {
                // The false flag marks an interstitial; screen type is copied so showInteractionAd
                // can pick a display mode.
                AdInfo adInfo = AdInfo.fromInterstitial(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), interactionAdWrapper.getUnifiedInterstitialAD(), false);
                adInfo.setTraceId(traceId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setScreenType(unionAdSlot.getScreenType());
                adInfo.setTemplate(unionAdSlot.getTemplate());
                adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                interactionAdWrapper.setAdInfo(adInfo);
                AdEventTracker.reportFill(adInfo);
                // Load success is reported for non-preloads only, while fill is always reported.
                if (!preload) {
                    AdEventTracker.reportLoadSuccess(adInfo);
                }
                // The listener receives a one-element list holding the shared wrapper.
                if (listener != null) {
                    ArrayList<UnionInteractionAd> unionInteractionAds = new ArrayList<>();
                    unionInteractionAds.add(interactionAdWrapper);
                    listener.onLoad(unionInteractionAds);
                }
                BLogger.d("", "");
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADOpened() {
                // No duration timer runs for this format; only the show timestamp is recorded.
                AdLoader.lastShowTimeMillis = System.currentTimeMillis();
                if (interactionAdWrapper.getInteractionListener() != null) {
                    // Show and click reach the interaction listener with a null view, since the
                    // SDK gives none here.
                    interactionAdWrapper.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onADExposure() {
                AdEventTracker.reportExposure(interactionAdWrapper.getAdInfo());
            }

            @Override
            public void onADClosed() {
                try {
                    if (interactionAdWrapper.getInteractionListener() != null) {
                        interactionAdWrapper.getInteractionListener().onAdClose();
                    }
                    // Duration and close are reported even without a listener, then the cache
                    // store preloads the next interstitial for this slot.
                    AdEventTracker.reportShowDuration(interactionAdWrapper.getAdInfo(), System.currentTimeMillis() - AdLoader.lastShowTimeMillis);
                    AdEventTracker.reportClose(interactionAdWrapper.getAdInfo());
                    AdCacheStore.getInstance().preloadInteractionAdWf(unionAdSlot);
                } catch (Exception e) {
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
                if (interactionAdWrapper.getInteractionListener() != null) {
                    interactionAdWrapper.getInteractionListener().onAdClick(null);
                }
                AdEventTracker.reportClick(interactionAdWrapper.getAdInfo());
                // Download start and the cache entry happen only on the first click of a
                // download-type ad.
                if (interactionAdWrapper.getAdInfo() != null && interactionAdWrapper.getAdInfo().isDownloadType() && !this.hasClick) {
                    AdEventTracker.reportDownloadStart(interactionAdWrapper.getAdInfo());
                    AdLoader.putAdInfo(interactionAdWrapper.getAdInfo().getDownloadKey(), interactionAdWrapper.getAdInfo());
                    this.hasClick = true;
                }
            }
        });
        interactionAdWrapper.setUnifiedInterstitialAD(unifiedInterstitialAD);
        unifiedInterstitialAD.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
        // loadAD is the windowed load; the display mode is chosen later in showInteractionAd.
        unifiedInterstitialAD.loadAD();
    }

    public static void loadRewardVideoAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final AdFallbackStrategy fallback, final String traceId, final boolean preload) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            long slotId = 0L;
            // Same preload-based routing of the null-slot report as the other video loaders.
            if (preload) {
                if (unionAdSlot != null) {
                    slotId = unionAdSlot.getSlotId();
                }
                AdErrorReporter.reportError(slotId, "", 60001, "");
            } else {
                if (unionAdSlot != null) {
                    slotId = unionAdSlot.getSlotId();
                }
                AdEventTracker.reportError(slotId, "", 60001, "");
            }
            BLogger.e("", "", true);
            return;
        }
        AdEventTracker.reportRequest(unionAdSlot, "");
        // The third log argument is !preload, matching the other reward-video logs.
        BLogger.d("", "" + unionAdSlot.getUnitId(), !preload);
        // As with the full-screen loader, the wrapper is set up before loading so callbacks can
        // read the SDK object through it.
        final RewardVideoAdWrapper videoAdWrapper = new RewardVideoAdWrapper(null, "");
        RewardVideoAD rewardAD = new RewardVideoAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new RewardVideoADListener() {
            private boolean hasClick;

            @Override
            public void onADLoad() {
                AdInfo adInfo = AdInfo.fromRewardVideo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), videoAdWrapper.getRewardVideoAD());
                adInfo.setTraceId(traceId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                // Fetch time is measured here and reset after the fill report, exactly as for
                // full-screen video.
                adInfo.setFetchDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                adInfo.setReqCount(unionAdSlot.getReq_count());
                adInfo.setRetryCount(unionAdSlot.getRty_cn());
                adInfo.setForce(unionAdSlot.isIs_force());
                videoAdWrapper.setAdInfo(adInfo);
                AdEventTracker.reportFill(adInfo);
                adInfo.setFetchDuration(0L);
                if (!preload) {
                    AdEventTracker.reportLoadSuccess(adInfo);
                }
                if (listener != null) {
                    listener.onLoad(videoAdWrapper);
                }
                BLogger.d("", "", !preload);
                // A successful load tells the fallback to wait for the cache.
                if (fallback != null) {
                    fallback.awaitCache();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                // Marks the show start used by onADClose.
                AdLoader.lastShowTimeMillis = System.currentTimeMillis();
                if (videoAdWrapper.getAdInteractionListener() != null) {
                    videoAdWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onADExpose() {
                if (videoAdWrapper.getAdInfo() != null) {
                    // The wrapper's cache time is copied into AdInfo before exposure is reported,
                    // so the report carries it.
                    videoAdWrapper.getAdInfo().setCacheTime(videoAdWrapper.getCacheTime());
                }
                AdEventTracker.reportExposure(videoAdWrapper.getAdInfo());
            }

            @Override
            public void onReward(Map<String, Object> map) {
                if (videoAdWrapper.getAdInteractionListener() != null) {
                    // The SDK reward callback is passed on as verified true with amount 0; the map
                    // is not read.
                    videoAdWrapper.getAdInteractionListener().onRewardVerify(true, 0, "");
                }
                AdEventTracker.reportReward(videoAdWrapper.getAdInfo());
            }

            @Override
            public void onADClick() {
                if (videoAdWrapper.getAdInteractionListener() != null) {
                    videoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventTracker.reportClick(videoAdWrapper.getAdInfo());
                // Download start and the cache entry happen only on the first click of a
                // download-type ad.
                if (videoAdWrapper.getAdInfo() != null && videoAdWrapper.getAdInfo().isDownloadType() && !this.hasClick) {
                    AdEventTracker.reportDownloadStart(videoAdWrapper.getAdInfo());
                    AdLoader.putAdInfo(videoAdWrapper.getAdInfo().getDownloadKey(), videoAdWrapper.getAdInfo());
                    this.hasClick = true;
                }
            }

            @Override
            public void onVideoComplete() {
                if (videoAdWrapper.getAdInteractionListener() != null) {
                    videoAdWrapper.getAdInteractionListener().onVideoComplete();
                }
                AdEventTracker.reportVideoComplete(videoAdWrapper.getAdInfo());
            }

            @Override
            public void onADClose() {
                // Close is reported before show duration here, the reverse of the full-screen
                // loader; any exception, including a null AdInfo in the slot choice, is swallowed.
                try {
                    if (videoAdWrapper.getAdInteractionListener() != null) {
                        videoAdWrapper.getAdInteractionListener().onAdClose();
                    }
                    AdEventTracker.reportClose(videoAdWrapper.getAdInfo());
                    AdEventTracker.reportShowDuration(videoAdWrapper.getAdInfo(), System.currentTimeMillis() - AdLoader.lastShowTimeMillis);
                    BLogger.d("", "" + unionAdSlot.getSlotId());
                    List<Long> adSlotIds = new ArrayList<>();
                    // Same slot selection for the next preload as the full-screen loader: origin
                    // slot only when it matches the bidding slot and is positive.
                    adSlotIds.add(Long.valueOf((AdTool.getAdTool().getAdxManager().getBiddingSlotId() != videoAdWrapper.getAdInfo().getSlotId() || videoAdWrapper.getAdInfo().getOriginSlotId() <= 0) ? videoAdWrapper.getAdInfo().getSlotId() : videoAdWrapper.getAdInfo().getOriginSlotId()));
                    AdCacheStore.getInstance().preLoadWfVideoAd(0L, adSlotIds, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(AdError adError) {
                // The SDK signals failure through onError for this format, and unlike the
                // interstitial listeners this body is not wrapped in a try.
                BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg() + "" + unionAdSlot.getUnitId(), !preload);
                if (preload) {
                    AdErrorReporter.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                } else {
                    AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                }
                // The listener hears the error only when no fallback source remains.
                if (fallback == null || fallback.isExhausted()) {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        return;
                    }
                    return;
                }
                fallback.loadNextAd("");
            }
        });
        videoAdWrapper.setRewardVideoAD(rewardAD);
        rewardAD.loadAD();
    }

    public static void loadSplashAd(final UnionAdSlot unionAdSlot, final UnionSplashAd.UnionSplashAdListener listener, final AdFallbackStrategy fallback, final String traceId, long tolerance, final boolean preload) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            // No preload-based routing here: the null-slot error always goes to AdEventTracker.
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "", 60001, "");
            BLogger.e("", "", true);
            return;
        }
        AdEventTracker.reportRequest(unionAdSlot, "");
        // As in the video loaders, the wrapper is set up before loading so callbacks can reach the
        // SDK object through it.
        final UnionSplashAd splashAdWrapper = new SplashAdWrapper(null, "");
        SplashAD splashAD = new SplashAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new SplashADZoomOutListener() {
            private boolean hasClick;

            {
                System.currentTimeMillis();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // The slot's unit id is also stored as the source unit id.
                AdInfo adInfo = AdInfo.fromSplash(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), splashAdWrapper.getSplashAD());
                adInfo.setTraceId(traceId);
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setSourceUnitId(unionAdSlot.getUnitId());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                // Fetch duration is carried on the fill report only and reset to 0 right after.
                adInfo.setFetchDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                splashAdWrapper.setAdInfo(adInfo);
                AdEventTracker.reportFill(adInfo);
                adInfo.setFetchDuration(0L);
                // The listener receives the wrapper; showing happens later through showSplashAd.
                if (listener != null) {
                    listener.onLoad(splashAdWrapper);
                    BLogger.d("", "" + adInfo.getFetchDuration());
                }
            }

            @Override
            public void onADExposure() {
                AdEventTracker.reportExposure(splashAdWrapper.getAdInfo());
            }

            @Override
            public void onADClicked() {
                if (splashAdWrapper.getInteractionListener() != null) {
                    splashAdWrapper.getInteractionListener().onAdClick(null);
                }
                AdEventTracker.reportClick(splashAdWrapper.getAdInfo());
                if (splashAdWrapper.getAdInfo() != null && splashAdWrapper.getAdInfo().isDownloadType() && !this.hasClick) {
                    AdEventTracker.reportDownloadStart(splashAdWrapper.getAdInfo());
                    AdLoader.putAdInfo(splashAdWrapper.getAdInfo().getDownloadKey(), splashAdWrapper.getAdInfo());
                    this.hasClick = true;
                }
            }

            @Override
            public void onADDismissed() {
                // Dismissal is reported as a skip and passed to the listener as onAdSkip.
                AdEventTracker.reportSkip(splashAdWrapper.getAdInfo());
                if (splashAdWrapper.getInteractionListener() != null) {
                    splashAdWrapper.getInteractionListener().onAdSkip();
                }
            }

            @Override
            public void onADPresent() {
                if (splashAdWrapper.getInteractionListener() != null) {
                    splashAdWrapper.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onNoAD(AdError adError) {
                // Preload failures go to AdErrorReporter, others to AdEventTracker, before the
                // fallback decision.
                if (preload) {
                    AdErrorReporter.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                } else {
                    AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                }
                BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg(), true);
                // Only when no fallback remains does the listener get the SDK code and message.
                if (fallback == null || fallback.isExhausted()) {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), "" + adError.getErrorMsg());
                        return;
                    }
                    return;
                }
                fallback.loadNextAd("");
            }

            @Override
            public void onZoomOut() {
                BLogger.d("", "");
                if (listener != null) {
                    listener.onZoomOut();
                }
            }

            @Override
            public boolean isSupportZoomOut() {
                BLogger.d("", "");
                if (listener != null) {
                    // Zoom-out support is decided by the listener; without one it is refused.
                    return listener.isSupportZoomOut();
                }
                return false;
            }

            @Override
            public void onZoomOutPlayFinish() {
            }
        }, (int) tolerance);
        // The splash must be in the wrapper before the fetch, because onADLoaded reads it back.
        splashAdWrapper.setSplashAd(splashAD);
        // Fetches without displaying; showSplashAd later shows it in a container.
        splashAD.fetchAdOnly();
    }

    public static void loadDrawVideoAd(final UnionAdSlot unionAdSlot, List<UnionDrawVideoAd> unionDrawVideoAds, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String traceId) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdEventTracker.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "", 60001, "");
            BLogger.e("", "", true);
            return;
        }
        BLogger.d("", "" + unionAdSlot.getAdCount());
        AdEventTracker.reportRequest(unionAdSlot, "");
        // Replaces the shared nativeAd field, also written by loadSimpleFeedAd.
        nativeAd = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getUnitId(), new NativeADUnifiedListener() {

            // The draw format has no fallback: every no-ad result goes straight to the listener.
            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
                AdEventTracker.reportSlotError(unionAdSlot, "", 60007, adError.getErrorCode() + "" + adError.getErrorMsg());
                BLogger.e("", "" + adError.getErrorCode() + "" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // An empty or null list gives -1 to the listener and 60008 in the report.
                if (ads == null || ads.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdEventTracker.reportError(unionAdSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                BLogger.d("", "" + ads.size());
                ArrayList<UnionDrawVideoAd> unionDrawVideoAds = new ArrayList<>();
                for (int i = 0; i < ads.size(); i++) {
                    // Draw items are built with the true flag; no trace id is set on them.
                    AdInfo adInfo = AdInfo.fromDrawData(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), true, ads.get(i));
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    DrawVideoAdWrapper wrapper = new DrawVideoAdWrapper(ads.get(i), adInfo);
                    if (listener != null) {
                        unionDrawVideoAds.add(wrapper);
                    }
                    AdEventTracker.reportFill(adInfo);
                    // Draw reports both fill and load success for each item at load time.
                    AdEventTracker.reportLoadSuccess(adInfo);
                    BLogger.d("", "" + wrapper.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionDrawVideoAds);
                }
            }
        });
        // Same play policy and container rendering as the native feed, then loads the slot's
        // count.
        nativeAd.setVideoPlayPolicy(1);
        nativeAd.setVideoADContainerRender(1);
        nativeAd.loadData(unionAdSlot.getAdCount());
    }

    public static void showFullScreenAd(UnifiedInterstitialAD unifiedInterstitialAD, Activity activity) {
        // A null ad gives a show error with no AdInfo; otherwise the ad shows full screen on the
        // given activity.
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.showFullScreenAD(activity);
        } else {
            AdEventTracker.reportShowError(null, "");
        }
    }

    public static void showInteractionAd(UnifiedInterstitialAD unifiedInterstitialAD, AdInfo adInfo, Activity activity) {
        if (unifiedInterstitialAD != null) {
            // Screen type 1 shows the ad as a standard interstitial; any other value shows a
            // popup. adInfo is dereferenced, so it must be non-null whenever the ad is.
            if (adInfo.getScreenType() == 1) {
                unifiedInterstitialAD.show();
            } else {
                unifiedInterstitialAD.showAsPopupWindow();
            }
        } else {
            AdEventTracker.reportShowError(null, "");
        }
    }

    public static void showRewardVideoAd(RewardVideoAD rewardVideoAD) {
        if (rewardVideoAD != null) {
            Log.d("", "");
            // Validity is checked and reported first, but the ad is shown whatever the result.
            AdEventTracker.reportValidity(rewardVideoAD.checkValidity());
            rewardVideoAD.showAD();
            return;
        }
        Log.e("", "");
        AdEventTracker.reportShowError(null, "");
    }

    public static void putAdInfo(String key, AdInfo info) {
        // An empty key or a null info is ignored; a repeat put with the same key replaces the
        // earlier entry.
        if (!TextUtils.isEmpty(key) && info != null) {
            if (adInfoCache == null) {
                adInfoCache = new WeakHashMap<>();
            }
            BLogger.d("", "" + key);
            adInfoCache.put(key, info);
        }
    }

    public static boolean removeAdInfo(String key) {
        // Returns false when the cache was never created or is empty.
        if (adInfoCache == null || adInfoCache.size() == 0) {
            return false;
        }
        AdInfo info = adInfoCache.remove(key);
        // An unknown key returns false with no report.
        if (info == null) {
            return false;
        }
        BLogger.d("", "" + key);
        // Removing before reporting means a second call with the same key returns false, so
        // completion is reported at most once per stored entry.
        AdEventTracker.reportDownloadComplete(info);
        return true;
    }
}
