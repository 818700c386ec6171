// Plain stand-in for the Kuaishou ad SDK's KsFeedAd: one loaded feed ad. Its view is a placeholder (KsViews): shown
// once attached, clicked when clicked.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsFeedAd {
    private View view;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdShow(View view);

        void onAdClicked(View view);
    }

    KsFeedAd(String posId) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        if (view == null) {
            view = KsViews.placeholder(context, () -> {
                if (listener != null) {
                    listener.onAdShow(view);
                }
            }, v -> {
                if (listener != null) {
                    listener.onAdClicked(v);
                }
            });
        }
        return view;
    }
}
