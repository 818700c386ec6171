// Stands in for YoMob TGSDK (com.soulgame.sgsdk.tgsdklib.TGSDK), the members TgAdManager calls.
// Its own platform is this project's ad engine com.pelnotra.tgsdklib: preload, couldShowAd and
// showAd hand on to AdManager2, whose AdListener calls become TGSDK's listener calls. The other
// platforms ("mobvista", "uniplay") have nothing to show.
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;

import com.pelnotra.tgsdklib.AdListener;
import com.pelnotra.tgsdklib.SdkContext;
import com.pelnotra.tgsdklib.ad.AdManager2;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TGSDK {
    private static ITGPreloadListener preloadListener;
    private static ITGADListener adListener;
    private static String shownUnitId = "";
    private static boolean videoCompleted = false;
    private static int loadedCount = 0;

    private static final AdListener ENGINE_LISTENER = new AdListener() {
        @Override
        public void dataError(String error) {
            if (preloadListener != null) {
                preloadListener.onPreloadFailed("", error);
            }
        }

        @Override
        public void adWillLoad() {
        }

        @Override
        public void adDidLoad() {
            String cacheId = String.valueOf(++loadedCount);
            if (preloadListener != null) {
                preloadListener.onAwardVideoLoaded(cacheId);
                preloadListener.onInterstitialVideoLoaded(cacheId);
            }
        }

        @Override
        public void preloadSuccess() {
            if (preloadListener != null) {
                preloadListener.onPreloadSuccess("");
            }
        }

        @Override
        public void adWillShow() {
            videoCompleted = false;
            if (adListener != null) {
                adListener.onShowSuccess(shownUnitId, "");
            }
        }

        @Override
        public void adError(String error) {
            if (adListener != null) {
                adListener.onShowFailed(shownUnitId, "", error);
            }
        }

        @Override
        public void adDidClosed() {
            if (adListener != null) {
                adListener.onADClose(shownUnitId, "", videoCompleted);
            }
        }

        @Override
        public void adVideoCompleted() {
            videoCompleted = true;
        }

        @Override
        public void videoDidClick() {
            if (adListener != null) {
                adListener.onADClick(shownUnitId, "");
            }
        }

        @Override
        public void webDidClick() {
            videoDidClick();
        }
    };

    public static void setDebugModel(boolean debug) {
    }

    public static void setSDKConfig(String key, String value) {
    }

    public static void setUserGDPRConsentStatus(String status) {
    }

    public static void setIsAgeRestrictedUser(String status) {
    }

    public static void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public static void initialize(Activity activity, TGSDKServiceResultCallBack callBack) {
        SdkContext.getInstance().activityRef = new WeakReference<Activity>(activity);
        AdManager2.init(ENGINE_LISTENER);
        // Success is reported at once with an empty result map, and onFailure is never called,
        // whereas YoMob TGSDK answers only after its own start-up and calls onFailure when that
        // fails.
        callBack.onSuccess(activity, new HashMap<String, String>());
    }

    public static void preloadAd(Activity activity, ITGPreloadListener listener) {
        preloadListener = listener;
        SdkContext.getInstance().activityRef = new WeakReference<Activity>(activity);
        AdManager2.init(ENGINE_LISTENER).preload();
    }

    /**
     * The unit id is ignored: readiness comes from AdManager2 alone, for the activity stored by
     * initialize or preloadAd, whereas YoMob TGSDK checks the ad of the scene that the id names.
     */
    public static boolean couldShowAd(String unitId) {
        return AdManager2.getInstance().isAdReady(SdkContext.getInstance().activityRef.get());
    }

    public static boolean couldShowAd(String unitId, String platform) {
        return !isOtherPlatform(platform) && couldShowAd(unitId);
    }

    public static void showAd(Activity activity, String unitId) {
        shownUnitId = unitId;
        AdManager2.getInstance().showAd(activity);
    }

    public static void showAd(Activity activity, String unitId, String platform) {
        showAd(activity, unitId);
    }

    private static boolean isOtherPlatform(String platform) {
        return "mobvista".equals(platform) || "uniplay".equals(platform);
    }
}
