// Plain stand-in for the Sigmob ad SDK's WindRewardedVideoAd, one shared instance with one listener. loadAd answers on
// the main thread (an empty placement id is its error) and makes the placement ready; show of a ready placement runs
// play start, play end, closed with the video watched to the end.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();
    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, WindRewardAdRequest request) {
        String placementId = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onVideoAdLoadError(new WindAdError(600100, "empty placement id"), placementId);
                return;
            }
            ready.add(placementId);
            listener.onVideoAdPreLoadSuccess(placementId);
            listener.onVideoAdLoadSuccess(placementId);
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public void show(Activity activity, WindRewardAdRequest request) {
        String placementId = request.getPlacementId();
        if (!ready.remove(placementId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoAdPlayStart(placementId);
            listener.onVideoAdPlayEnd(placementId);
            listener.onVideoAdClosed(new WindRewardInfo(true), placementId);
        });
    }
}
