/*
 * Describes a loaded interstitial ad that the caller shows over an activity. It can carry a
 * UnifiedInterstitialAD and an AdInfo. The loader forwards the SDK's show, click and close events
 * to the interaction listener set here, and each request gives a list of ads.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.view.View;

import com.lannevel.union.sdk.model.AdInfo;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.List;

/** A loaded interstitial ad, shown over the given activity. */
public interface UnionInteractionAd {
    UnifiedInterstitialAD getUnifiedInterstitialAD();

    void setUnifiedInterstitialAD(UnifiedInterstitialAD unifiedInterstitialAD);

    AdInfo getAdInfo();

    void setAdInfo(AdInfo adInfo);

    void setInteractionListener(InteractionListener interactionListener);

    InteractionListener getInteractionListener();

    void show(Activity activity);

    /**
     * KsAdLoader passes null for the view in both onAdShow and onAdClick, because its SDK
     * callbacks give no view.
     */
    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdClose();
    }

    interface UnionInteractionAdListener {
        void onError(int code, String message);

        /**
         * Gets every ad of one request. KsAdLoader wraps each one and sends its reports before
         * this call.
         */
        void onLoad(List<UnionInteractionAd> ads);
    }
}
