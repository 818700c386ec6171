/*
 * Describes a loaded full-screen video ad that the caller shows over an activity. The caller sets
 * an interaction listener, and the loader drives it from the network SDK's playback events. The
 * AdInfo holds the request and fill details that the reports use.
 */
package com.lannevel.union.sdk;

import android.app.Activity;

import com.lannevel.union.sdk.model.AdInfo;

/** A loaded full-screen video ad, shown over the given activity. */
public interface UnionFullScreenVideoAd {
    AdInfo getAdInfo();

    void setAdInteractionListener(FullScreenVideoAdInteractionListener adInteractionListener);

    FullScreenVideoAdInteractionListener getAdInteractionListener();

    void show(Activity activity);

    /**
     * KsAdLoader maps play start to onAdShow, a click to onAdVideoBarClick, play end to
     * onVideoComplete and dismiss to onAdClose.
     */
    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }

    interface UnionFullScreenVideoAdListener {
        void onError(int code, String message);

        /**
         * Gets a single ad: KsAdLoader wraps only the first ad the SDK returns.
         */
        void onLoad(UnionFullScreenVideoAd ad);
    }
}
