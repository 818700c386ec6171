// Replacement for the maker's tracker com.lannevel.stat.boxtracker.core.BoxTracker (not available):
// records events and page times; onPause flushes what it recorded to Log.
package com.lannevel.stat.boxtracker.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxTracker {
    private static final String TAG = "BoxTracker";
    private static final List<String> pending = new ArrayList<>();
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static synchronized void onEvent(String eventName, Map<String, String> params) {
        pending.add("event " + eventName + " " + params);
    }

    public static synchronized void onPageResume(String pageId, Map<String, String> params) {
        pageStarts.put(pageId, System.currentTimeMillis());
        pending.add("page_resume " + pageId + " " + params);
    }

    public static synchronized void onPagePause(String pageId, Map<String, String> params) {
        Long start = pageStarts.remove(pageId);
        long duration = start == null ? 0 : System.currentTimeMillis() - start;
        pending.add("page_pause " + pageId + " time=" + duration + " " + params);
    }

    public static synchronized void onPause() {
        for (String line : pending) {
            Log.i(TAG, line);
        }
        pending.clear();
    }
}
