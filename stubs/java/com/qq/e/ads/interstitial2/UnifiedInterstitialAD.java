// Plain stand-in for the GDT SDK's UnifiedInterstitialAD (interstitial and full-screen video). A load answers on the
// main thread (an empty unit id is its error); a show of a loaded ad runs opened, exposure, closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import stub.ads.UnitTerms;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public UnifiedInterstitialAD(Context context, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public String getAppPackage() {
        return UnitTerms.get(posId, "app");
    }

    public int getVideoDuration() {
        return UnitTerms.getInt(posId, "duration");
    }

    /**
     * The option is ignored here, unlike the GDT SDK, which applies it to the video's autoplay and
     * muting.
     */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void loadAD() {
        handler.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public void showAsPopupWindow() {
        show();
    }

    public void showFullScreenAD(Activity activity) {
        show();
    }
}
