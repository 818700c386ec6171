// Plain stand-in for the Pangle SDK's TTNativeExpressAd: one loaded express (banner, interaction, feed, draw) ad. Its
// view is a placeholder block with the word AD: once rendered, attaching it is the ad's show, a click on it the ad's
// click, a long click the user's close (dismiss); an interaction show runs show, then dismiss.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import stub.ads.UnitTerms;

public class TTNativeExpressAd {
    private final Context context;
    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int slideIntervalTime;
    private ExpressAdInteractionListener listener;
    private TextView view;
    private boolean rendered;
    private boolean shown;

    public interface ExpressAdInteractionListener {
        void onAdShow(View view);

        void onAdClicked(View view);

        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    /**
     * The interval is stored but never used, so the ad view does not rotate as a real banner
     * carousel does.
     */
    public void setSlideIntervalTime(int slideIntervalTime) {
        this.slideIntervalTime = slideIntervalTime;
    }

    public String getAppPackage() {
        return UnitTerms.get(codeId, "app");
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * There is no render success or failure callback in this stub; the real SDK reports the render
     * result through the interaction listener, and here render only lets a show fire once the view
     * is attached.
     */
    public void render() {
        rendered = true;
        if (view != null && view.isAttachedToWindow()) {
            show();
        }
    }

    private void show() {
        if (!shown && listener != null) {
            shown = true;
            handler.post(() -> listener.onAdShow(view));
        }
    }

    public View getExpressAdView() {
        if (view == null) {
            view = new TextView(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (rendered) {
                        show();
                    }
                }
            };
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.GRAY);
            view.setMinHeight(200);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v);
                }
            });
            view.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onAdDismiss();
                }
                return true;
            });
        }
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        getExpressAdView();
        show();
        handler.post(() -> {
            if (listener != null) {
                listener.onAdDismiss();
            }
        });
    }
}
