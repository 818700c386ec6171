// Plain stand-in for the Pangle SDK's ad manager (the type TTAdSdk.getAdManager returns).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
