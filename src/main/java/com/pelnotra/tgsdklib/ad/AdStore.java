/*
 * Holds the ad state AdManager2 shares across calls: creative list, shown ad, play and download
 * counters, cache-file slot and downloaded paths, created once with double-checked locking.
 */
package com.pelnotra.tgsdklib.ad;

import com.pelnotra.tgsdklib.SdkBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdStore extends SdkBase {
    private volatile static AdStore instance;

    public static AdStore getInstance() {
        if (instance == null) {
            synchronized (AdStore.class) {
                if (instance == null) {
                    instance = new AdStore();
                }
            }
        }
        return instance;
    }

    public JSONArray creatives;
    public JSONObject linearAd;
    public JSONObject companionAd;

    String currentMediaUrl;
    public int playIndex = 0;
    public int prevIndex =0;
    int slot = 1;
    int loadedCount = 0;

    String expirationTime;

    public boolean hasAppStore = false;

    /**
     * Comma-joined file paths; entry i belongs to creative i of the current list.
     */
    public String cachedPaths = "";
    public String lastCachedPaths = "";

}
