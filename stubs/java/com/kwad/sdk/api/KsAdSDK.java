// Plain stand-in for the Kuaishou ad SDK (com.kwad.sdk.api, not available here): its entry point. init succeeds for a
// non-empty app id; getLoadManager hands out the loader of ads.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static boolean init(Context context, String appId) {
        return context != null && appId != null && !appId.isEmpty();
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
