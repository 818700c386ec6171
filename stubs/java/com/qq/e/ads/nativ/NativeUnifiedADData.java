// Plain stand-in for the GDT SDK's NativeUnifiedADData: one loaded native (self-rendered) ad.
package com.qq.e.ads.nativ;

import stub.ads.UnitTerms;

public class NativeUnifiedADData {
    private final String posId;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public String getAppPackage() {
        return UnitTerms.get(posId, "app");
    }
}
