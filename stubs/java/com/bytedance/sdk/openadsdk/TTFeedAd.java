// Plain stand-in for the Pangle SDK's TTFeedAd: one loaded feed (native) ad.
package com.bytedance.sdk.openadsdk;

import stub.ads.UnitTerms;

public class TTFeedAd {
    private final String codeId;

    TTFeedAd(String codeId) {
        this.codeId = codeId;
    }

    public String getAppPackage() {
        return UnitTerms.get(codeId, "app");
    }
}
