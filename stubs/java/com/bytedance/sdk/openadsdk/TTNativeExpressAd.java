// Plain stand-in for the Pangle SDK's TTNativeExpressAd: one loaded express (banner, interaction, feed, draw) ad.
package com.bytedance.sdk.openadsdk;

public class TTNativeExpressAd {
    private int slideIntervalTime;

    TTNativeExpressAd() {
    }

    public void setSlideIntervalTime(int slideIntervalTime) {
        this.slideIntervalTime = slideIntervalTime;
    }
}
