// Plain stand-in for the GDT SDK's SplashADZoomOutListener.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {
    void onADLoaded(long timestamp);

    void onADExposure();

    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError adError);

    void onZoomOut();

    boolean isSupportZoomOut();

    void onZoomOutPlayFinish();
}
