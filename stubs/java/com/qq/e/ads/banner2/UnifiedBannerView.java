// Plain stand-in for the GDT SDK's UnifiedBannerView: a placeholder block with the word AD. loadAD answers on the
// main thread (an empty unit id is its error); the banner's exposure is reported once, when the view is attached.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends TextView {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean exposed;
    private boolean destroyed;

    public UnifiedBannerView(Context context, String posId, UnifiedBannerADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight(100);
    }

    /**
     * The interval is ignored, so this banner never refreshes; the GDT banner reloads itself on
     * that interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            loaded = true;
            listener.onADReceive();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !destroyed && !exposed) {
            exposed = true;
            handler.post(listener::onADExposure);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
