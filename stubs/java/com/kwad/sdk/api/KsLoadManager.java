// Plain stand-in for the Kuaishou ad SDK's KsLoadManager: each load answers on the main thread with the number of ads
// the scene asks for (at least one); an empty position id is its error, onError with a code and a message.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class KsLoadManager {
    private static final int ERROR_EMPTY_POS_ID = 40003;

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private interface ErrorCallback {
        void onError(int code, String msg);
    }

    KsLoadManager() {
    }

    // Runs the answer on the main thread, or the error when the scene has no position id.
    private static <T> void answer(KsScene scene, ErrorCallback error, Function<String, T> ad, LoadCallback<T> load) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (scene.getPosId() == null || scene.getPosId().isEmpty()) {
                error.onError(ERROR_EMPTY_POS_ID, "empty pos id");
                return;
            }
            List<T> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) {
                ads.add(ad.apply(scene.getPosId()));
            }
            load.onLoad(ads);
        });
    }

    private interface LoadCallback<T> {
        void onLoad(List<T> ads);
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        answer(scene, listener::onError, KsFeedAd::new, listener::onFeedAdLoad);
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        answer(scene, listener::onError, KsInterstitialAd::new, listener::onInterstitialAdLoad);
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(scene, listener::onError, KsFullScreenVideoAd::new, listener::onFullScreenVideoAdLoad);
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(scene, listener::onError, KsRewardVideoAd::new, listener::onRewardVideoAdLoad);
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        answer(scene, listener::onError, KsSplashScreenAd::new, ads -> listener.onSplashScreenAdLoad(ads.get(0)));
    }
}
