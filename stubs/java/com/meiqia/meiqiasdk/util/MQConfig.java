// Plain stand-in for the Meiqia customer-service SDK's MQConfig (init under its obfuscated name a):
// no network here; it records the app key and answers the callback's success method.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.util.Log;

import com.meiqia.core.g.l;

public class MQConfig {
    /**
     * This stub reports success at once, with the app key as the client id; the Meiqia SDK
     * connects first and can report failure.
     */
    public static void a(Context context, String appKey, l callback) {
        Log.i("MQConfig", "init appKey=" + appKey);
        callback.a(appKey);
    }
}
