/*
 * Keeps one draw video ad, from GDT native data, a Pangle draw feed ad or a Pangle express ad,
 * together with its AdInfo. The ad is stored as a plain Object, so the constructor used decides
 * its real type.
 */
package com.lannevel.union.sdk.model;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/** A draw video ad of one network and its AdInfo. */
public class DrawVideoAdWrapper implements UnionDrawVideoAd {
    private final Object ad;
    private final AdInfo adInfo;

    public DrawVideoAdWrapper(NativeUnifiedADData ad, AdInfo adInfo) {
        this.ad = ad;
        this.adInfo = adInfo;
    }

    public DrawVideoAdWrapper(TTDrawFeedAd ad, AdInfo adInfo) {
        this.ad = ad;
        this.adInfo = adInfo;
    }

    public DrawVideoAdWrapper(TTNativeExpressAd ad, AdInfo adInfo) {
        this.ad = ad;
        this.adInfo = adInfo;
    }
}
