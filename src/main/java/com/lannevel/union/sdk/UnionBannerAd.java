package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/** A loaded banner ad: its view, rendered into the caller's layout. */
public interface UnionBannerAd {
    View getView();

    void render();

    void setDislikeCallback(DislikeCallback dislikeCallback);

    interface DislikeCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    /**
     * Reports a banner load by onError, with a code and message, or by onLoad, with the loaded
     * ads.
     */
    interface UnionBannerAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionBannerAd> ads);
    }
}
