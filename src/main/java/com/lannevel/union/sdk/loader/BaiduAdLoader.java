/*
 * Loads feed and reward-video ads through the Baidu SDK and turns its callbacks into calls on the
 * union listeners and the event tracker. Each load first rejects a null slot with error 60001,
 * reports the request, then builds an SDK object bound to the current activity; results arrive
 * later through anonymous listeners. Reward-video state lives in static fields: the latest
 * RewardVideoAd, the AdInfo of the ad being shown and the show start time. As a result, one reward
 * video is tracked at a time, and showRewardVideo acts on whichever load ran last. Clicks on
 * download-type ads store their AdInfo in a weak cache keyed by download key, and removeCachedAd
 * later reports download completion from that cache.
 */
package com.lannevel.union.sdk.loader;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.FeedAdWrapper;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 第三方广告加载器 百度
 */
public class BaiduAdLoader {
    private static final String TAG = "";

    /**
     * Replaced on every loadRewardVideoAd call; showRewardVideo and the reward listener callbacks
     * read whichever instance is current.
     */
    private static RewardVideoAd rewardVideoAd;

    /**
     * Null until the first onAdShow; click, reward and close reporting all use it.
     */
    private static AdInfo currentAdInfo;
    /**
     * Created lazily by cacheAdInfo. Its keys are weak, so an entry can disappear once its key
     * string is no longer strongly reachable elsewhere.
     */
    private static WeakHashMap<String, AdInfo> adCache;
    /**
     * Set in onAdShow and subtracted in onAdClose to get the displayed time in milliseconds; a
     * show at 1000 and a close at 31000 reports 30000.
     */
    private static long showStartTime;

    /**
     * Does nothing before any reward load; no readiness check is made here, so the video download
     * may not have finished.
     */
    public static void showRewardVideo() {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }
    }

    public static void loadFeedAd(final UnionAdSlot slot,
                                  final UnionFeedAd.UnionFeedAdListener feedListener,
                                  final AdFallbackStrategy fallbackStrategy,
                                  final String scene) {
        // With a null slot the listener and tracker get 60001 and no SDK request is made; the slot
        // id reported in this branch is 0.
        if (slot == null) {
            if (feedListener != null) {
                feedListener.onError(60001, "");
            }
            AdEventTracker.reportError(slot == null ? 0 : slot.getSlotId(),
                    "", 60001, "");
            Log.e(TAG, "");
            return;
        }
        AdEventTracker.reportRequest(slot, "");

        // The native request is tied to whichever activity UnionActivityUtils holds at call time.
        BaiduNative baidu = new BaiduNative(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId(), new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode e) {
                // When a fallback strategy is present, the listener is not told of the failure
                // because the strategy takes over; the tracker still gets 60007 with the error's
                // enum name.
                if (fallbackStrategy != null) {
                    fallbackStrategy.loadFallback("", "");
                } else {
                    if (feedListener != null) {
                        feedListener.onError(e.ordinal(), e.toString());
                    }
                }
                AdEventTracker.reportError(slot.getSlotId(), "", 60007, e.name());
                Log.e(TAG, "" + e.toString());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> nativeResponseList) {
                // A null or empty response list counts as no fill, so the listener gets -1 and the
                // tracker gets 60008.
                if (nativeResponseList != null && nativeResponseList.size() != 0) {
                    List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                    Log.d(TAG, "" + nativeResponseList.size());
                    for (int i = 0; i < nativeResponseList.size(); i++) {
                        // Each response gets its own AdInfo, which copies the slot's app, web,
                        // template and express size and stores scene as its trace id. Three
                        // responses therefore produce three fill and three load-success reports.
                        AdInfo adInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), nativeResponseList.get(i));
                        adInfo.setTraceId(scene);
                        adInfo.setAppInfo(slot.getAppInfo());
                        adInfo.setWebInfo(slot.getWebInfo());
                        adInfo.setTemplate(slot.getTemplate());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        FeedAdWrapper unionFeedAd = new FeedAdWrapper(nativeResponseList.get(i), adInfo);
                        // Wrappers are collected only when a listener exists to receive them;
                        // tracking runs for every response either way.
                        if (feedListener != null) {
                            unionFeedAds.add(unionFeedAd);
                        }
                        AdEventTracker.reportFill(adInfo);
                        AdEventTracker.reportLoadSuccess(adInfo);
                        Log.d(TAG, "" + unionFeedAd.toString());
                    }
                    if (feedListener != null) {
                        feedListener.onLoad(unionFeedAds);
                    }
                } else {
                    if (feedListener != null) {
                        feedListener.onError(-1, "");
                    }
                    AdEventTracker.reportError(slot.getSlotId(), "", 60008, "");
                    Log.e(TAG, "");
                }
            }
        });
        // Starts the asynchronous request; onNativeFail or onNativeLoad fires later.
        baidu.makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(3).build());
    }

    public static void loadRewardVideoAd(final UnionAdSlot slot,
                                         final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                                         final AdFallbackStrategy fallbackStrategy,
                                         final String scene) {
        if (slot == null) {
            if (rewardListener != null) {
                rewardListener.onError(60001, "");
            }
            AdEventTracker.reportError(slot == null ? 0 : slot.getSlotId(),
                    "", 60001, "");
            Log.e(TAG, "");
            return;
        }
        AdEventTracker.reportRequest(slot, "");

        // Created before the SDK ad and wraps no SDK object. The callbacks use it only to forward
        // events to whatever interaction listener the caller sets on it after onLoad.
        final RewardVideoAdWrapper rewardAd = new RewardVideoAdWrapper(null, "");

        // Overwrites the static instance, so the next showRewardVideo targets this ad.
        rewardVideoAd = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            // 视频播放页关闭事件
            @Override
            public void onAdClose(float playScale) {
                if (rewardAd.getAdInteractionListener() != null) {
                    rewardAd.getAdInteractionListener().onAdClose();
                }
                // Close reports use the AdInfo built at show time and the elapsed time since
                // showStartTime.
                AdEventTracker.reportClose(currentAdInfo);
                AdEventTracker.reportShowDuration(currentAdInfo, System.currentTimeMillis() - showStartTime);
                // After reporting, currentAdInfo is rebuilt from the slot and SDK ad, without a
                // trace id or app/web info.
                currentAdInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), rewardVideoAd);
            }

            // 视频素材加载完成
            @Override
            public void onVideoDownloadSuccess() {
                // The caller gets onLoad only once the video is cached. A failed video download
                // triggers no callback, because onVideoDownloadFailed is empty.
                if (rewardListener != null) {
                    rewardListener.onLoad(rewardAd);
                }
            }

            @Override
            public void onAdShow() {
                // Reward video reports fill and load success at show time, whereas the feed path
                // reports them on load.
                showStartTime = System.currentTimeMillis();
                if (rewardAd.getAdInteractionListener() != null) {
                    rewardAd.getAdInteractionListener().onAdShow();
                }
                currentAdInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), rewardVideoAd);
                currentAdInfo.setTraceId(scene);
                currentAdInfo.setAppInfo(slot.getAppInfo());
                currentAdInfo.setWebInfo(slot.getWebInfo());
                AdEventTracker.reportFill(currentAdInfo);
                AdEventTracker.reportLoadSuccess(currentAdInfo);
                Log.d(TAG, "");
            }

            // 当有错误发生时调用
            @Override
            public void onAdFailed(String reason) {
                // Moves to the next waterfall ad while the strategy is not exhausted. The listener
                // gets onError(-1, reason) only when there is no strategy or it is exhausted.
                if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                    fallbackStrategy.loadNextAd("");
                } else {
                    if (rewardListener != null) {
                        rewardListener.onError(-1, reason);
                    }
                }
                AdEventTracker.reportError(slot.getSlotId(), "", 60007, reason);
                Log.e(TAG, "" + reason);
            }

            // 点击事件回调
            @Override
            public void onAdClick() {
                if (rewardAd.getAdInteractionListener() != null) {
                    rewardAd.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventTracker.reportClick(currentAdInfo);
                // Download-type ads are cached by download key so removeCachedAd can find them
                // later and report completion.
                if (currentAdInfo.isDownloadType()) {
                    BaiduAdLoader.cacheAdInfo(currentAdInfo.getDownloadKey(), currentAdInfo);
                    AdEventTracker.reportDownloadStart(currentAdInfo);
                }
            }

            // 当视频缓存失败回调
            @Override
            public void onVideoDownloadFailed() {
            }

            // 模拟播放完成回调
            @Override
            public void playCompletion() {
                // Completing playback grants the reward unconditionally with amount 0, before
                // onVideoComplete is sent.
                if (rewardAd.getAdInteractionListener() != null) {
                    rewardAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                    rewardAd.getAdInteractionListener().onVideoComplete();
                }
                AdEventTracker.reportReward(currentAdInfo);
                AdEventTracker.reportVideoComplete(currentAdInfo);
            }
        });
        rewardVideoAd.load();
    }


    /**
     * 缓存广告
     */
    public static void cacheAdInfo(String key, AdInfo adInfo) {
        // Empty keys and null AdInfo are ignored; putting an existing key overwrites its entry.
        if (!TextUtils.isEmpty(key) && adInfo != null) {
            if (adCache == null) {
                adCache = new WeakHashMap<>();
            }
            Log.d(TAG, "" + key);
            adCache.put(key, adInfo);
        }
    }

    /**
     * 移除缓存广告
     */
    public static boolean removeCachedAd(String key) {
        // Returns true only when the key is found, in which case download completion is reported
        // and the entry removed; a second call with the same key therefore returns false.
        if (adCache != null && adCache.size() != 0) {
            AdInfo adInfo = adCache.remove(key);
            if (adInfo != null) {
                Log.d(TAG, "" + key);
                AdEventTracker.reportDownloadComplete(adInfo);
                return true;
            }
        }
        return false;
    }

}
