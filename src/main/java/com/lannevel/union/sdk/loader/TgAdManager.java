/*
 * Wraps the TGSDK video ad engine for the union SDK. initSdk starts the engine, and preloadAds
 * asks it to cache videos. The two load methods check whether a unit can be shown and hand back a
 * wrapper whose interaction listener receives the engine's events, and showAd plays a unit. State
 * is shared through static fields: the preload listener fills the cache ids and error message that
 * the load methods read and reset. The load methods also store the fallback strategy that showAd
 * uses when the engine cannot show a unit. Loading is refused with 60006 until initSdk has set
 * sdkInitialized.
 */
package com.lannevel.union.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.FullScreenVideoAdWrapper;
import com.lannevel.union.sdk.model.RewardVideoAdWrapper;
import com.lannevel.union.sdk.report.AdEventTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.AdFallbackStrategy;
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.util.Map;

public class TgAdManager {

    /**
     * Set by initSdk when it calls initialize and cleared by the failure callback; both load
     * methods refuse to run while it is false.
     */
    public static boolean sdkInitialized = false;

    /**
     * Cache ids from the last preload callbacks. Each load method copies its id into the AdInfo it
     * builds and then clears it, so a second load without a new preload gets an empty id.
     */
    public static String interstitialCacheId = "", rewardCacheId = "";
    /**
     * The preload listener keeps the engine's failure message here. The failure branches read this
     * and then reset it to an empty string.
     */
    private static String lastErrorMessage = "";
    /**
     * Strategy from the most recent load call of either type; showAd asks it for the next
     * placement when the engine cannot show.
     */
    private static AdFallbackStrategy fallbackLoader;

    /**
     * Time of the latest onShowSuccess from either load type; onADClose subtracts it from the
     * current time to report how long the ad was shown.
     */
    private static long lastShowTime = 0;
    /**
     * Becomes true when either video preload succeeds and is never reset in this class, so
     * preloadAds asks the engine only until one video has loaded.
     */
    public static boolean adPreloaded = false;

    /**
     * Returns an empty string when the package lookup fails or the app has no meta-data. A missing
     * key gives null from Bundle.getString, which initSdk's TextUtils.isEmpty check also treats as
     * empty.
     */
    private static String getMetaDataString(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo && null != appInfo.metaData) {
                value = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void preloadAds(){
        // Preloading needs the activity tracked by UnionActivityUtils; without one it logs and
        // returns before the adPreloaded check.
        if (UnionActivityUtils.getInstance().getCurrentActivity() == null) {
            Log.d("UAD_LOG", "UnionActivityUtils.getInstance().getCurrentActivity() = null");
            return;
        }
        if(adPreloaded) return;
        // The listener only records results in static state and calls nothing back. The two video
        // callbacks set adPreloaded and the matching cache id, and onPreloadFailed stores the
        // message that the load methods later report.
        TGSDK.preloadAd(UnionActivityUtils.getInstance().getCurrentActivity(), new ITGPreloadListener() {
            @Override
            public void onAwardVideoLoaded(String cacheId){
                Log.d("UAD_LOG", "Pelnotra onAwardVideoLoaded, " + cacheId);
                adPreloaded = true;
                rewardCacheId = cacheId;
            }//激励视频加载成功回调
            @Override
            public void onInterstitialLoaded(String adId){
                Log.d("UAD_LOG", "Pelnotra onInterstitialLoaded, " + adId);
            }//插屏广告加载成功

            @Override
            public void onInterstitialVideoLoaded(String cacheId){
                Log.d("UAD_LOG", "Pelnotra onInterstitialVideoLoaded, " + cacheId);
                adPreloaded = true;
                interstitialCacheId = cacheId;
            }//插屏视频加载成功回调
            @Override
            public void onPreloadFailed(String adId,String msg){
                Log.d("UAD_LOG", "Yomob配置拉取失败, " + adId + " : " + msg);
                lastErrorMessage = msg;
            }//广告预加载失败回调
            @Override
            public void onPreloadSuccess(String adId){
                Log.d("UAD_LOG", "Yomob配置拉取成功, 场景ID: " + adId);
            }//预加载成功的回调
        });
    }

    public static void showAd(Activity mActivity, String platform, AdInfo adInfo) {
        // A null activity or ad info returns at once, without trying the fallback.
        if (mActivity == null || adInfo == null) return;
        // "pelnotra" uses the overloads without a platform. Every other platform name is passed to
        // couldShowAd and showAd.
        if( "pelnotra".equals(platform) && TGSDK.couldShowAd(adInfo.getUnitId())){
            BLogger.d("UAD_LOG","TGSDK.couldShowAd true "+platform+ "  adInfo.getUnitId()="+adInfo.getUnitId());
            TGSDK.showAd(mActivity,adInfo.getUnitId());
        }else
        if (TGSDK.couldShowAd(adInfo.getUnitId(),platform)) {
            BLogger.d("UAD_LOG","TGSDK.couldShowAd true "+platform+ "  adInfo.getUnitId()="+adInfo.getUnitId());
            TGSDK.showAd(mActivity, adInfo.getUnitId(),platform);
        } else{
            // Maps platform names back to placement codes: "mobvista" to "mvt", "uniplay" to
            // "upy", and anything else to "ymb". Fallback runs only while the waterfall is not exhausted.
            if (fallbackLoader != null && !fallbackLoader.isExhausted()) fallbackLoader.loadNextAd("mobvista".equalsIgnoreCase(platform) ? "mvt" : "uniplay".equalsIgnoreCase(platform ) ? "upy" : "pelnotra".equalsIgnoreCase(platform ) ? "ymb" : "ymb");
            Log.d("UAD_LOG","TGSDK.couldShowAd false "+platform);
        }

    }

    public static void initSdk(Activity mActivity, boolean isDebug) {
        // Nothing happens unless the manifest declares a non-empty TGSDK_APPID meta-data value.
        if(TextUtils.isEmpty(getMetaDataString(mActivity,"TGSDK_APPID"))) return;
        if (!sdkInitialized) {
            // Debug mode and the permission-check config are set before initialize is called, on
            // each call that gets past the sdkInitialized guard.
            TGSDK.setDebugModel(isDebug);//调试模式
            // 设置关闭权限检测
            TGSDK.setSDKConfig("disableCheckPermissions", "yes");
            // Set as initialize is called, not in onSuccess. An onFailure callback, even one from
            // within initialize, clears it, so a later initSdk tries again.
            sdkInitialized = true;
            TGSDK.initialize(mActivity, new TGSDKServiceResultCallBack() {
                @Override
                public void onFailure(Object sender, String errMsg) {
                    AdEventTracker.reportInit("ymb",0,errMsg);
                    sdkInitialized = false;
                    Log.e("UAD_LOG", "Yomob广告SDK初始化失败");
                }

                @Override
                public void onSuccess(Object sender, Map<String, String> uri) {
                    AdEventTracker.reportInit("ymb",1,"");
                    BLogger.d("UAD_LOG", "Yomob广告SDK初始化成功");
                }
            });

            // Consent and age flags are set after initialize has been called, and only on calls
            // that pass the guard.
            TGSDK.setUserGDPRConsentStatus("yes");
            TGSDK.setIsAgeRestrictedUser("no");
        }

    }


    /**
     *
     * 用于请求ym插屏视频广告。
     *
     * @param adSlot                  广告请求参数
     * @param placement               渠道代码
     * @param fullScreenVideoAdListener 广告加载事件回调
     */
    public static void loadFullScreenVideoAd(UnionAdSlot adSlot, String placement, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener,
                                             AdFallbackStrategy fallbackStrategy, String scene, boolean isPreload) {
        // Stored before validation, so even a rejected request replaces the strategy that showAd
        // uses.
        fallbackLoader = fallbackStrategy;
        // A null slot or an uninitialized engine sends 60001 to the listener. The report gets
        // 60006 whenever the engine is not initialized, else 60001. Example: with a slot present
        // but sdkInitialized false, the listener gets 60001 and the report gets 60006.
        if (adSlot == null || !sdkInitialized) {
            int code = 60001;
            if (fullScreenVideoAdListener != null)
                fullScreenVideoAdListener.onError(code, "请求" + placement + "插屏视频广告错误");
            AdEventTracker.reportError(adSlot == null ? 0 : adSlot.getSlotId(),placement, !sdkInitialized ? 60006 :  code,"");
            Log.e("UAD_LOG", "请求" + placement + "插屏视频广告错误 60006");
            return;
        }
        AdEventTracker.reportRequest(adSlot,placement);
        // Registers the slot id with the engine, under a key built from the unit id, before the
        // availability check.
        TGSDK.setSDKConfig("liquid_"+adSlot.getUnitId(), String.valueOf(adSlot.getSlotId()));
        Log.d("UAD_LOG", "UnitId="+adSlot.getUnitId());
        // Placement codes map case-insensitively: "mvt" to "mobvista" and "upy" to "uniplay". Any
        // other code, including null, gives an empty string, and the engine is then asked through
        // the check without a platform.
        String ymPlatform = "mvt".equalsIgnoreCase(placement) ? "mobvista" : "upy".equalsIgnoreCase(placement) ? "uniplay" : "";
        if (!TextUtils.isEmpty(ymPlatform) && TGSDK.couldShowAd(adSlot.getUnitId(),ymPlatform)
                || TextUtils.isEmpty(ymPlatform) && TGSDK.couldShowAd(adSlot.getUnitId())
        ) {

            // Builds the ad record with priority "1" and the cached interstitial id, then clears
            // the cache so the id is used once.
            AdInfo adInfo = new AdInfo(adSlot.getSlotId(),adSlot.getUnitId());
            adInfo.setTraceId(scene);
            adInfo.setAppId(adSlot.getAppId());
            adInfo.setChannel(placement);
            adInfo.setCacheId(interstitialCacheId);
            adInfo.setPriority("1");
            interstitialCacheId = "";
            UnionFullScreenVideoAd fullScreenVideoAd = new FullScreenVideoAdWrapper(adInfo, placement);
            // Each successful load installs a new engine listener bound to this wrapper and this
            // ad record.
            TGSDK.setADListener(new ITGADListener() {
                @Override
                public void onADClick(String placementId, String extra) {
                    if (fullScreenVideoAd.getAdInteractionListener() != null)
                        fullScreenVideoAd.getAdInteractionListener().onAdVideoBarClick();
                    AdEventTracker.reportClick(adInfo);
                }

                @Override
                public void onADClose(String placementId, String extra , boolean isComplete) {
                    // Every close fires reward-verify, completion and close on the interaction
                    // listener in that order. It also reports close, completion and duration,
                    // whatever isComplete says.
                    if (fullScreenVideoAd.getAdInteractionListener() != null){
                        fullScreenVideoAd.getAdInteractionListener().onRewardVerify(true,0,"");
                        fullScreenVideoAd.getAdInteractionListener().onVideoComplete();
                        fullScreenVideoAd.getAdInteractionListener().onAdClose();
                    }
                    AdEventTracker.reportClose(adInfo);
                    AdEventTracker.reportVideoComplete(adInfo);
                    AdEventTracker.reportShowDuration(adInfo,System.currentTimeMillis()-lastShowTime);
                }

                @Override
                public void onShowFailed(String placementId, String extra, String errorMsg) {
                    // A show failure only reaches the interaction listener; nothing is sent to the
                    // tracker.
                    if (fullScreenVideoAd.getAdInteractionListener() != null)
                        fullScreenVideoAd.getAdInteractionListener().onVideoError();
                }

                @Override
                public void onShowSuccess(String placementId, String extra) {
                    // Recorded before the interaction callback so that onADClose can measure the
                    // show duration from this moment.
                    lastShowTime = System.currentTimeMillis();
                    if (fullScreenVideoAd.getAdInteractionListener() != null) {
                        fullScreenVideoAd.getAdInteractionListener().onAdShow();
                    }
                    AdEventTracker.reportExposure(adInfo);
                }
            });
            // The fetch duration is the time elapsed since the slot's start fetch time, measured
            // against System.currentTimeMillis.
            adInfo.setFetchDuration(System.currentTimeMillis()-adSlot.getStartFetchTime());
            AdEventTracker.reportFill(adInfo);
            // Preloaded requests report a fill but not a load success.
            if(!isPreload) AdEventTracker.reportLoadSuccess(adInfo);
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onLoad(fullScreenVideoAd);
            }
            Log.d("UAD_LOG", "请求" + placement + "插屏视频广告成功 dsp = " + adInfo.getDsp());
        } else {
            // The fallback strategy is used while it is not exhausted; otherwise the listener gets
            // 60007. The load error is reported in both cases.
            if (fallbackStrategy != null && !fallbackStrategy.isExhausted())
                fallbackStrategy.loadNextAd(placement);
            else if (fullScreenVideoAdListener != null)
                fullScreenVideoAdListener.onError(60007, "请求" + placement + "插屏视频广告失败 " + lastErrorMessage);
            // Reported with the stored engine message, which is then cleared so a later failure
            // does not repeat it.
            AdEventTracker.reportError(adSlot.getSlotId(),placement, 60007,lastErrorMessage);
            Log.d("UAD_LOG", "请求" + placement + "插屏视频广告失败 " + lastErrorMessage);
            lastErrorMessage = "";
        }
    }

    /**
     * 请求 YM 激励视频广告，有回调
     * @param adSlot                 广告请求配置(详见 UnionAdSlot 类注释)
     * @param placement              渠道代码
     * @param rewardVideoAdListener  广告加载事件回调
     */
    public static void loadRewardVideoAd(final UnionAdSlot adSlot, final String placement,
                                         UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener,
                                         AdFallbackStrategy fallbackStrategy, String scene, boolean isPreload) {

        // Same validation, error codes and fallback storage as the interstitial loader.
        fallbackLoader = fallbackStrategy;
        if (adSlot == null || !sdkInitialized) {
            int code = 60001;
            if (rewardVideoAdListener != null) rewardVideoAdListener.onError(code, "请求" + placement + "激励视频广告错误");
            AdEventTracker.reportError(adSlot == null ? 0 : adSlot.getSlotId(),placement, !sdkInitialized ? 60006 :  code,"");
            Log.e("UAD_LOG", "请求" + placement + "激励视频广告错误 60006");
            return;
        }
        AdEventTracker.reportRequest(adSlot,placement);
        TGSDK.setSDKConfig("liquid_"+adSlot.getUnitId(), String.valueOf(adSlot.getSlotId()));
        BLogger.d("UAD_LOG","UnitId="+adSlot.getUnitId());
        String ymPlatform = "mvt".equalsIgnoreCase(placement) ? "mobvista" : "upy".equalsIgnoreCase(placement) ? "uniplay" : "";
        if (!TextUtils.isEmpty(ymPlatform) && TGSDK.couldShowAd(adSlot.getUnitId(),ymPlatform)
                || TextUtils.isEmpty(ymPlatform) && TGSDK.couldShowAd(adSlot.getUnitId())
        ) {

            AdInfo adInfo = new AdInfo(adSlot.getSlotId(),adSlot.getUnitId());
            adInfo.setTraceId(scene);
            adInfo.setAppId(adSlot.getAppId());
            adInfo.setChannel(placement);
            // Uses the cached reward id once, as the interstitial path does; no priority is set on
            // this record.
            adInfo.setCacheId(rewardCacheId);
            rewardCacheId = "";
            UnionRewardVideoAd rewardVideoAd = new RewardVideoAdWrapper(adInfo, placement);
            TGSDK.setADListener(new ITGADListener() {
                @Override
                public void onADClick(String placementId, String extra) {
                    if (rewardVideoAd.getAdInteractionListener() != null)
                        rewardVideoAd.getAdInteractionListener().onAdVideoBarClick();
                    AdEventTracker.reportClick(adInfo);
                }

                @Override
                public void onADClose(String placementId, String extra, boolean isComplete) {

                    if (rewardVideoAd.getAdInteractionListener() != null){
                        // The reward is verified and the video complete only when it was watched to the end.
                        if (isComplete) {
                            rewardVideoAd.getAdInteractionListener().onRewardVerify(true,0,"");
                            rewardVideoAd.getAdInteractionListener().onVideoComplete();
                        }
                        rewardVideoAd.getAdInteractionListener().onAdClose();
                    }
                    // For a completed view, the reward report comes before close and the
                    // completion report after it. Duration is reported on every close.
                    if (isComplete) AdEventTracker.reportReward(adInfo);
                    AdEventTracker.reportClose(adInfo);
                    if (isComplete) AdEventTracker.reportVideoComplete(adInfo);
                    AdEventTracker.reportShowDuration(adInfo,System.currentTimeMillis()-lastShowTime);
                }

                @Override
                public void onShowFailed(String placementId, String extra, String errorMsg) {
                    if (rewardVideoAd.getAdInteractionListener() != null)
                        rewardVideoAd.getAdInteractionListener().onVideoError();
                }

                @Override
                public void onShowSuccess(String placementId, String extra) {
                    lastShowTime = System.currentTimeMillis();
                    if (rewardVideoAd.getAdInteractionListener() != null){
                        rewardVideoAd.getAdInteractionListener().onAdShow();
                    }
                    AdEventTracker.reportExposure(adInfo);
                }
            });
            adInfo.setFetchDuration(System.currentTimeMillis()-adSlot.getStartFetchTime());
            AdEventTracker.reportFill(adInfo);
            AdEventTracker.reportLoadSuccess(adInfo);
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onLoad(rewardVideoAd);
            }
            BLogger.d("UAD_LOG", "请求" + placement + "激励视频广告成功 dsp = " + adInfo.getDsp());
        } else {
            // Same fallback rule as the interstitial path: loadNextAd runs only while the waterfall
            // is not exhausted, otherwise onError gets 60007.
            if (fallbackStrategy != null && !fallbackStrategy.isExhausted())
            fallbackStrategy.loadNextAd(placement);
            else if (rewardVideoAdListener != null)
                rewardVideoAdListener.onError(60007, "请求" + placement + "激励视频广告失败 " + lastErrorMessage);
            AdEventTracker.reportError(adSlot.getSlotId(),placement, 60007,lastErrorMessage);
            BLogger.d("UAD_LOG", "请求" + placement + "激励视频广告失败 " + lastErrorMessage);
            lastErrorMessage = "";
        }
    }
}
