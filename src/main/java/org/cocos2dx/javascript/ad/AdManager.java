package org.cocos2dx.javascript.ad;

import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static long getAdIdImg() {
        return 0;
    }

    public static long getAdIdInsert() {
        return 0;
    }

    public void init() {
    }

    public void preloadWfUnionFeedAd(long slotId) {
    }

    public void preloadWfUnionInteractionAd(long slotId) {
    }

    public void showBannerViewAd(int width, int height, OnBannerAdListener listener) {
    }

    public void showNativeAd(int width, int height, OnImgAdListener listener) {
    }

    public void showNativeAd(OnImgAdListener listener) {
    }

    public interface OnBannerAdListener {
        void onAdShow(UnionBannerAd ad);

        void onError();
    }

    public interface OnImgAdListener {
        void onAdShow(UnionFeedAd ad);

        void onError();
    }
}
