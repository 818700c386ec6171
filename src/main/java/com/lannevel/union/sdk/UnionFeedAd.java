/*
 * Describes a loaded feed ad for the caller: its view and render step, plus a dislike callback and
 * an interaction listener that the caller sets. A loader fills these and passes every ad of one
 * request to UnionFeedAdListener.onLoad as a list.
 */
package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/** A loaded feed ad: its view, rendered into the caller's layout. */
public interface UnionFeedAd {
    View getView();

    void render();

    void setDislikeCallback(DislikeCallback dislikeCallback);

    DislikeCallback getDislikeCallback();

    void setInteractionListener(InteractionListener interactionListener);

    InteractionListener getInteractionListener();

    /**
     * KsAdLoader calls these before it sends its exposure and click reports, and passes the SDK's
     * own view.
     */
    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);
    }

    interface DislikeCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onRefuse();
    }

    interface UnionFeedAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionFeedAd> ads);
    }
}
