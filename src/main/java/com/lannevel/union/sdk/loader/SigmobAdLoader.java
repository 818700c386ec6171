/*
 * Starts the Sigmob SDK once and loads full-screen interstitial and reward videos through its
 * shared instances. Their callbacks are turned into union listener calls, wrapper updates and
 * tracker events. Initialization must succeed before any load: both load methods reject a null
 * slot or an uninitialised SDK. After a successful load, an AdInfo is built from the slot's
 * waterfall, timing and retry fields, attached to the wrapper and reported; later play, click and
 * close events report against that same AdInfo. The reportError flag sends load errors to
 * AdErrorReporter instead of AdEventTracker and also suppresses the load-success report. The show
 * methods play an ad only when the SDK says it is ready for the request's placement.
 */
package com.lannevel.union.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.FullScreenVideoAdWrapper;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.report.AdErrorReporter;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

/**
 * Sigmob广告加载器
 */
public class SigmobAdLoader {

    private static final String TAG = "";

    /**
     * Becomes true only after startWithOptions has run. Once it is set, further initSigmob calls
     * return at once, and while it is false every load is refused.
     */
    private static boolean sdkInitialized;

    /**
     * Shared by both ad types, so a close always measures from the most recent play start of
     * either kind.
     */
    private static long lastPlayStartTime;

    /**
     * 初始化
     */
    public static void initSigmob(Context application,
                                  String mediaKey,
                                  boolean debug) {
        // Repeat calls and empty keys are ignored without any init report.
        if (sdkInitialized || TextUtils.isEmpty(mediaKey)) {
            return;
        }

        // mediaKey must split into exactly two parts, app id first and app key second. Any other
        // count returns without reporting init.
        String[] keysArray = mediaKey.split("");
        if (keysArray != null && keysArray.length == 2) {
            String appID = keysArray[0];
            String appKey = keysArray[1];
            // If either part is empty, startup is skipped but the attempt is still reported, with
            // result 0.
            if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appKey)) {
                BLogger.d("", "", true);
                WindAds.sharedAds();
                WindAds windAds = WindAds.sharedAds();
                windAds.startWithOptions(application, new WindAdOptions(appID, appKey, true));
                windAds.setDebugEnable(debug);
                sdkInitialized = true;
            } else {
                BLogger.d("", "", true);
            }
            // The result is sent as 1 after a successful start and 0 otherwise.
            AdEventTracker.reportInit("", sdkInitialized ? 1 : 0, "");
        }
    }

    public static void loadFullScreenVideoAd(final UnionAdSlot adSlot,
                                             final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             final AdFallbackStrategy fallbackStrategy,
                                             final String scene,
                                             final boolean reportError) {
        // The listener always receives 60001, but the report uses 60006 whenever the SDK is not
        // initialised, including when the slot is also null. For example, a valid slot with no
        // init gives the listener 60001 and the report 60006.
        if (adSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            if (reportError) {
                AdErrorReporter.reportError(adSlot == null ? 0 : adSlot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            } else {
                AdEventTracker.reportError(adSlot == null ? 0 : adSlot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            }
            BLogger.e(TAG, "");
            return;
        }
        AdEventTracker.reportRequest(adSlot, "");


        //创建全屏视频需要的广告对象。
        WindInterstitialAd mWindInterstitialAd = WindInterstitialAd.sharedInstance();

        //请求全屏视频对象。
        final WindInterstitialAdRequest adRequest = new WindInterstitialAdRequest(adSlot.getUnitId(), null, null);

        // The wrapper keeps the shared ad and this request so the caller can pass them to
        // showInterstitialAd later.
        FullScreenVideoAdWrapper fullScreenVideoAdWrapper = new FullScreenVideoAdWrapper(mWindInterstitialAd, adRequest, "");

        //设置全屏视频的状态监听。
        mWindInterstitialAd.setWindInterstitialAdListener(new WindInterstitialAdListener() {
            // Null until load success. Play, click and close reports all use this field, so any of
            // those arriving before a successful load pass null.
            private AdInfo ad = null;

            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {

                // The AdInfo copies the slot's cpm, waterfall switch and sort, valid time, request
                // count and retry count, and stores scene as its trace id.
                ad = new AdInfo(adSlot.getSlotId(), adSlot.getUnitId());
                ad.setTemplate("");
                ad.setTraceId(scene);
                ad.setAppInfo(adSlot.getAppInfo());
                ad.setWebInfo(adSlot.getWebInfo());
                ad.setCpm(adSlot.getCpm());

                ad.setWfSwitch(adSlot.getWf_switch());
                ad.setWfSort(adSlot.getWf_sort());

                ad.setValidTime(adSlot.getValid_time());
                // Fetch duration is the time since the slot recorded its fetch start; a start at
                // 5000 with success at 5800 gives 800 ms.
                ad.setFetchDuration(System.currentTimeMillis() - adSlot.getStartFetchTime());
                ad.setReqCount(adSlot.getReq_count());
                ad.setRetryCount(adSlot.getRty_cn());

                fullScreenVideoAdWrapper.setAdInfo(ad);

                AdEventTracker.reportFill(ad);
                // Fetch time travels only with the fill report and is then cleared, so later
                // reports on this AdInfo carry 0.
                ad.setFetchDuration(0);
                // When reportError is set, load success is not reported here, though the listener
                // still gets onLoad.
                if (!reportError) {
                    AdEventTracker.reportLoadSuccess(ad);
                }

                if (listener != null) {
                    listener.onLoad(fullScreenVideoAdWrapper);
                }

                BLogger.d(TAG, "" + placementId);
            }

            @Override
            public void onInterstitialAdPreLoadSuccess(String placementId) {
                BLogger.d(TAG, "" + placementId);
            }

            @Override
            public void onInterstitialAdPreLoadFail(String placementId) {
                BLogger.d(TAG, "" + placementId);
            }

            @Override
            public void onInterstitialAdPlayStart(String placementId) {
                // Recorded before exposure is reported so onInterstitialAdClosed can compute the
                // show duration.
                lastPlayStartTime = System.currentTimeMillis();
                if (fullScreenVideoAdWrapper.getAdInteractionListener() != null) {
                    fullScreenVideoAdWrapper.getAdInteractionListener().onAdShow();
                }
                AdEventTracker.reportExposure(ad);
            }

            @Override
            public void onInterstitialAdPlayEnd(String placementId) {
                if (fullScreenVideoAdWrapper.getAdInteractionListener() != null) {
                    fullScreenVideoAdWrapper.getAdInteractionListener().onVideoComplete();
                }
                AdEventTracker.reportVideoComplete(ad);
            }

            @Override
            public void onInterstitialAdPlayError(WindAdError windAdError, String placementId) {
                // Play errors always go to AdEventTracker with 60009 whatever reportError says,
                // and they neither trigger fallback nor call listener.onError.
                AdEventTracker.reportSlotError(adSlot, "",
                        60009,
                        windAdError.getErrorCode() + "" + windAdError.getMessage());
                if (fullScreenVideoAdWrapper.getAdInteractionListener() != null) {
                    fullScreenVideoAdWrapper.getAdInteractionListener().onVideoError();
                }
                BLogger.e(TAG, "" + windAdError.getErrorCode() + "" + windAdError.getMessage());
            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                if (fullScreenVideoAdWrapper.getAdInteractionListener() != null) {
                    fullScreenVideoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventTracker.reportClick(ad);
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                if (fullScreenVideoAdWrapper.getAdInteractionListener() != null) {
                    fullScreenVideoAdWrapper.getAdInteractionListener().onAdClose();
                }
                AdEventTracker.reportClose(ad);
                // Duration is measured from lastPlayStartTime, which a reward video's play start
                // may also have set.
                AdEventTracker.reportShowDuration(ad, System.currentTimeMillis() - lastPlayStartTime);
            }

            @Override
            public void onInterstitialAdLoadError(final WindAdError windAdError, String placementId) {
                // Load failures use 60007 and combine the SDK error code and message into one
                // string.
                if (reportError) {
                    AdErrorReporter.reportSlotError(adSlot, "",
                            60007,
                            windAdError.getErrorCode() + "" + windAdError.getMessage());
                } else {
                    AdEventTracker.reportSlotError(adSlot, "",
                            60007,
                            windAdError.getErrorCode() + "" + windAdError.getMessage());
                }
                BLogger.e(TAG, "" + windAdError.getErrorCode() + "" + windAdError.getMessage());

                // Moves to the next waterfall ad unless the strategy is missing or exhausted; only
                // then does the listener receive the SDK's error code and message.
                if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                    fallbackStrategy.loadNextAd("");
                } else {
                    if (listener != null) {
                        listener.onError(windAdError.getErrorCode(), windAdError.getMessage());
                    }
                }
            }
        });
        // Starts the asynchronous load on the current activity; the listener set above receives
        // the outcome.
        mWindInterstitialAd.loadAd(UnionActivityUtils.getInstance().getCurrentActivity(), adRequest);
    }

    public static void loadRewardVideoAd(final UnionAdSlot adSlot,
                                         final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         final AdFallbackStrategy fallbackStrategy,
                                         final String scene,
                                         final boolean reportError) {
        // Same preconditions and error codes as loadFullScreenVideoAd.
        if (adSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            if (reportError) {
                AdErrorReporter.reportError(adSlot == null ? 0 : adSlot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            } else {
                AdEventTracker.reportError(adSlot == null ? 0 : adSlot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            }
            BLogger.e(TAG, "");
            return;
        }
        AdEventTracker.reportRequest(adSlot, "");

        WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();

        WindRewardAdRequest request = new WindRewardAdRequest(adSlot.getUnitId(), null, null);

        // Holds the shared reward instance and request for a later showRewardVideoAd call, and
        // receives its AdInfo on load success.
        RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper(windRewardedVideoAd, request, "");

        windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            // Null until onVideoAdLoadSuccess; exposure, click, reward and close reports use it.
            private AdInfo ad = null;

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                ad = new AdInfo(adSlot.getSlotId(), adSlot.getUnitId());
                ad.setTemplate("");
                ad.setTraceId(scene);
                ad.setAppInfo(adSlot.getAppInfo());
                ad.setWebInfo(adSlot.getWebInfo());
                ad.setCpm(adSlot.getCpm());

                ad.setWfSwitch(adSlot.getWf_switch());
                ad.setWfSort(adSlot.getWf_sort());

                ad.setValidTime(adSlot.getValid_time());
                ad.setFetchDuration(System.currentTimeMillis() - adSlot.getStartFetchTime());
                ad.setReqCount(adSlot.getReq_count());
                ad.setRetryCount(adSlot.getRty_cn());

                rewardVideoAdWrapper.setAdInfo(ad);

                AdEventTracker.reportFill(ad);
                // Cleared after the fill report, as in the full-screen path.
                ad.setFetchDuration(0);
                if (!reportError) {
                    AdEventTracker.reportLoadSuccess(ad);
                }

                if (listener != null) {
                    listener.onLoad(rewardVideoAdWrapper);
                }
                BLogger.d(TAG, "" + placementId);
            }

            @Override
            public void onVideoAdPreLoadSuccess(String placementId) {
                BLogger.d(TAG, "" + placementId);
            }

            @Override
            public void onVideoAdPreLoadFail(String placementId) {
                BLogger.d(TAG, "" + placementId);
            }

            @Override
            public void onVideoAdPlayStart(String placementId) {
                // The wrapper's AdInfo is the one set in onVideoAdLoadSuccess. Its cache time is
                // copied in before the exposure report, and only when a load has succeeded.
                if (ad != null) {
                    rewardVideoAdWrapper.getAdInfo().setCacheTime(rewardVideoAdWrapper.getCacheTime());
                }
                lastPlayStartTime = System.currentTimeMillis();
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdShow();
                }
                AdEventTracker.reportExposure(ad);
            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
                // Reported to AdEventTracker with 60009 regardless of reportError, with no
                // fallback.
                AdEventTracker.reportSlotError(adSlot, "",
                        60009,
                        windAdError.getErrorCode() + "" + windAdError.getMessage());
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoError();
                }
                BLogger.e(TAG, "" + windAdError.getErrorCode() + "" + windAdError.getMessage());
            }

            @Override
            public void onVideoAdPlayEnd(String placementId) {
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onVideoComplete();
                }
                AdEventTracker.reportVideoComplete(ad);
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventTracker.reportClick(ad);
            }

            @Override
            public void onVideoAdLoadError(final WindAdError windAdError, String placementId) {
                if (reportError) {
                    AdErrorReporter.reportSlotError(adSlot, "",
                            60007,
                            windAdError.getErrorCode() + "" + windAdError.getMessage());
                } else {
                    AdEventTracker.reportSlotError(adSlot, "",
                            60007,
                            windAdError.getErrorCode() + "" + windAdError.getMessage());
                }
                BLogger.e(TAG, "" + windAdError.getErrorCode() + "" + windAdError.getMessage());
                // Same waterfall rule as full-screen load errors.
                if (fallbackStrategy != null && !fallbackStrategy.isExhausted()) {
                    fallbackStrategy.loadNextAd("");
                } else {
                    if (listener != null) {
                        listener.onError(windAdError.getErrorCode(), windAdError.getMessage());
                    }
                }
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
                // The reward is granted only when the SDK reports the video complete;
                // onRewardVerify(true, 0, "") and the reward report come before onAdClose. Closing
                // early skips the reward but still reports close and duration.
                if (windRewardInfo.isComplete()) {
                    if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                        rewardVideoAdWrapper.getAdInteractionListener().onRewardVerify(true, 0, "");
                    }
                    AdEventTracker.reportReward(ad);
                }
                if (rewardVideoAdWrapper.getAdInteractionListener() != null) {
                    rewardVideoAdWrapper.getAdInteractionListener().onAdClose();
                }
                AdEventTracker.reportClose(ad);
                AdEventTracker.reportShowDuration(ad, System.currentTimeMillis() - lastPlayStartTime);
            }
        });
        windRewardedVideoAd.loadAd(UnionActivityUtils.getInstance().getCurrentActivity(), request);
    }

    public static void showInterstitialAd(WindInterstitialAd ad,
                                          WindInterstitialAdRequest request,
                                          Activity activity) {
        // Plays only when the ad and request are non-null and the SDK reports the ad ready for
        // that placement. Otherwise a show error is reported with a null AdInfo, and the wrapper's
        // listener receives nothing.
        if (ad != null && request != null && ad.isReady(request.getPlacementId())) {
            ad.show(activity, request);
        } else {
            AdEventTracker.reportShowError((AdInfo) null, "");
        }
    }

    public static void showRewardVideoAd(WindRewardedVideoAd ad,
                                         WindRewardAdRequest request,
                                         Activity activity) {
        // Same readiness rule as showInterstitialAd, applied to the reward video instance.
        if (ad != null && request != null && ad.isReady(request.getPlacementId())) {
            ad.show(activity, request);
        } else {
            AdEventTracker.reportShowError((AdInfo) null, "");
        }
    }

}
