// Plain stand-in for the GDT SDK's NativeUnifiedADData: one loaded native (self-rendered) ad.
package com.qq.e.ads.nativ;

public class NativeUnifiedADData {
    NativeUnifiedADData() {
    }
}
