// Plain stand-in for the Kuaishou ad SDK's KsSplashScreenAd: one loaded splash ad. Its view is a placeholder
// (KsViews): once attached the ad shows, then its show ends; a click on it is the ad's click.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsSplashScreenAd {
    private View view;
    private SplashScreenAdInteractionListener listener;

    public interface SplashScreenAdInteractionListener {
        void onAdShowStart();

        void onAdClicked();

        void onAdShowEnd();
    }

    KsSplashScreenAd(String posId) {
    }

    public void setSplashScreenAdInteractionListener(SplashScreenAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getView(Context context) {
        if (view == null) {
            view = KsViews.placeholder(context, () -> {
                if (listener != null) {
                    listener.onAdShowStart();
                    listener.onAdShowEnd();
                }
            }, v -> {
                if (listener != null) {
                    listener.onAdClicked();
                }
            });
        }
        return view;
    }
}
