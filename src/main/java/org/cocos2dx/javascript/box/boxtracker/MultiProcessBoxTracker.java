/*
 * Page resume and pause go to BoxTracker at once, whatever the init state. Only onEvent is held
 * back while AppActivity.isAdInit is false.
 */
package org.cocos2dx.javascript.box.boxtracker;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.SHP;
import com.lannevel.stat.boxtracker.core.BoxTracker;

import org.cocos2dx.javascript.AppActivity;

import java.util.Map;

/**
 * The app's events to BoxTracker. Until the SDKs are started (the player has not agreed to the
 * terms yet), events are kept in key_tracker_cache, which AppActivity.setTracker replays.
 */
public class MultiProcessBoxTracker {

    public static void onPageResume(String pageId, Map<String, String> params) {
        BoxTracker.onPageResume(pageId, params);
    }

    public static void onPagePause(String pageId, Map<String, String> params) {
        BoxTracker.onPagePause(pageId, params);
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        if (AppActivity.isAdInit) {
            BoxTracker.onEvent(eventName, params);
            return;
        }
        // The cache is read, extended and written back under the class lock, so two threads of
        // this process cannot drop each other's event.
        synchronized (MultiProcessBoxTracker.class) {
            String json = SHP.getString("file_user_data", "key_tracker_cache", "");
            JSONArray cache = TextUtils.isEmpty(json) ? new JSONArray() : JSON.parseArray(json);
            JSONObject event = new JSONObject();
            event.put("event_name", eventName);
            if (params != null) {
                // Example: a first event x with no params turns an empty cache into
                // [{"event_name":"x"}]; params are added only when they are not null.
                event.put("params", params);
            }
            cache.add(event);
            SHP.putString("file_user_data", "key_tracker_cache", cache.toJSONString());
        }
    }
}
