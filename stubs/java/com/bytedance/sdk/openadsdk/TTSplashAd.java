// Plain stand-in for the Pangle SDK's TTSplashAd: one loaded splash ad. Its view is a placeholder block with the word
// AD: attaching it is the ad's show, then the ad is skipped; a click on it is the ad's click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import stub.ads.UnitTerms;

public class TTSplashAd {
    private final Context context;
    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private TextView view;

    public interface AdInteractionListener {
        void onAdShow(View view);

        void onAdClicked(View view);

        void onAdSkip();
    }

    TTSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public String getAppPackage() {
        return UnitTerms.get(codeId, "app");
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view == null) {
            view = new TextView(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    // Skip follows show at once here; Pangle keeps its splash on screen until
                    // skipped or over.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onAdShow(view);
                            listener.onAdSkip();
                        }
                    });
                }
            };
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.GRAY);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v);
                }
            });
        }
        return view;
    }
}
