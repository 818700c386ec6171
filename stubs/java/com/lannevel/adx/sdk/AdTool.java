// Replacement for the maker's com.lannevel.adx.sdk.AdTool (not available): given the ad settings
// JSON (the shape is described in entity.AdSetting), it parses them with fastjson and answers through
// getAdxManager().
package com.lannevel.adx.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lannevel.adx.sdk.entity.AdSetting;

public class AdTool {
    private static final AdTool INSTANCE = new AdTool();

    private final AdxManager adxManager = new AdxManager();
    private AdSetting adSetting;

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public void init(Context context, String settingsJson) {
        adSetting = JSON.parseObject(settingsJson, AdSetting.class);
        adxManager.setAdSetting(adSetting);
    }

    public AdSetting getAdSetting() {
        return adSetting;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }
}
