/*
 * Describes a loaded splash ad that the caller shows inside a container view. It can carry a
 * SplashAD and an AdInfo. The loader forwards show, click and end-of-show events to the
 * interaction listener, and the load listener also answers whether zoom-out is supported.
 */
package com.lannevel.union.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.lannevel.union.sdk.model.AdInfo;
import com.qq.e.ads.splash.SplashAD;

/** A loaded splash ad, shown in the given container. */
public interface UnionSplashAd {
    SplashAD getSplashAD();

    void setSplashAd(SplashAD splashAD);

    AdInfo getAdInfo();

    void setAdInfo(AdInfo adInfo);

    void setInteractionListener(InteractionListener interactionListener);

    InteractionListener getInteractionListener();

    void show(ViewGroup container);

    /**
     * KsAdLoader passes null views. It calls onAdSkip when the ad's showing ends, after the skip
     * report has been sent.
     */
    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();
    }

    interface UnionSplashAdListener {
        void onError(int code, String message);

        void onLoad(UnionSplashAd ad);

        void onTimeout();

        void onZoomOut();

        boolean isSupportZoomOut();
    }
}
