/*
 * Describes a loaded rewarded video ad that the caller shows over an activity. The caller sets a
 * reward interaction listener, and the loaders drive it through their reward callbacks. AdInfo
 * holds the request and fill details.
 */
package com.lannevel.union.sdk;

import android.app.Activity;

import com.lannevel.union.sdk.model.AdInfo;

/** A loaded rewarded video ad, shown over the given activity. */
public interface UnionRewardVideoAd {
    AdInfo getAdInfo();

    void setAdInteractionListener(RewardAdInteractionListener adInteractionListener);

    RewardAdInteractionListener getAdInteractionListener();

    void show(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }

    interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        /**
         * Gets one ad per load: the first of the list from Ks, or the single adx ad.
         */
        void onLoad(UnionRewardVideoAd ad);
    }
}
