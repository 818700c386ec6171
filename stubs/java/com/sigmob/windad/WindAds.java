// Plain stand-in for the Sigmob ad SDK's WindAds: start and debug settings, nothing to start here.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds INSTANCE = new WindAds();

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public void startWithOptions(Context context, WindAdOptions options) {
    }

    public void setDebugEnable(boolean debug) {
    }
}
