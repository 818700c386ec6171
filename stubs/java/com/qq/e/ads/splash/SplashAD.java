// Plain stand-in for the GDT SDK's SplashAD. fetchAdOnly answers on the main thread (an empty unit id is its error);
// showAd of a loaded ad puts a placeholder block with the word AD in the container and runs present, exposure, then
// zoom out when the listener supports it, and dismissed, which takes the placeholder away.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import stub.ads.UnitTerms;

public class SplashAD {
    private final String posId;
    private final SplashADZoomOutListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /**
     * fetchDelay is ignored; GDT's fetch times out after it.
     */
    public SplashAD(Context context, String posId, SplashADZoomOutListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public String getAppPackage() {
        return UnitTerms.get(posId, "app");
    }

    public void fetchAdOnly() {
        handler.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            loaded = true;
            // Now, where GDT passes the ad's expiry time.
            listener.onADLoaded(System.currentTimeMillis());
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        loaded = false;
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
            if (listener.isSupportZoomOut()) {
                listener.onZoomOut();
            }
            container.removeView(placeholder);
            listener.onADDismissed();
        });
    }
}
