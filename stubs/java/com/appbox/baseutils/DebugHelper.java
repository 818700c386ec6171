// Replacement for the maker's com.appbox.baseutils.DebugHelper (not available): debug lines to Log.
package com.appbox.baseutils;

import android.util.Log;

public class DebugHelper {
    private static final String TAG = "DebugHelper";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }
}
