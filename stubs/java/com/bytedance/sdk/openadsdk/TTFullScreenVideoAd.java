// Plain stand-in for the Pangle SDK's TTFullScreenVideoAd: one loaded full-screen video ad; its media extra map holds what the slot asked for.
// A show runs show, video complete, close, once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import stub.ads.UnitTerms;

public class TTFullScreenVideoAd {
    private final Map<String, Object> mediaExtraInfo;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onAdClose();
    }

    TTFullScreenVideoAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public String getAppPackage() {
        return UnitTerms.get((String) mediaExtraInfo.get("code_id"), "app");
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        // All callbacks fire at once with no video played, unlike Pangle, which calls them as the
        // video plays.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
