// Plain stand-in for the Kuaishou ad SDK's KsFullScreenVideoAd: one loaded full-screen video; its price is the
// position id's ecpm term (stub.ads.UnitTerms). A show runs play start, play end, page dismiss, once, on the main thread.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import stub.ads.UnitTerms;

public class KsFullScreenVideoAd {
    private final String posId;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public interface FullScreenVideoAdInteractionListener {
        void onVideoPlayStart();

        void onAdClicked();

        void onVideoPlayEnd();

        void onPageDismiss();
    }

    KsFullScreenVideoAd(String posId) {
        this.posId = posId;
    }

    public int getECPM() {
        return UnitTerms.getInt(posId, "ecpm");
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        // Callbacks fire at once with no video played, unlike Kuaishou's SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onPageDismiss();
        });
    }
}
