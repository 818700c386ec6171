/*
 * Reads the device's Settings.Secure ANDROID_ID; getInstance builds a new wrapper on every call
 * and nothing is cached.
 */
package com.pelnotra.tgsdklib.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identifiers sent with ad requests.
 */
public class DeviceInfo {
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public String getAdId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
