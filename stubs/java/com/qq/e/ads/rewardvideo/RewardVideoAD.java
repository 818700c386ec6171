// Plain stand-in for the GDT SDK's RewardVideoAD. loadAD answers on the main thread (an empty unit id is its error);
// showAD of a loaded ad runs show, expose, a click when the unit id's click term is 1 (stub.ads.UnitTerms), video
// complete, reward, close. checkValidity is true for a loaded ad not yet shown.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

import stub.ads.UnitTerms;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onError(new AdError(4001, "empty posId"));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public String getAppPackage() {
        return UnitTerms.get(posId, "app");
    }

    public int getECPM() {
        return UnitTerms.getInt(posId, "ecpm");
    }

    /**
     * Expiry is not checked here; in the GDT SDK a loaded ad stops being valid once it expires.
     */
    public boolean checkValidity() {
        return loaded;
    }

    public void showAD() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            if (UnitTerms.getInt(posId, "click") == 1) {
                listener.onADClick();
            }
            listener.onVideoComplete();
            listener.onReward(new HashMap<>());
            listener.onADClose();
        });
    }
}
