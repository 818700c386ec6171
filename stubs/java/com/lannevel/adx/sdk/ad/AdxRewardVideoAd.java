// Plain stand-in for the adx SDK's own rewarded video ads (the maker's com.lannevel.adx.sdk, not available): an ad of
// a unit id and an ev_id ("adx", "ctest"). load answers on the main thread (an empty unit id is its error, with a code
// and a message); show of a loaded ad runs show, video complete, reward, close, once, on the main thread.
package com.lannevel.adx.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdxRewardVideoAd {
    private static final int ERROR_EMPTY_UNIT_ID = 50001;

    private final String unitId;
    private final String evId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractionListener interactionListener;
    private boolean loaded;

    public interface LoadListener {
        void onLoad(AdxRewardVideoAd ad);

        void onError(int code, String message);
    }

    public interface InteractionListener {
        void onShow();

        void onClick();

        void onComplete();

        void onReward();

        void onClose();
    }

    public AdxRewardVideoAd(String unitId, String evId) {
        this.unitId = unitId;
        this.evId = evId;
    }

    public String getEvId() {
        return evId;
    }

    public void load(LoadListener listener) {
        handler.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                listener.onError(ERROR_EMPTY_UNIT_ID, "empty unit id");
                return;
            }
            loaded = true;
            listener.onLoad(this);
        });
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void show(Activity activity) {
        if (!loaded || interactionListener == null) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            interactionListener.onShow();
            interactionListener.onComplete();
            interactionListener.onReward();
            interactionListener.onClose();
        });
    }
}
