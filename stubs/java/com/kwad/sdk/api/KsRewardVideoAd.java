// Plain stand-in for the Kuaishou ad SDK's KsRewardVideoAd: one loaded rewarded video; its price is the position id's
// ecpm term (stub.ads.UnitTerms). A show runs play start, play end, reward verify, page dismiss, once, on the main thread.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import stub.ads.UnitTerms;

public class KsRewardVideoAd {
    private final String posId;
    private RewardAdInteractionListener listener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onVideoPlayStart();

        void onAdClicked();

        void onVideoPlayEnd();

        void onRewardVerify();

        void onPageDismiss();
    }

    KsRewardVideoAd(String posId) {
        this.posId = posId;
    }

    public int getECPM() {
        return UnitTerms.getInt(posId, "ecpm");
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
            listener.onPageDismiss();
        });
    }
}
