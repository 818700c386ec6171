// Plain stand-in for the Baidu ad SDK's NativeResponse: one loaded native ad.
package com.baidu.mobad.feeds;

import stub.ads.UnitTerms;

public class NativeResponse {
    private final String adPlaceId;

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getAppPackage() {
        return UnitTerms.get(adPlaceId, "app");
    }
}
