// Plain stand-in for the Pangle (ByteDance ad network) SDK's TTAdSdk: init has nothing to start here; getAdManager
// hands out the manager that creates the loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    /**
     * Does nothing in this stub, unlike Pangle, which starts its SDK with the config.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
