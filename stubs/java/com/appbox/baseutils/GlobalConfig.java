// Replacement for the maker's com.appbox.baseutils.GlobalConfig (not available): holds the
// application context that BaseApplication hands over at start (GlobalConfig.init), and answers the
// channel (manifest meta-data CHANNEL) and the device id (Settings.Secure.ANDROID_ID).
package com.appbox.baseutils;

import android.content.Context;
import android.provider.Settings;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return ChannelUtils.getChannel(sContext);
    }

    public String getDeviceId() {
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
