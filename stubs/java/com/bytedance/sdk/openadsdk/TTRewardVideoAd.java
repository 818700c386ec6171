// Plain stand-in for the Pangle SDK's TTRewardVideoAd: one loaded rewarded video ad; its media extra map holds what the slot asked for.
// A show runs show, video complete, reward verify (the slot's reward), close, once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import stub.ads.UnitTerms;

public class TTRewardVideoAd {
    private final Map<String, Object> mediaExtraInfo;
    private RewardAdInteractionListener listener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }

    TTRewardVideoAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public String getAppPackage() {
        return UnitTerms.get((String) mediaExtraInfo.get("code_id"), "app");
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        // All callbacks fire at once with no video played, unlike Pangle, which calls them as the
        // video plays.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, (Integer) mediaExtraInfo.get("reward_amount"), (String) mediaExtraInfo.get("reward_name"));
            listener.onAdClose();
        });
    }
}
