// Plain stand-in for the Sigmob ad SDK's WindInterstitialAd (full-screen video), one shared instance with one listener.
// loadAd answers on the main thread (an empty placement id is its error) and makes the placement ready; show of a
// ready placement runs play start, play end, closed.
package com.sigmob.windad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

public class WindInterstitialAd {
    private static final WindInterstitialAd INSTANCE = new WindInterstitialAd();
    private final Set<String> ready = new HashSet<>();
    private WindInterstitialAdListener listener;

    public static WindInterstitialAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, WindInterstitialAdRequest request) {
        String placementId = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onInterstitialAdLoadError(new WindAdError(600100, "empty placement id"), placementId);
                return;
            }
            ready.add(placementId);
            listener.onInterstitialAdPreLoadSuccess(placementId);
            listener.onInterstitialAdLoadSuccess(placementId);
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public void show(Activity activity, WindInterstitialAdRequest request) {
        String placementId = request.getPlacementId();
        if (!ready.remove(placementId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialAdPlayStart(placementId);
            listener.onInterstitialAdPlayEnd(placementId);
            listener.onInterstitialAdClosed(placementId);
        });
    }
}
