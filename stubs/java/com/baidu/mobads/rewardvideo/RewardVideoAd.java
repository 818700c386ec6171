// Plain stand-in for the Baidu ad SDK's RewardVideoAd. load answers on the main thread (an empty ad place id is its
// error, onAdFailed with a reason); show of a loaded ad runs show, play completion, close (the whole video played).
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stub.ads.UnitTerms;

public class RewardVideoAd {
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public interface RewardVideoAdListener {
        void onAdClose(float playScale);

        void onVideoDownloadSuccess();

        void onAdShow();

        void onAdFailed(String reason);

        void onAdClick();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public String getAppPackage() {
        return UnitTerms.get(adPlaceId, "app");
    }

    public void load() {
        handler.post(() -> {
            if (adPlaceId == null || adPlaceId.isEmpty()) {
                listener.onAdFailed("empty ad place id");
                return;
            }
            loaded = true;
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Callbacks fire at once with no video played, unlike Baidu's SDK, which plays it first.
        handler.post(() -> {
            listener.onAdShow();
            listener.playCompletion();
            listener.onAdClose(1.0f);
        });
    }
}
