package com.lannevel.union.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lannevel.adx.sdk.entity.AdSetting;

import java.util.Map;

/** The union SDK's settings: the app context and the ad settings (per-network app ids). */
public class AdUnionTool {
    private static final AdUnionTool INSTANCE = new AdUnionTool();

    private Context context;
    private AdSetting adSetting;

    public static AdUnionTool getAdTool() {
        return INSTANCE;
    }

    /** Takes the ad settings JSON (the shape of AdSetting). */
    public void init(Context context, String settingsJson) {
        // The application context is kept, not the caller's, so this process-wide instance holds
        // no activity alive.
        this.context = context.getApplicationContext();
        adSetting = JSON.parseObject(settingsJson, AdSetting.class);
    }

    public Context getContext() {
        return context;
    }

    /** The app id of a network ("gdt", "tt", "ks", "smb", "ymb", "adx"), "" when the settings name none. */
    public String getAppId(String network) {
        // Before init, with no data, or for an unnamed network the result is "", so callers never
        // see null.
        if (adSetting == null || adSetting.getData() == null) {
            return "";
        }
        Map<String, String> appIds = adSetting.getData().getAppIds();
        String appId = appIds == null ? null : appIds.get(network);
        return appId == null ? "" : appId;
    }
}
