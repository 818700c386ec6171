// Stands in for YoMob TGSDK's preload listener (com.soulgame.sgsdk.tgsdklib.ad); called members only.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
    void onPreloadSuccess(String adId);

    void onPreloadFailed(String adId, String msg);

    void onAwardVideoLoaded(String cacheId);

    void onInterstitialLoaded(String adId);

    void onInterstitialVideoLoaded(String cacheId);
}
